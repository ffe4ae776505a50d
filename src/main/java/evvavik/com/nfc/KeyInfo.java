package evvavik.com.nfc;

/**
 * Key-lock (KL) status read from blocks 0x12-0x13. Not decoded here: it reports no serial,
 * status 0 and no successful command.
 */
public class KeyInfo {
    public KeyInfo(byte[] data) {
    }

    public String getSeria1String() {
        return "";
    }

    public byte[] getSeria1Number() {
        return null;
    }

    public int getSataus() {
        return 0;
    }

    public boolean isHadInitialize() {
        return false;
    }

    public byte[] getIMEINumber() {
        return null;
    }

    public boolean isCmdSuccess() {
        return false;
    }

    public boolean isSPID_ERR() {
        return false;
    }
}
