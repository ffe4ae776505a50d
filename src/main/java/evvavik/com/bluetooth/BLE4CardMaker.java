package evvavik.com.bluetooth;

import android.os.Messenger;

/** Card writing on the hospital station's card maker; comes with the Bluetooth LE issue. */
public class BLE4CardMaker {
    public static void InitMode(Messenger messenger, BLE4STRealtimeTask1 task) {
    }

    // True when the card was written.
    public static boolean Write(Messenger messenger, BLE4STRealtimeTask1 task) {
        return false;
    }
}
