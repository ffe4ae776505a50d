// Stand-in: a Bluetooth LE device reached through Robolectric's Bluetooth shadows. It advertises
// to the phone's LE scan, accepts the GATT connection, offers the app's one service (a write and a
// notify characteristic) and answers each write with notifications of at most 20 bytes.
package evvavik.com.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import evvavik.ou21010518.MyServiceWithBle;

/** A BLE device whose replies a subclass computes from the bytes the phone writes. */
public abstract class StandInDevice extends BluetoothGattCallback {
    public final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;

    protected StandInDevice(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** The reply to one write, or null for none. */
    protected abstract byte[] answer(byte[] written);

    /** One advertisement, seen by every LE scan running on the phone (the app's and the scale library's). */
    public void advertise() {
        Set<BluetoothAdapter> adapters = new HashSet<>(Arrays.asList(BluetoothAdapter.getDefaultAdapter(), MyServiceWithBle.mBluetoothAdapter));
        adapters.remove(null);
        for (BluetoothAdapter adapter : adapters) {
            for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
                cb.onLeScan(device, -60, new byte[0]);
            }
        }
    }

    /** The link drops, as when the device is switched off or carried away. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The GATT services the device offers. */
    protected List<BluetoothGattService> services() {
        return Collections.singletonList(service());
    }

    protected BluetoothGattService service() {
        BluetoothGattService s = new BluetoothGattService(MyServiceWithBle.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(MyServiceWithBle.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        s.addCharacteristic(new BluetoothGattCharacteristic(MyServiceWithBle.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        return s;
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        phone = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(this);
        for (BluetoothGattService s : services()) {
            shadowOf(g).addDiscoverableService(s);
            if (s.getCharacteristic(MyServiceWithBle.NOTIFY_UUID) != null) {
                notify = s.getCharacteristic(MyServiceWithBle.NOTIFY_UUID);
                shadowOf(g).allowCharacteristicNotification(notify);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(device.getAddress()));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        phone.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        phone.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] reply = answer(c.getValue().clone());
        phone.onCharacteristicWrite(g, c, status);
        for (int i = 0; reply != null && i < Math.max(reply.length, 1); i += 20) {
            byte[] chunk = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20));
            notify.setValue(chunk);
            phone.onCharacteristicChanged(g, notify, chunk);
        }
    }

    static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }
}
