package evvavik.com.bluetooth;

import android.os.Messenger;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;

/**
 * Commands to a BLE scale through the BLE service. The scale answers a command with {command, hi,
 * lo}; for the weight command 0x20, hi/lo is the weight in tenths of a kilogram, which goes to
 * ProductRef.Weight.
 */
public class VscaleCmd {
    private static final byte WEIGHT = 0x20;

    public static void Read(Messenger messenger) {
        Write(messenger, new byte[]{WEIGHT});
    }

    public static void WriteNoRespond(Messenger messenger, byte[] data) {
        MyServiceWithBle.transfer(messenger, data, 0);
    }

    // True when the scale answered the command.
    public static boolean Write(Messenger messenger, byte[] data) {
        byte[] reply = MyServiceWithBle.transfer(messenger, data, 3);
        if (reply == null || reply[0] != data[0]) {
            return false;
        }
        if (reply[0] == WEIGHT) {
            ProductRef.Weight = ((reply[1] & 0xff) << 8) | (reply[2] & 0xff);
        }
        return true;
    }
}
