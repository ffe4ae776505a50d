package evvavik.com.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.NFCVReadTaskTest;
import evvavik.com.nfc.Tags;
import standin.nfc.TagMemory;
import standin.usb.OUReaderDevice;

/** Job 5: a thermometer read through the USB reader: attach, permission, activate, records. */
@RunWith(RobolectricTestRunner.class)
public class UsbReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed USB manager that devices are added to and permissions granted on.
     */
    private final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);

    /** The reader's USB-serial port: one interface with a bulk IN and a bulk OUT endpoint. */
    private UsbDevice attachReader() {
        UsbInterface serial = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        serial.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "", 0x80, 50);
        config.setInterfaces(new Parcelable[]{serial});
        // The device carries UsbReader's vendor and product IDs, the pair the app looks for.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", UsbReader.VENDOR_ID, UsbReader.PRODUCT_ID,
                0, 0, 0, "", "", "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // false attaches the device without permission, so the app has to ask for it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        return device;
    }

    /** The user's answer in the permission dialog, as the system broadcasts it. */
    private void grant(UsbDevice device) {
        usbManager.grantPermission(device);
        // The grant arrives as a broadcast to the app's own package with EXTRA_PERMISSION_GRANTED
        // true, the way the permission dialog's result does.
        app.sendBroadcast(new Intent(UsbRef.ACTION_USB_PERMISSION).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Idling runs the app's receiver, which opens the connection that UsbRef.mUsbConnection
        // then holds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void detach() {
        // UsbRef keeps the connection in statics, so closing it stops the next test from finding
        // an open port.
        UsbRef.close();
    }

    @Test
    public void thermometerIsReadThroughTheReader() throws InterruptedException {
        UsbDevice device = attachReader();
        EvvaVikActivity a = Tags.start();
        // The reader is attached before the activity starts, so this first frame finds it.
        Host.frame(a, null);    // asks for the permission to use the attached reader

        TagMemory tag = NFCVReadTaskTest.kdTag(0x06, 3650, 3672, 3701);
        // the reader sits behind the connection that the granted permission opens
        new Thread(() -> {
            UsbDeviceConnection opened;
            while ((opened = UsbRef.mUsbConnection) == null) SystemClock.sleep(5);
            ShadowUsbDeviceConnection port = shadowOf(opened);
            new OUReaderDevice(port.getOutgoingDataStream(), packet -> {
                port.writeIncomingData(packet);
                // Robolectric's pipe wakes the waiting reader only once a second: wake it at once
                Object request = ReflectionHelpers.getField(ReflectionHelpers.getField(port, "dataListener"), "this$0");
                Object pipe = ReflectionHelpers.getField(request, "incomingDataPipedInputStream");
                synchronized (pipe) {
                    pipe.notifyAll();
                }
            }).place(tag);
        }).start();
        grant(device);
        // With the reader answering on the opened connection, UsbRef.isConnecting is true after
        // the grant.
        assertTrue(UsbRef.isConnecting);

        // the reader reports the tag, and the read runs as with the phone's NFC
        Tags.waitFor(() -> a.getString(R.string.SUCCESS).equals(ShadowToast.getTextOfLatestToast())
                && !ProductRef.isUsbReadMode);
        assertEquals(3, NFCVReadTaskTest.stored(a, "kd_bbt_result_data_db_"));
    }

    @Test
    public void aPortWithoutReaderIsNotConnected() {
        UsbDevice device = attachReader();
        Tags.start();
        grant(device);
        assertFalse(UsbRef.isConnecting);
    }
}
