package evvavik.com.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.BLE_SET;

/** The session's error paths: a lost link, devices that are not what their name says, and a link the user drops. */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorsTest {

    private static boolean closed(StandInDevice d) {
        for (BluetoothGatt g : shadowOf(d.device).getBluetoothGatts()) {
            if (!shadowOf(g).isClosed()) {
                return false;
            }
        }
        return true;
    }

    /** The link drops mid-session: the session ends, and the device is connected again when it is found again. */
    @Test
    public void lostLinkEndsSessionAndDeviceIsFoundAgain() {
        BleHost.start();
        KdThermometerStandIn kd = new KdThermometerStandIn("KD-2072", "00:11:22:33:44:72", KdRef.MODE.BASAL.ordinal());
        assertTrue(BleHost.connect(kd));
        kd.dropLink();
        assertTrue(BleHost.run(() -> !ProductRef.RealtimeTaskRun, 20));
        assertFalse(ProductRef.bleConnected);
        assertTrue(closed(kd));
        assertTrue(BleHost.connect(kd));
        BleHost.end(kd);
    }

    /** A KD name whose memory says blood pressure, and a KD name without the app's service: neither gets a session. */
    @Test
    public void wrongDevicesAreDropped() {
        EvvaVikActivity a = BleHost.start();
        KdThermometerStandIn kp = new KdThermometerStandIn("KD-2072", "00:11:22:33:44:73", 0);
        kp.mem[0x80] = 0x30;
        kp.record(24, 3, 10, 7, 15, 3652);
        // its session may end within one turn of the main thread, so only the end is waited for
        kp.advertise();
        assertTrue(BleHost.run(() -> !shadowOf(kp.device).getBluetoothGatts().isEmpty() && !ProductRef.RealtimeTaskRun && closed(kp), 20));
        assertEquals(0, KdSessionTest.stored(a, KdRef.getDatabaseName(), "systonic").size());

        ScaleStandIn other = new ScaleStandIn("KD-2161", "00:11:22:33:44:74", true);
        other.advertise();
        assertTrue(BleHost.run(() -> !shadowOf(other.device).getBluetoothGatts().isEmpty() && closed(other), 20));
        assertFalse(ProductRef.bleConnected);
        assertFalse(ProductRef.RealtimeTaskRun);
    }

    /** The BLE settings' mode button flips the watch mode and drops the link, so the next session runs in it. */
    @Test
    public void modeButtonFlipsWatchModeAndDropsLink() {
        EvvaVikActivity a = BleHost.start();
        KdThermometerStandIn kd = new KdThermometerStandIn("KD-2072", "00:11:22:33:44:75", KdRef.MODE.BASAL.ordinal());
        assertTrue(BleHost.connect(kd));
        ProductRef.setScreenType(SCREEN_TYPE.BLE_SETTING);
        Host.frame(a, null);
        Rect mode = BLE_SET.modeBtnRccts();
        Host.touch(a, mode.centerX(), mode.centerY());
        assertTrue(SharedPrefsUtil.getValue(a, "ouwatch_mode", false));
        assertTrue(BleHost.run(() -> !ProductRef.RealtimeTaskRun && closed(kd), 20));
    }
}
