/*
 * Configuration goes in through configure with a PPScale.Builder and through the unit, user id and
 * target name setters; searchDevices and searchIfReady start a search, stopSearch2 ends it, and
 * the remaining methods act on the connected scale.
 */
package com.norveto.ppscale.business.ble.scan;

import com.inuker.bluetooth.library.BluetoothClient;
import com.norveto.ppscale.business.ble.PPScale;
import com.norveto.ppscale.business.device.PPUnitType;

/** What the app asks of the scale BLE layer: search, then operate the connected scale. */
public interface BleController {
    void searchDevices();

    void configure(PPScale.Builder builder);

    void setUnitType(PPUnitType unitType);

    void setUserId(String userId);

    void searchIfReady(boolean isRestart);

    void stopSearch2();

    void setTargetName(String targetName);

    BluetoothClient getBluetoothClient();

    void reconnect();

    void startWeighing();

    void stopWeighing();

    boolean isConnected();

    void disconnect();

    void startMeasurement();

    void resetDevice();

    void clearRetry();
}
