package evvavik.data.fromat;

/**
 * One block of the single-record ("Robin") thermometers: [reply] r0lo r0hi r1lo r1hi, two
 * 2-byte readings; bit 7 of the high byte set = °F, the other 15 bits the value in 0.01 degree.
 */
public class Kd168Format {
    private boolean isValided = false;
    private boolean unit_c;
    private int temperature_c;
    private int temperature_f;
    private int type;

    /** half: 0 or 1, which reading of the block; pointer 0 gives -1, an empty memory. */
    public Kd168Format(byte[] buf, int half) {
        if (buf == null || buf.length < 5 || buf[0] != 0 || half < 0 || half > 1) return;
        int lo = buf[1 + 2 * half] & 0xFF;
        int hi = buf[2 + 2 * half] & 0xFF;
        if (lo == hi && (lo == 0 || lo == 0xFF)) return;
        int raw = (hi & 0x7F) << 8 | lo;
        unit_c = (hi & 0x80) == 0;
        if (unit_c) {
            temperature_c = raw;
            temperature_f = Math.round(raw * 9 / 5f) + 3200;
        } else {
            temperature_f = raw;
            temperature_c = Math.round((raw - 3200) * 5 / 9f);
        }
        isValided = true;
    }

    public boolean isValided() {
        return isValided;
    }

    public boolean isUnit_c() {
        return unit_c;
    }

    public int getTemperature_c() {
        return temperature_c;
    }

    public int getTemperature_f() {
        return temperature_f;
    }

    public void setType(int type) {
        this.type = type;
    }
}
