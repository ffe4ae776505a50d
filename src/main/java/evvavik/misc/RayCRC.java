package evvavik.misc;

/**
 * Frames a UART command for the blood-pressure module: the type byte, the command bytes, then a
 * check byte that makes the sum of the whole frame 0 modulo 256 (as the module's replies do).
 */
public class RayCRC {
    private final byte[] frame;

    public RayCRC(byte type, int[] cmd) {
        frame = new byte[cmd.length + 2];
        frame[0] = type;
        int sum = type;
        for (int i = 0; i < cmd.length; i++) {
            frame[i + 1] = (byte) cmd[i];
            sum += cmd[i];
        }
        frame[frame.length - 1] = (byte) -sum;
    }

    public byte[] getCmd() {
        return frame;
    }
}
