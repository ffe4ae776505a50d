package evvavik.com.nfc;

/** Key-lock command block (written to block 0x15); not encoded here, so getScrambleData gives null. */
public class KeyCmdFormat {
    public KeyCmdFormat(byte[] serial, String password, String pin, byte[] imei, int cmd) {
    }

    public byte[] getScrambleData() {
        return null;
    }
}
