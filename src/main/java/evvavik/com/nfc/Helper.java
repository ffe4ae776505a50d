package evvavik.com.nfc;

/** Byte conversions for tag and device data. */
public class Helper {

    /** "02 1A FF" for {0x02, 0x1A, 0xFF}; "null" for null. */
    public static String getHexStr(byte[] data) {
        if (data == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Two bytes, high byte first, as an unsigned value: {0x01, 0x2C} gives 300. */
    public static int Convert2bytesHexaFormatToInt(byte[] data) {
        return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
    }
}
