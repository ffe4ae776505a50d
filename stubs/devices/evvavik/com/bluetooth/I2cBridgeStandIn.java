// Stand-in: the I2C bridge of a BLE device (see I2CCmd for its frames) over the device's memory
// map, byte-addressed. It records every write and can fail reads.
package evvavik.com.bluetooth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A device answering I2CCmd reads and writes from its memory. */
public class I2cBridgeStandIn extends StandInDevice {
    public final byte[] mem = new byte[0x2000];
    /** Every write as {address, bytes}. */
    public final List<Object[]> writes = new ArrayList<>();
    /** The next this many reads (of failAddr, or any when it is -1) answer with a failed status. */
    public int failReads, failAddr = -1;

    public I2cBridgeStandIn(String name, String address) {
        super(name, address);
    }

    @Override
    protected byte[] answer(byte[] w) {
        int addr = (w.length > 2) ? ((w[1] & 0xff) << 8) | (w[2] & 0xff) : 0;
        switch (w[0]) {
            case 1: {
                byte[] r = new byte[(w[3] & 0xff) + 1];
                if (failReads > 0 && (failAddr < 0 || failAddr == addr)) {
                    failReads--;
                    return r;
                }
                r[0] = 2;
                System.arraycopy(mem, addr, r, 1, r.length - 1);
                return r;
            }
            case 2: {
                byte[] data = Arrays.copyOfRange(w, 4, 4 + (w[3] & 0xff));
                System.arraycopy(data, 0, mem, addr, data.length);
                writes.add(new Object[]{addr, data});
                written(addr, data);
                return new byte[]{2};
            }
            case 3:
                return new byte[]{2};
            default:
                return null;
        }
    }

    /** The device's own reaction to a write. */
    protected void written(int addr, byte[] data) {
    }

    /** The bytes of the last write to addr, or null. */
    public byte[] lastWrite(int addr) {
        for (int i = writes.size() - 1; i >= 0; i--) {
            if ((int) writes.get(i)[0] == addr) {
                return (byte[]) writes.get(i)[1];
            }
        }
        return null;
    }

    void put(int addr, int... bytes) {
        for (int i = 0; i < bytes.length; i++) {
            mem[addr + i] = (byte) bytes[i];
        }
    }
}
