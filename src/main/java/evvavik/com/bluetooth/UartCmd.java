package evvavik.com.bluetooth;

import android.os.Messenger;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;

/**
 * UART link to a BLE device through the BLE service. The bridge takes {0x10, bytes} to pass bytes
 * to the monitor and {0x11, len} to send up to len bytes the monitor gave it; what it notifies
 * lands in ProductRef.bleRecData with getUARTData set (see MyServiceWithBle).
 */
public class UartCmd {
    private static final byte DATA = 0x10, READ = 0x11;

    public static void Write(Messenger messenger, byte[] data) {
        byte[] out = new byte[data.length + 1];
        out[0] = DATA;
        System.arraycopy(data, 0, out, 1, data.length);
        MyServiceWithBle.transfer(messenger, out, 0);
    }

    // Forgets the last notified bytes, so only a new reply counts.
    public static void Reset(Messenger messenger) {
        ProductRef.getUARTData = false;
    }

    public static void Read(Messenger messenger, int len) {
        Read(messenger, len, (byte) 0);
    }

    // Non-null when data arrived (in ProductRef.bleRecData).
    public static byte[] Read(Messenger messenger, int len, byte cmd) {
        return MyServiceWithBle.transfer(messenger, new byte[]{READ, (byte) len}, 1);
    }
}
