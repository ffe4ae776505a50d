// Stand-in for com.inuker.bluetooth.library.BluetoothClient (BluetoothKit): LE scan and GATT connect over android.bluetooth.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"deprecation", "MissingPermission"})
public class BluetoothClient {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
    private BluetoothAdapter.LeScanCallback scanCallback;
    private SearchResponse searchResponse;
    private final Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            SearchResponse response = endScan();
            if (response != null) {
                response.onSearchStopped();
            }
        }
    };

    public BluetoothClient(Context context) {
        this.context = context;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void registerBluetoothStateListener(final BluetoothStateListener listener) {
        // Each call adds a receiver that is never unregistered; this stub has no
        // unregisterBluetoothStateListener, which the library offers.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    // Asks the user to turn Bluetooth on (apps may no longer switch it on themselves).
    public void openBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // One LE scan for the request's total duration; a new search replaces a running one.
    public synchronized void search(SearchRequest request, final SearchResponse response) {
        endScan();
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            response.onSearchCanceled();
            return;
        }
        searchResponse = response;
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                response.onDeviceFounded(new SearchResult(device, rssi, scanRecord));
            }
        };
        response.onSearchStarted();
        adapter.startLeScan(scanCallback);
        handler.postDelayed(searchTimeout, request.getDuration());
    }

    public void stopSearch() {
        SearchResponse response = endScan();
        if (response != null) {
            response.onSearchCanceled();
        }
    }

    // Stops a running scan and returns its response (null if none was running).
    private synchronized SearchResponse endScan() {
        handler.removeCallbacks(searchTimeout);
        SearchResponse response = searchResponse;
        if (scanCallback != null && adapter() != null) {
            adapter().stopLeScan(scanCallback);
        }
        scanCallback = null;
        searchResponse = null;
        return response;
    }

    // Connects and discovers services; answers once with the profile, or REQUEST_FAILED.
    public void connect(final String mac, final BleConnectResponse response) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            response.onResponse(REQUEST_FAILED, null);
            return;
        }
        disconnect(mac);
        BluetoothGatt gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, new BluetoothGattCallback() {
            private boolean answered;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    disconnect(mac);
                    answer(REQUEST_FAILED, null);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    disconnect(mac);
                    answer(REQUEST_FAILED, null);
                    return;
                }
                List<BleGattService> services = new ArrayList<BleGattService>();
                for (BluetoothGattService s : gatt.getServices()) {
                    List<BleGattCharacter> characters = new ArrayList<BleGattCharacter>();
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                        characters.add(new BleGattCharacter(c.getUuid()));
                    }
                    services.add(new BleGattService(s.getUuid(), characters));
                }
                answer(REQUEST_SUCCESS, new BleGattProfile(services));
            }

            private void answer(int code, BleGattProfile profile) {
                if (!answered) {
                    answered = true;
                    response.onResponse(code, profile);
                }
            }
        });
        synchronized (gatts) {
            gatts.put(mac, gatt);
        }
    }

    public void disconnect(String mac) {
        BluetoothGatt gatt;
        synchronized (gatts) {
            gatt = gatts.remove(mac);
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }
}
