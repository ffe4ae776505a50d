package com.norveto.ppscale.business.ble.listener;

import com.norveto.ppscale.business.state.PPBleSwitchState;
import com.norveto.ppscale.business.state.PPBleWorkState;

/** The app's view of Bluetooth on/off and of the search. */
public interface PPBleStateInterface {
    void monitorBluetoothSwitchState(PPBleSwitchState state);

    void monitorBluetoothWorkState(PPBleWorkState state);
}
