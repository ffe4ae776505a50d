// Stand-in: a KP blood-pressure monitor behind a BLE UART bridge (see UartCmd for the bridge's
// frames). It answers the stop and start commands with their opcode
// in the reply's second byte, then gives its measurement, pressure frames FE lo hi and the 11-byte
// result frame 2D sys dia day pulse hour 41 min flags month check, 20 bytes to each read request.
package evvavik.com.bluetooth;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/** A blood-pressure monitor that measures once it is told to start. */
public class KpUartStandIn extends StandInDevice {
    private final Deque<byte[]> measurement = new ArrayDeque<>();
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    private boolean started;

    public KpUartStandIn(String name, String address) {
        super(name, address);
    }

    /** Cuff pressures while measuring, then the result (no IPD, no temperature). */
    public void measures(int[] pressures, int sys, int dia, int pulse) {
        stream.reset();
        for (int p : pressures) {
            stream.write(0xFE);
            stream.write(p & 0xff);
            stream.write(p >> 8);
        }
        byte[] r = {0x2D, (byte) sys, (byte) dia, 17, (byte) pulse, 9, 0x41, 30, 1, 12, 0};
        int sum = 0;
        for (byte b : r) {
            sum += b & 0xff;
        }
        r[10] = (byte) -sum;
        stream.write(r, 0, r.length);
        byte[] all = stream.toByteArray();
        for (int i = 0; i < all.length; i += 20) {
            measurement.add(Arrays.copyOf(Arrays.copyOfRange(all, i, Math.min(all.length, i + 20)), 20));
        }
    }

    @Override
    protected byte[] answer(byte[] w) {
        if (w[0] == 0x10 && w.length > 2 && (w[2] == 0x31 || w[2] == 0x32)) {
            started = w[2] == 0x32;
            byte[] reply = new byte[20];
            reply[0] = 3;
            reply[1] = w[2];
            return reply;
        }
        if (w[0] == 0x11 && started && !measurement.isEmpty()) {
            return measurement.poll();
        }
        return null;
    }
}
