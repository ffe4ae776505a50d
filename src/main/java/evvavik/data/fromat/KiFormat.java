package evvavik.data.fromat;

/**
 * Infrared-thermometer memory record, laid out as KdFormat's: [reply] yy mm dd hh mi flag tLo tHi;
 * flag bit 7 set = °F; temperature in 0.01 degree.
 */
public class KiFormat extends MemRecord {
    private int temperature;
    private boolean unitC;

    public KiFormat(byte[] buf, int header) {
        if (!parse(buf, header)) return;
        unitC = (b[5] & 0x80) == 0;
        temperature = b[7] << 8 | b[6];
        isValided = true;
    }

    public int getTemperature() {
        return temperature;
    }

    public boolean isUnitC() {
        return unitC;
    }
}
