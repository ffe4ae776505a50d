package evvavik.data.fromat;

/**
 * Glucose memory record: [reply] yy mm dd hh mi flag g0 g1; flag bit 0 = the AC/PC (meal) mark,
 * glucose in mg/dL, low byte first unless big-endian.
 */
public class KgFormat extends MemRecord {
    private int glucose;
    private int acpc;

    public KgFormat(byte[] buf) {
        this(buf, -1, false);
    }

    /** I2C record (reply code 2). */
    public KgFormat(byte[] buf, boolean isBigEndian) {
        this(buf, 2, isBigEndian);
    }

    private KgFormat(byte[] buf, int header, boolean isBigEndian) {
        if (!parse(buf, header)) return;
        glucose = isBigEndian ? b[6] << 8 | b[7] : b[7] << 8 | b[6];
        acpc = b[5] & 0x01;
        isValided = true;
    }

    public int getGlucose() {
        return glucose;
    }

    public int getACPC() {
        return acpc;
    }
}
