/*
 * Runs the scan-and-connect path under Robolectric. With permissions granted and the adapter on,
 * it configures BleScanManager to look for the name PP-Scale, starts the search, lets two devices
 * advertise and pumps the main looper until BleConnector connects. It then checks that searching
 * was the first work state, that the other device was never opened, and which service and
 * characteristics the connector picked.
 */
package com.norveto.ppscale.business.ble.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.norveto.ppscale.business.ble.BleOptions;
import com.norveto.ppscale.business.ble.PPScale;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.ble.scan.BleScanManager;
import com.norveto.ppscale.business.state.PPBleSwitchState;
import com.norveto.ppscale.business.state.PPBleWorkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import evvavik.com.bluetooth.ScaleStandIn;

/** Job 6: the scale library's search finds the stand-in scale by its name, connects it and routes its services. */
@RunWith(RobolectricTestRunner.class)
public class ScaleSearchTest {

    /**
     * Expands a 16-bit id on the Bluetooth base UUID; %04x pads it, so 0xfff0 gives
     * 0000fff0-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    @Test
    public void searchFindsScaleByNameAndRoutesItsServices() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Its name is not in the list below, so the scan should skip it.
        ScaleStandIn other = new ScaleStandIn("Other-Scale", "00:11:22:33:AA:02", true);
        ScaleStandIn scale = new ScaleStandIn("PP-Scale", "00:11:22:33:AA:01", true);

        List<PPBleWorkState> states = new ArrayList<>();
        PPScale.Builder builder = new PPScale.Builder();
        builder.bleOptions = new BleOptions(BleOptions.ScaleFeatures.FEATURES_NORMAL, "", 0, Arrays.asList("PP-Scale"));
        builder.bleStateInterface = new PPBleStateInterface() {
            public void monitorBluetoothSwitchState(PPBleSwitchState state) {
            }

            public void monitorBluetoothWorkState(PPBleWorkState state) {
                states.add(state);
            }
        };
        BleScanManager manager = BleScanManager.getInstance(app);
        manager.configure(builder);
        // The search starts before either device advertises, so both advertisements reach a
        // running scan.
        manager.searchDevices();
        other.advertise();
        scale.advertise();

        BleConnector connector = BleConnector.getInstance();
        // At most 2000 rounds of idling plus 2 ms, roughly four seconds, ending as soon as the
        // link is up.
        for (int i = 0; i < 2000 && !connector.isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertTrue(connector.isConnected());
        assertEquals(PPBleWorkState.PPBleWorkStateSearching, states.get(0));
        // No GATT was opened on the device whose name didn't match.
        assertTrue(shadowOf(other.device).getBluetoothGatts().isEmpty());
        assertEquals(uuid16(0xfff0), connector.scaleService);
        assertEquals(uuid16(0xfff4), connector.scaleCharacter);
        assertEquals(uuid16(0xfff1), connector.auxCharacter);
        assertEquals(uuid16(0x2a19), connector.batteryCharacter);
        // Ends the link opened here.
        manager.disconnect();
    }
}
