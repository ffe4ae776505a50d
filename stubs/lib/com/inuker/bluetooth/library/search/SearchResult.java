// Stand-in for com.inuker.bluetooth.library.search.SearchResult (BluetoothKit): one scanned device.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

@SuppressWarnings("MissingPermission")
public class SearchResult {
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return device != null ? device.getName() : null;
    }

    public String getAddress() {
        return device != null ? device.getAddress() : "";
    }
}
