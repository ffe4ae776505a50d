package evvavik.com.nfc;

/** Phone IMEI stored on a key lock (blocks 0x30-0x31); decoding comes with the NFC reader issue. */
public class IMEIInfo {
    public IMEIInfo(byte[] data) {
    }

    public String getIMEI_Str() {
        return "";
    }
}
