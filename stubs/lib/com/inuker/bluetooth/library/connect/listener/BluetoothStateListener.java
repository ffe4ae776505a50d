// Stand-in for com.inuker.bluetooth.library.connect.listener.BluetoothStateListener (BluetoothKit).
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
