package evvavik.data.fromat;

import java.util.Date;

/**
 * The 24-byte time/settings block at I2C 0x54 (InitFormat's layout): the device's own block as
 * read back, with the clock (bytes 0-5) set to now whenever it is taken for writing.
 */
public class TimeSetFormat {
    private static final byte[] data = new byte[24];

    public static void setData(byte[] block) {
        System.arraycopy(block, 0, data, 0, Math.min(block.length, data.length));
    }

    public static void setCmd(byte cmd) {
        data[16] = cmd;
    }

    public static byte[] getData() {
        Date now = new Date();
        data[0] = (byte) (now.getYear() - 100);
        data[1] = (byte) (now.getMonth() + 1);
        data[2] = (byte) now.getDate();
        data[3] = (byte) now.getHours();
        data[4] = (byte) now.getMinutes();
        data[5] = (byte) now.getSeconds();
        return data;
    }
}
