package evvavik.com.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import evvavik.PID;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.pub.NFC_Interface;

/** Starts the app on a phone with Bluetooth LE on, as Host does, and runs it until a condition holds. */
final class BleHost {
    private BleHost() {
    }

    static EvvaVikActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Session state is static: a fresh phone has none of it.
        ProductRef.stillReading = false;
        ProductRef.bleConnected = false;
        ProductRef.RealtimeTaskRun = false;
        ProductRef.curPID = PID.NULL;
        ProductRef.bleInterface = 0;
        ProductRef.bleRecData = null;
        ProductRef.getUARTData = false;
        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
        MyServiceWithBle.mLeDevices.clear();
        MyServiceWithBle service = Robolectric.buildService(MyServiceWithBle.class).create().get();
        shadowOf(MyServiceWithBle.mBluetoothAdapter).setEnabled(true);
        EvvaVikActivity a = Host.start(480, 800);
        // Host binds the plain MyService; the phone with BLE binds this one.
        a.mServiceConnection.onServiceConnected(new ComponentName(app, MyServiceWithBle.class), service.onBind(null));
        run(() -> MyServiceWithBle.mBluetoothAdapter != null
                && !shadowOf(MyServiceWithBle.mBluetoothAdapter).getLeScanCallbacks().isEmpty(), 5);
        return a;
    }

    /** Runs the phone's main thread until done holds; false if it did not within the seconds. */
    static boolean run(BooleanSupplier done, int seconds) {
        for (int i = 0; i < seconds * 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The device advertises and the phone connects it; true once its session runs. */
    static boolean connect(StandInDevice d) {
        d.advertise();
        return run(() -> ProductRef.RealtimeTaskRun && ProductRef.stillReading, 10);
    }

    /** Ends the session as the link going down would, and waits for the task's end. */
    static void end(StandInDevice d) {
        ProductRef.stillReading = false;
        run(() -> !ProductRef.RealtimeTaskRun, 10);
    }
}
