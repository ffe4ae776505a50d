package evvavik.com.bluetooth;

import android.os.Messenger;

/** Commands to a BLE baby scale through the BLE service; nothing is sent until the Bluetooth LE issue. */
public class VscaleCmd {
    public static void Read(Messenger messenger) {
    }

    public static void WriteNoRespond(Messenger messenger, byte[] data) {
    }

    public static boolean Write(Messenger messenger, byte[] data) {
        return false;
    }
}
