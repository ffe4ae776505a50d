package evvavik.data.fromat;

/**
 * Scale memory record: [reply] yy mm dd hh mi flag wLo wHi (weight in 0.1 kg).
 */
public class KsFormat extends MemRecord {

    public KsFormat(byte[] buf, int header) {
        isValided = parse(buf, header);
    }

    /** A live reading, dated now (year 0xFF); 0 is no reading. */
    public KsFormat(int weight) {
        this(new byte[]{2, (byte) 0xFF, 0, 0, 0, 0, 0, (byte) weight, (byte) (weight >> 8)}, 2);
    }

    /** Tenths of a kilogram. */
    public int getWeight() {
        return b[6] | b[7] << 8;
    }
}
