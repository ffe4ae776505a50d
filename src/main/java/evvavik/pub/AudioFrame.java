package evvavik.pub;

import java.util.ArrayList;
import java.util.List;

/**
 * The signal on the headset jack, both ways (AudioCmdTaskGrad's commands and the device's replies
 * that MyService records). 16-bit mono PCM at RATE samples per second. A frame is its bytes and a
 * checksum byte (the sum of the bytes, low 8 bits), each byte sent high bit first; a bit is BIT
 * samples at +LEVEL (1) or -LEVEL (0). Silence (0) of at least GAP samples ends a frame.
 *
 * Frames, first byte: phone to device 0x52 READMEMORY, 0x53 slot ReadspecificMemory,
 * 0x54 yy mm dd hh mi ss SYNCHRONIZEDTIME. Device to phone 0x50 ready (about once a second while
 * idle, and after each answer), 0x58 the clock is not set (DTT), 0x54 cmd 0 status the command's
 * acknowledgement (status 0 = done), 0x70 hi lo the cuff pressure while measuring, 0x4D n the
 * number of stored records before they follow, 0x00 + 8 bytes a new reading, 0x02 + 8 bytes + slot
 * a stored record (slots count from 1). The 8 bytes are the memory record layout: yy mm dd hh mi
 * flag v0 v1.
 */
public class AudioFrame {
    public static final int RATE = 8000;
    public static final int BIT = 8;
    public static final int GAP = 2 * BIT;
    public static final short LEVEL = 12000;

    public static final int READY = 0x50, READ_ALL = 0x52, READ_SLOT = 0x53, TIME = 0x54,
            NO_CLOCK = 0x58, PRESSURE = 0x70, COUNT = 0x4D, READING = 0x00, RECORD = 0x02;

    /** The samples of one frame, silence after it included. */
    public static short[] encode(int... bytes) {
        short[] s = new short[(bytes.length + 1) * 8 * BIT + GAP];
        int sum = 0, i = 0;
        for (int n = 0; n <= bytes.length; n++) {
            int b = n < bytes.length ? bytes[n] & 0xFF : sum & 0xFF;
            sum += b;
            for (int k = 7; k >= 0; k--)
                for (int j = 0; j < BIT; j++)
                    s[i++] = ((b >> k) & 1) == 1 ? LEVEL : (short) -LEVEL;
        }
        return s;
    }

    /** Samples as the little-endian bytes an AudioTrack plays. */
    public static byte[] pcm(short[] s) {
        byte[] b = new byte[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            b[2 * i] = (byte) s[i];
            b[2 * i + 1] = (byte) (s[i] >> 8);
        }
        return b;
    }

    /** A received frame as the byte buffer the record formats parse. */
    public static byte[] bytes(int[] frame) {
        byte[] b = new byte[frame.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) frame[i];
        return b;
    }

    /** Little-endian PCM bytes back to samples. */
    public static short[] samples(byte[] b, int len) {
        short[] s = new short[len / 2];
        for (int i = 0; i < s.length; i++)
            s[i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
        return s;
    }

    /**
     * Reads frames out of a stream of samples fed in pieces. Each bit is taken at the middle of its
     * BIT samples; a silent middle ends the frame.
     */
    public static class Decoder {
        private int pos = -1;
        private final List<Integer> bits = new ArrayList<Integer>();
        /** Whole frames read so far: their bytes without the checksum, or null for a damaged frame. */
        public final List<int[]> frames = new ArrayList<int[]>();

        public void feed(short[] s, int n) {
            for (int i = 0; i < n; i++) {
                boolean quiet = Math.abs(s[i]) < LEVEL / 2;
                if (pos < 0) {
                    if (quiet)
                        continue;
                    pos = 0;
                }
                if (pos % BIT == BIT / 2) {
                    if (quiet) {
                        frames.add(frame());
                        bits.clear();
                        pos = -1;
                        continue;
                    }
                    bits.add(s[i] > 0 ? 1 : 0);
                }
                pos++;
            }
        }

        private int[] frame() {
            if (bits.size() < 16 || bits.size() % 8 != 0)
                return null;
            int[] b = new int[bits.size() / 8 - 1];
            int sum = 0;
            for (int n = 0; n <= b.length; n++) {
                int v = 0;
                for (int k = 0; k < 8; k++)
                    v = v << 1 | bits.get(n * 8 + k);
                if (n < b.length)
                    b[n] = v;
                else if ((sum & 0xFF) != v)
                    return null;
                sum += v;
            }
            return b;
        }
    }
}
