package evvavik.com.bluetooth;

import android.os.Messenger;

import java.util.Arrays;

import evvavik.ou21010518.MyServiceWithBle;

/**
 * I2C memory access to a BLE device through the BLE service (byte addresses). The bridge takes
 * {1, addr hi, addr lo, len} for a read and answers {status, len bytes}; {2, addr hi, addr lo,
 * len, bytes} for a write and {3, on} for the power switch, each answered {status}. Status 2 is
 * OK. No reply gives null (reads) or false (writes).
 */
public class I2CCmd {
    private static final byte READ = 1, WRITE = 2, POWER = 3, OK = 2;

    public static byte[] Read(Messenger messenger, int addr, int len) {
        return MyServiceWithBle.transfer(messenger,
                new byte[]{READ, (byte) (addr >> 8), (byte) addr, (byte) len}, len + 1);
    }

    // Reply without the status byte; null unless the status is OK.
    public static byte[] readNew(Messenger messenger, int addr, int len) {
        byte[] reply = Read(messenger, addr, len);
        return reply == null || reply[0] != OK ? null : Arrays.copyOfRange(reply, 1, reply.length);
    }

    public static byte[] readLong(Messenger messenger, int addr, int len) {
        return readNew(messenger, addr, len);
    }

    public static byte[] LongRead(Messenger messenger, int addr, int len) {
        return Read(messenger, addr, len);
    }

    public static boolean Write(Messenger messenger, int addr, byte[] data) {
        byte[] out = new byte[data.length + 4];
        out[0] = WRITE;
        out[1] = (byte) (addr >> 8);
        out[2] = (byte) addr;
        out[3] = (byte) data.length;
        System.arraycopy(data, 0, out, 4, data.length);
        byte[] reply = MyServiceWithBle.transfer(messenger, out, 1);
        return reply != null && reply[0] == OK;
    }

    public static boolean Write(Messenger messenger, int addr, byte[] data, boolean kd2070) {
        return Write(messenger, addr, data);
    }

    public static void setPowerOn(Messenger messenger, boolean on) {
        MyServiceWithBle.transfer(messenger, new byte[]{POWER, (byte) (on ? 1 : 0)}, 1);
    }
}
