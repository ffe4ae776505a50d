package evvavik.ou21010518;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import evvavik.MSG;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

/**
 * MyService on a phone with Bluetooth LE. It also scans for devices (mLeDevices; each new one is
 * reported to the activity as MSG.BLE_DEVICE), connects the one the activity asks for
 * (STATUS.BLE_CONNECT, obj = device; STATUS.BLE_DISCONNECT, STATUS.BLE_SCAN_STOP) and carries the
 * GATT traffic of I2CCmd, UartCmd and VscaleCmd. Every device talks over one GATT service with a
 * write and a notify characteristic. A link that is made posts EvvaVikActivity.btConnectSuccess;
 * a device without the service, or a link that is lost, posts btConnectErr.
 */
public class MyServiceWithBle extends MyService {
    /** The devices' GATT service, the characteristic written to and the one that notifies. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Message.what of a GATT exchange (beyond the STATUS ordinals); obj is a Transfer. */
    private static final int GATT_TRANSFER = 0x100;
    private static final long REPLY_MS = 3000, QUEUE_MS = 30000;

    public static BluetoothAdapter mBluetoothAdapter;
    public static List<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private volatile Transfer pending;

    /** One write and the reply it waits for. */
    private static class Transfer {
        final byte[] out;
        final int replyLen;
        final ByteArrayOutputStream in = new ByteArrayOutputStream();
        final CountDownLatch sent = new CountDownLatch(1), done = new CountDownLatch(1);
        byte[] reply;

        Transfer(byte[] out, int replyLen) {
            this.out = out;
            this.replyLen = replyLen;
        }

        void finish(byte[] reply) {
            this.reply = reply;
            done.countDown();
        }
    }

    /**
     * Writes out to the connected device through the service behind messenger and waits for
     * replyLen notified bytes (0: for the write alone). Null when the write fails, the link is
     * lost or no reply comes within three seconds of the write.
     */
    public static byte[] transfer(Messenger messenger, byte[] out, int replyLen) {
        Transfer t = new Transfer(out, replyLen);
        try {
            messenger.send(Message.obtain(null, GATT_TRANSFER, t));
            // The reply time counts from the write, not from the queue of the service's thread.
            return t.sent.await(QUEUE_MS, TimeUnit.MILLISECONDS)
                    && t.done.await(REPLY_MS, TimeUnit.MILLISECONDS) ? t.reply : null;
        } catch (RemoteException | InterruptedException e) {
            return null;
        }
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            handler.post(new Runnable() {
                public void run() {
                    if (!mLeDevices.contains(device) && client != null) {
                        mLeDevices.add(device);
                        send(Message.obtain(null, MSG.BLE_DEVICE.ordinal(), device));
                    }
                }
            });
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                linkFailed(g);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService s = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = s == null ? null : s.getCharacteristic(NOTIFY_UUID);
            writeChar = s == null ? null : s.getCharacteristic(WRITE_UUID);
            if (writeChar == null || notify == null) {
                linkFailed(g);
                return;
            }
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
            if (cccd != null) {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(cccd);
            }
            handler.post(EvvaVikActivity.btConnectSuccess);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            Transfer t = pending;
            if (t != null && t.replyLen == 0) {
                finish(t, status == BluetoothGatt.GATT_SUCCESS ? new byte[0] : null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            // On the UART bridge the bytes are the monitor's own, read by the task from bleRecData.
            if (ProductRef.bleInterface == 1) {
                ProductRef.bleRecData = Arrays.copyOf(value, Math.max(20, value.length));
                ProductRef.getUARTData = true;
            }
            Transfer t = pending;
            if (t != null && t.replyLen > 0) {
                t.in.write(value, 0, value.length);
                if (t.in.size() >= t.replyLen) {
                    finish(t, Arrays.copyOf(t.in.toByteArray(), t.replyLen));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (manager != null)
            mBluetoothAdapter = manager.getAdapter();
    }

    @Override
    public void onDestroy() {
        stopScan();
        closeGatt();
        super.onDestroy();
    }

    @Override
    protected void onClientMessage(Message msg) {
        super.onClientMessage(msg);
        if (msg.what == GATT_TRANSFER) {
            write((Transfer) msg.obj);
        } else if (msg.what == STATUS.REGISTER_ACTIVITY.ordinal()) {
            startScan();
        } else if (msg.what == STATUS.BLE_SCAN_STOP.ordinal()) {
            stopScan();
        } else if (msg.what == STATUS.BLE_CONNECT.ordinal()) {
            closeGatt();
            gatt = ((BluetoothDevice) msg.obj).connectGatt(this, false, gattCallback);
        } else if (msg.what == STATUS.BLE_DISCONNECT.ordinal()) {
            closeGatt();
            startScan();
        }
    }

    private void write(Transfer t) {
        pending = t;
        t.sent.countDown();
        if (gatt == null || writeChar == null) {
            finish(t, null);
            return;
        }
        writeChar.setValue(t.out);
        if (!gatt.writeCharacteristic(writeChar)) {
            finish(t, null);
        }
    }

    private void finish(Transfer t, byte[] reply) {
        if (pending == t) {
            pending = null;
        }
        t.finish(reply);
    }

    /** The link dropped or the device is not one of ours: the session ends and the user is told. */
    private void linkFailed(BluetoothGatt g) {
        if (g != gatt) {
            return;
        }
        closeGatt();
        ProductRef.bleConnected = false;
        ProductRef.stillReading = false;
        handler.post(EvvaVikActivity.btConnectErr);
    }

    private void closeGatt() {
        Transfer t = pending;
        if (t != null) {
            finish(t, null);
        }
        BluetoothGatt g = gatt;
        gatt = null;
        writeChar = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    /** A new scan reports every device again. */
    private void startScan() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mLeDevices.clear();
            mBluetoothAdapter.stopLeScan(scanCallback);
            mBluetoothAdapter.startLeScan(scanCallback);
        }
    }

    private void stopScan() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.stopLeScan(scanCallback);
        }
    }
}
