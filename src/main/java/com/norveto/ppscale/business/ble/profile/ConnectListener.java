/*
 * Connection contract for the scale layer: setters hand over the client, options, user data and
 * target name before connect, and connect progress comes back through ConnectEventAdapter.
 */
package com.norveto.ppscale.business.ble.profile;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchResult;
import com.norveto.ppscale.business.ble.BleOptions;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.device.PPUnitType;

/** The connection side of the scale layer. */
public interface ConnectListener {

    /** Connect progress; override what you need. */
    class ConnectEventAdapter {
        /**
         * BleConnector calls this just before it issues the connect request.
         */
        public void onConnecting() {
        }

        /**
         * Follows a failed response; no onConnectEnd comes after it.
         */
        public void onConnectFailed() {
        }

        public void onConnectEnd() {
        }
    }

    void setBluetoothClient(BluetoothClient client);

    void prepareConnect();

    void setBleOptions(BleOptions options);

    void connect(SearchResult result, ConnectEventAdapter adapter);

    void disconnect();

    void updateConnectState(boolean connected);

    /**
     * Unlike isConnected, this is also true while a connect is still pending.
     */
    boolean hasConnection();

    void closeConnection();

    void setBleStateInterface(PPBleStateInterface stateInterface);

    void setUserModel(Object userModel);

    void setUnitType(PPUnitType unitType);

    void setUserId(String userId);

    void setTargetName(String targetName);

    /**
     * Repeats the last connect with the same result and adapter.
     */
    void reconnect();

    void startWeighing();

    void stopWeighing();

    boolean isConnected();

    void startMeasurement();

    void resetDevice();
}
