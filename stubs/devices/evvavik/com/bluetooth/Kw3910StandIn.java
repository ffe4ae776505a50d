// Stand-in: the KW-3910 watch hub on the I2C bridge. It holds its
// identity at 0x80 (product 8), the record counts of every product at 0x6C/0x78 (KP users 1-6,
// then KD, KI, KG, KS) and 8-byte records at 0xC0 (KP, 320 bytes a user), 0x890 (KD), 0x1060 (KI),
// 0x1448 (KG) and 0x1808 (KS).
package evvavik.com.bluetooth;

/** A watch hub holding the records of the products around it. */
public class Kw3910StandIn extends I2cBridgeStandIn {
    static final int KP = 0xC0, KD = 0x890, KG = 0x1448, KS = 0x1808;

    public Kw3910StandIn(String address) {
        super("KW-3910", address);
        put(0x80, 0x81, 0, 0, 0, 1, 0x06, KP & 0xff, KP >> 8, 1); // memory from KP's records
    }

    /** One record of a product (KP, KD, KG or KS base; count at 0x6C + countAt). */
    public void record(int base, int countAt, int... bytes) {
        int n = mem[0x6C + countAt]++;
        put(base + 8 * n, bytes);
    }
}
