package evvavik.data.fromat;

import java.util.Date;
import java.util.GregorianCalendar;

/** Test helpers: byte arrays from ints, reply framing, local dates. */
final class Bytes {
    static byte[] of(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /** an I2C reply: the code 0x02, then len bytes of mem from off */
    static byte[] reply(byte[] mem, int off, int len) {
        byte[] r = new byte[len + 1];
        r[0] = 2;
        System.arraycopy(mem, off, r, 1, len);
        return r;
    }

    static Date date(int y, int m, int d, int h, int mi) {
        return new GregorianCalendar(y, m - 1, d, h, mi).getTime();
    }
}
