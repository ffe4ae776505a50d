// Stand-in for com.felhr.usbserial.UsbSerialDevice (felHR85 UsbSerial): bulk-transfer serial port over android.hardware.usb.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

public class UsbSerialDevice {
    private static final int TIMEOUT_MS = 1000;

    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint in;
    private final UsbEndpoint out;
    private volatile Thread reader;

    public interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }

    private UsbSerialDevice(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint in, UsbEndpoint out) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.in = in;
        this.out = out;
    }

    // Uses the first interface that has a bulk IN and a bulk OUT endpoint; null if there is none.
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null || connection == null) {
            return null;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = ep;
                } else {
                    out = ep;
                }
            }
            if (in != null && out != null) {
                return new UsbSerialDevice(connection, intf, in, out);
            }
        }
        return null;
    }

    public boolean open() {
        return connection.claimInterface(usbInterface, true);
    }

    public void write(byte[] data) {
        connection.bulkTransfer(out, data, data.length, TIMEOUT_MS);
    }

    // Delivers each received bulk packet to the callback from a reader thread, until close().
    public void read(final UsbReadCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[Math.max(in.getMaxPacketSize(), 64)];
                while (reader == Thread.currentThread()) {
                    int n = connection.bulkTransfer(in, buf, buf.length, TIMEOUT_MS);
                    if (n > 0) {
                        callback.onReceivedData(Arrays.copyOf(buf, n));
                    }
                }
            }
        });
        reader = thread;
        thread.start();
    }

    public void close() {
        reader = null;
        connection.releaseInterface(usbInterface);
    }
}
