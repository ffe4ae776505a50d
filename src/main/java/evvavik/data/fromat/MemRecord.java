package evvavik.data.fromat;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Decoding shared by the 8-byte memory records: a reply code, then yy(-2000) mm dd hh mi flag v0 v1.
 * The reply code is 0x00 for an NFC-V read and 0x02 for an I2C read; header -1 takes either.
 */
abstract class MemRecord {
    protected boolean isValided = false;
    protected Date date;
    /** the 8 record bytes, unsigned */
    protected int[] b;

    public boolean isValided() {
        return isValided;
    }

    public Date getDate() {
        return date;
    }

    /** False for a failed reply, an erased slot (v0 == v1 == 0x00 or 0xFF) or a date that does not exist. */
    protected boolean parse(byte[] buf, int header) {
        if (buf == null || buf.length < 9) return false;
        int h = buf[0] & 0xFF;
        if (header < 0 ? (h != 0 && h != 2) : h != header) return false;
        b = new int[8];
        for (int i = 0; i < 8; i++) b[i] = buf[i + 1] & 0xFF;
        if (b[6] == b[7] && (b[7] == 0 || b[7] == 0xFF)) return false;
        // year 0xFF: the device stored no date (as in KdFormat); bit 7 of the minute is a flag
        date = b[0] == 0xFF ? new Date() : toDate(b[0], b[1], b[2], b[3], b[4] & 0x7F);
        return date != null;
    }

    /** yy counts from 2000 and mm from 1; null when the fields give no real date. */
    static Date toDate(int yy, int mm, int dd, int hh, int mi) {
        GregorianCalendar c = new GregorianCalendar(2000 + yy, mm - 1, dd, hh, mi);
        c.setLenient(false);
        try {
            return c.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Text of len bytes from off, cut at the first 0x00 or 0xFF padding byte. */
    static String text(byte[] buf, int off, int len, String charset) {
        byte[] t = Arrays.copyOfRange(buf, off, off + len);
        int n = 0;
        while (n < len && t[n] != 0 && t[n] != (byte) 0xFF) n++;
        return new String(t, 0, n, Charset.forName(charset)).trim();
    }

    /** An id: one or more printable ASCII characters, else null. */
    static String id(String s) {
        return s.matches("[\\x21-\\x7E]+") ? s : null;
    }
}
