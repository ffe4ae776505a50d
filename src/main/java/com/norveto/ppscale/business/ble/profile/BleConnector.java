/*
 * Keeps a single shared GATT link to one scanned scale and records which scale characteristics its
 * profile offers. connect filters by target name, closes any earlier link, remembers the result
 * and adapter for reconnect, then reports progress through the adapter when the client answers. On
 * success the profile goes to GattProfileDispatcher, using the BMDJ variant when the options'
 * device type says so, and the dispatcher fills the UUID fields through the GattCallback methods.
 * The address field marks a link as open or pending and is guarded by the object lock.
 */
package com.norveto.ppscale.business.ble.profile;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.norveto.ppscale.business.ble.BleOptions;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.device.PPDeviceType;
import com.norveto.ppscale.business.device.PPUnitType;
import com.norveto.ppscale.util.Logger;

import java.util.UUID;

/**
 * Connects one scale: GATT connect, service discovery, then notes the scale characteristics the
 * profile has. Weighing commands and frames are not handled here.
 */
public class BleConnector implements ConnectListener, GattCallback {
    /**
     * Eager singleton, so every caller shares one client, one link and one set of found
     * characteristics.
     */
    private static final BleConnector instance = new BleConnector();

    private BluetoothClient client;
    private BleOptions bleOptions;
    private PPBleStateInterface stateInterface;
    private Object userModel;
    private PPUnitType unitType;
    private String userId;
    private String targetName;
    private SearchResult lastResult;
    private ConnectEventAdapter lastAdapter;
    private String address;
    /**
     * Volatile because the connect response writes it outside the lock and isConnected reads it
     * without one.
     */
    private volatile boolean connected;
    private boolean weighing;
    /**
     * Written only by the GattCallback methods below while a profile is dispatched.
     */
    UUID scaleService, scaleCharacter, auxCharacter, batteryCharacter, revisionCharacter;

    public static BleConnector getInstance() {
        return instance;
    }

    @Override
    public void setBluetoothClient(BluetoothClient client) {
        this.client = client;
    }

    // The search is stopped before connecting.
    @Override
    public void prepareConnect() {
        if (client != null) {
            client.stopSearch();
        }
    }

    @Override
    public void setBleOptions(BleOptions options) {
        bleOptions = options;
    }

    @Override
    public synchronized void connect(final SearchResult result, final ConnectEventAdapter adapter) {
        // Without a client nothing can connect, so setBluetoothClient has to come first.
        if (result == null || client == null) {
            return;
        }
        // A null target accepts any name; a result with another name is dropped without any
        // adapter call.
        if (targetName != null && !targetName.equals(result.getName())) {
            return;
        }
        // Closing first keeps at most one address held and resets connected and weighing.
        closeConnection();
        // Kept so reconnect can repeat this call.
        lastResult = result;
        lastAdapter = adapter;
        address = result.getAddress();
        // Decided now, so the dispatcher matches the options at connect time even if they change
        // before the answer.
        final boolean bmdj = bleOptions != null && PPDeviceType.Scale.isBMDJScale(bleOptions.getDeviceType());
        adapter.onConnecting();
        client.connect(address, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                if (code != BluetoothClient.REQUEST_SUCCESS) {
                    Logger.e("connect fail " + result.getAddress());
                    // The address is cleared under the lock because hasConnection reads it there.
                    synchronized (BleConnector.this) {
                        address = null;
                    }
                    connected = false;
                    adapter.onConnectFailed();
                    return;
                }
                connected = true;
                if (bmdj) {
                    GattProfileDispatcher.dispatchBmdjProfile(profile, BleConnector.this);
                } else {
                    GattProfileDispatcher.dispatchProfile(profile, BleConnector.this);
                }
                // onConnectEnd comes only after the characteristics are recorded.
                adapter.onConnectEnd();
            }
        });
    }

    @Override
    public void disconnect() {
        closeConnection();
    }

    @Override
    public void updateConnectState(boolean connected) {
        this.connected = connected;
    }

    // True while a link is open or being opened.
    @Override
    public synchronized boolean hasConnection() {
        return address != null;
    }

    @Override
    public synchronized void closeConnection() {
        // The state resets either way, so a second call does nothing more.
        if (address != null && client != null) {
            client.disconnect(address);
        }
        address = null;
        connected = false;
        weighing = false;
    }

    @Override
    public void setBleStateInterface(PPBleStateInterface stateInterface) {
        this.stateInterface = stateInterface;
    }

    @Override
    public void setUserModel(Object userModel) {
        this.userModel = userModel;
    }

    @Override
    public void setUnitType(PPUnitType unitType) {
        this.unitType = unitType;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    // Only a scale with this name is connected (null = any).
    @Override
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    @Override
    public void reconnect() {
        // Before the first connect this does nothing; after it, the same target-name filter still
        // applies.
        if (lastResult != null && lastAdapter != null) {
            connect(lastResult, lastAdapter);
        }
    }

    @Override
    public void startWeighing() {
        // Weighing can only start on a live link; otherwise it stays false.
        weighing = connected;
    }

    @Override
    public void stopWeighing() {
        weighing = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    // Does nothing: the scale's command frames are not known here.
    @Override
    public void startMeasurement() {
    }

    // Does nothing: the scale's command frames are not known here.
    @Override
    public void resetDevice() {
    }

    @Override
    public void onScaleCharacterFound(UUID service, UUID character) {
        // Only the main scale characteristic keeps its service UUID.
        scaleService = service;
        scaleCharacter = character;
    }

    @Override
    public void onScaleAuxCharacterFound(UUID service, UUID character) {
        auxCharacter = character;
    }

    @Override
    public void onBatteryCharacterFound(UUID service, UUID character) {
        batteryCharacter = character;
    }

    @Override
    public void onRevisionCharacterFound(UUID service, UUID character) {
        revisionCharacter = character;
    }
}
