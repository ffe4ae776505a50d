// Stand-in: a KD thermometer on the I2C bridge. As the KD-2070/
// 2072/2105/2161 family it holds its EEPROM info at 0x80, the last-memory pointers at 0x6C/0x78,
// the 24-byte time/settings block at 0x54 and 8-byte records from its memory start; as the KD-2280
// the unit register 0x06, the ring pointer 0x0B and 2-byte records at 0x50.
package evvavik.com.bluetooth;

/** A KD thermometer with stored records. */
public class KdThermometerStandIn extends I2cBridgeStandIn {
    static final int MEM_START = 0x100, MAX_MEMORY = 30;
    private int records;

    /**
     * The family: product KD, mode (KdRef.MODE ordinal), 30 records, one user, flags (0x04 write
     * initial; last-memory mode off), records from MEM_START, little-endian.
     */
    public KdThermometerStandIn(String name, String address, int mode) {
        super(name, address);
        put(0x80, 0x10, mode, MAX_MEMORY, 0, 1, 0x06, MEM_START & 0xff, MEM_START >> 8, 1);
        put(0x54, 24, 1, 1, 0, 0, 0);
    }

    /** One record of the current user: date, minutes, temperature in hundredths (°C). */
    public void record(int yy, int month, int day, int hour, int minute, int temp) {
        int at = MEM_START + records * 8;
        put(at, yy, month, day, hour, minute, 0, temp & 0xff, temp >> 8);
        mem[0x6C] = (byte) ++records;
    }

    /** KD-2280: °C unit, ring pointer p (0x80 when the ring is full), 2-byte records. */
    public void ring(int pointer, int... temps) {
        mem[0x06] = 0x04;
        mem[0x0b] = (byte) pointer;
        for (int i = 0; i < temps.length; i++) {
            put(0x50 + 2 * i, temps[i] & 0xff, temps[i] >> 8);
        }
    }
}
