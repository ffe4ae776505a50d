package evvavik.com.bluetooth;

import android.os.Messenger;

/** UART link to a BLE device through the BLE service; nothing is sent until the Bluetooth LE issue. */
public class UartCmd {
    public static void Write(Messenger messenger, byte[] data) {
    }

    public static void Reset(Messenger messenger) {
    }

    public static void Read(Messenger messenger, int len) {
    }

    // Non-null when data arrived (in ProductRef.bleRecData).
    public static byte[] Read(Messenger messenger, int len, byte cmd) {
        return null;
    }
}
