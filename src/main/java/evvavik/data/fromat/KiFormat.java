package evvavik.data.fromat;

/**
 * Infrared-thermometer memory record, laid out as KdFormat's: [reply] yy mm dd hh mi flag tLo tHi;
 * flag low nibble = KiRef.MODE, bit 7 set = °F; temperature in 0.01 degree.
 */
public class KiFormat extends MemRecord {
    private int temperature;
    private int type;
    private boolean unitC;

    public KiFormat(byte[] buf, int header) {
        if (!parse(buf, header)) return;
        type = b[5] & 0x0F;
        unitC = (b[5] & 0x80) == 0;
        temperature = b[7] << 8 | b[6];
        isValided = true;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getType() {
        return type;
    }

    public boolean isUnitC() {
        return unitC;
    }
}
