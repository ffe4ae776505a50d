package evvavik.ou21010518;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * MyService on a phone with Bluetooth LE: it also holds the adapter and the devices found by a
 * scan. Scanning and GATT connections are not done here yet, so mLeDevices stays empty.
 */
public class MyServiceWithBle extends MyService {
    public static BluetoothAdapter mBluetoothAdapter;
    public static List<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (manager != null)
            mBluetoothAdapter = manager.getAdapter();
    }
}
