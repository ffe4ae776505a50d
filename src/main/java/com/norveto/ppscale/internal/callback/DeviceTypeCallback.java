package com.norveto.ppscale.internal.callback;

/** DeviceCacheStore's decision about a scanned scale. */
public interface DeviceTypeCallback {
    void onPrepare();

    void onDeviceType(int model);

    void onDisconnect();

    void onComplete();
}
