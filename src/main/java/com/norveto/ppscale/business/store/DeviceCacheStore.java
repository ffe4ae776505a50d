package com.norveto.ppscale.business.store;

import com.norveto.ppscale.business.device.DeviceManager;
import com.norveto.ppscale.internal.callback.DeviceTypeCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the scales found in the current search (address -> last scan record). A scale seen for
 * the first time in a search is queued, and the next DeviceTypeCallback set is asked to connect it.
 */
public class DeviceCacheStore {
    private static final DeviceCacheStore instance = new DeviceCacheStore();

    private final Map<String, byte[]> records = new HashMap<String, byte[]>();
    private String pendingName;
    private Object protocolFilter;
    private Object userModel;

    public static DeviceCacheStore getInstance() {
        return instance;
    }

    public synchronized void handleScanRecord(byte[] scanRecord, String address, String name) {
        if (!records.containsKey(address)) {
            pendingName = name;
        }
        records.put(address, scanRecord);
    }

    public synchronized void setDeviceTypeCallback(DeviceTypeCallback callback) {
        if (pendingName == null || callback == null) {
            return;
        }
        String name = pendingName;
        pendingName = null;
        callback.onPrepare();
        callback.onDeviceType(DeviceManager.getDeviceType(name));
    }

    // A fresh search forgets the scales found so far; a restart keeps them.
    public synchronized void onSearchStart(boolean isRestart) {
        pendingName = null;
        if (!isRestart) {
            records.clear();
        }
    }

    public synchronized void setProtocolFilter(Object protocolFilter, Object userModel) {
        this.protocolFilter = protocolFilter;
        this.userModel = userModel;
    }
}
