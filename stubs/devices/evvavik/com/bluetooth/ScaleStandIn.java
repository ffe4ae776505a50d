// Stand-in: a BLE body scale. On the app's service it keeps the
// profile the phone sends ({0x21 or 0x10, 0x10/0x01, gender, age, height}) and answers the weight
// command 0x20 with {0x20, hi, lo}, tenths of a kilogram (see VscaleCmd). It also offers the scale
// library's services: 0xfff0 with the scale data 0xfff4 and aux 0xfff1, and the battery 0x180f/0x2a19.
package evvavik.com.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.List;

/** A scale with someone standing on it. */
public class ScaleStandIn extends StandInDevice {
    /** Tenths of a kilogram. */
    public int weight;
    /** The last profile command the phone sent. */
    public byte[] profile;
    /** The scale library's own service instead of the app's. */
    private final boolean library;

    public ScaleStandIn(String name, String address, boolean library) {
        super(name, address);
        this.library = library;
    }

    @Override
    protected BluetoothGattService service() {
        if (!library) {
            return super.service();
        }
        BluetoothGattService s = new BluetoothGattService(uuid16(0xfff0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(uuid16(0xfff4), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        s.addCharacteristic(new BluetoothGattCharacteristic(uuid16(0xfff1), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        return s;
    }

    /** The scale library's scale offers its battery service too. */
    @Override
    protected List<BluetoothGattService> services() {
        if (!library) {
            return super.services();
        }
        BluetoothGattService battery = new BluetoothGattService(uuid16(0x180f), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(new BluetoothGattCharacteristic(uuid16(0x2a19), BluetoothGattCharacteristic.PROPERTY_READ, 0));
        return Arrays.asList(service(), battery);
    }

    @Override
    protected byte[] answer(byte[] w) {
        if (w[0] == 0x20) {
            return new byte[]{0x20, (byte) (weight >> 8), (byte) weight};
        }
        profile = Arrays.copyOf(w, w.length);
        return new byte[]{w[0], 0, 0};
    }
}
