package evvavik.com.bluetooth;

import android.os.Messenger;

/**
 * I2C memory access to a BLE device through the BLE service (byte addresses). Read replies carry
 * a status byte first (2 = OK). Until the Bluetooth LE issue fills these in, nothing is sent:
 * reads give null and writes give false.
 */
public class I2CCmd {
    public static byte[] Read(Messenger messenger, int addr, int len) {
        return null;
    }

    // Reply without the status byte.
    public static byte[] readNew(Messenger messenger, int addr, int len) {
        return null;
    }

    public static byte[] readLong(Messenger messenger, int addr, int len) {
        return null;
    }

    public static byte[] LongRead(Messenger messenger, int addr, int len) {
        return null;
    }

    public static boolean Write(Messenger messenger, int addr, byte[] data) {
        return false;
    }

    public static boolean Write(Messenger messenger, int addr, byte[] data, boolean kd2070) {
        return false;
    }

    public static void setPowerOn(Messenger messenger, boolean on) {
    }
}
