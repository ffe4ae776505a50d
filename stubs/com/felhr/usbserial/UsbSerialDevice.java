// Stand-in for com.felhr.usbserial.UsbSerialDevice (felHR85 UsbSerial): bulk-transfer serial port over android.hardware.usb.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public class UsbSerialDevice {
    private static final int TIMEOUT_MS = 1000;

    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint out;

    private UsbSerialDevice(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint out) {
        this.connection = connection;
        this.usbInterface = usbInterface;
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
                return new UsbSerialDevice(connection, intf, out);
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
}
