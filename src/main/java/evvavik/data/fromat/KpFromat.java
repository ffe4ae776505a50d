package evvavik.data.fromat;

/**
 * Blood-pressure memory record: [reply] yy mm dd hh (ipd<<7 | mi) sys dia pulse.
 */
public class KpFromat extends MemRecord {
    private int systolic;
    private int diastolic;
    private int pulse;
    private boolean ipd;

    public KpFromat(byte[] buf) {
        this(buf, -1);
    }

    /** header: the reply code the link gives (2 for I2C). */
    public KpFromat(byte[] buf, int header) {
        if (!parse(buf, header)) return;
        ipd = (b[4] & 0x80) != 0;
        // a systolic above 255 wraps into the byte, as in the realtime result (raw < 46 means +256)
        systolic = b[5] < 46 ? b[5] + 256 : b[5];
        diastolic = b[6];
        pulse = b[7];
        isValided = true;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public boolean isIPD() {
        return ipd;
    }
}
