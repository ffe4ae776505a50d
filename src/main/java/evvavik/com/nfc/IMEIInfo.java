package evvavik.com.nfc;

/** Phone IMEI stored on a key lock (blocks 0x30-0x31); not decoded here, so getIMEI_Str gives "". */
public class IMEIInfo {
    public IMEIInfo(byte[] data) {
    }

    public String getIMEI_Str() {
        return "";
    }
}
