/*
 * Bluetooth on/off values passed to monitorBluetoothSwitchState.
 */
package com.norveto.ppscale.business.state;

public enum PPBleSwitchState {
    PPBleSwitchStateOn, PPBleSwitchStateOff
}
