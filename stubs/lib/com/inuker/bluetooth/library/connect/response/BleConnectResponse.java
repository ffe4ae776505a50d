// Stand-in for com.inuker.bluetooth.library.connect.response.BleConnectResponse (BluetoothKit).
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    // code is BluetoothClient.REQUEST_SUCCESS (profile set) or REQUEST_FAILED (profile null).
    void onResponse(int code, BleGattProfile profile);
}
