/*
 * Search progress values passed to monitorBluetoothWorkState.
 */
package com.norveto.ppscale.business.state;

public enum PPBleWorkState {
    PPBleWorkStateSearching, PPBleWorkSearchTimeOut, PPBleStateSearchCanceled
}
