package evvavik.pub;

/** Collects bytes and prints them as lowercase hex, two digits each (e.g. a DCC serial number). */
public class OUDigitalList {
    private final StringBuilder hex = new StringBuilder();

    public OUDigitalList push(byte[] data) {
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return this;
    }

    @Override
    public String toString() {
        return hex.toString();
    }
}
