// Stand-in for com.inuker.bluetooth.library.utils.ByteUtils (BluetoothKit).
package com.inuker.bluetooth.library.utils;

public class ByteUtils {

    // Upper-case hex, two digits a byte; "" for null.
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
