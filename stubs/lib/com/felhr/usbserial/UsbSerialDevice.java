// Stand-in for com.felhr.usbserial.UsbSerialDevice (felHR85 UsbSerial): bulk-transfer serial port over android.hardware.usb, writing, reading and closing.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Any bulk IN/OUT interface qualifies; the real factory picks a chip driver by vendor and product
 * ID, else null.
 */
public class UsbSerialDevice {
    private static final int TIMEOUT_MS = 1000;

    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint in;
    private final UsbEndpoint out;
    private volatile boolean closed;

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
        // Only claims the interface; the real open also sends line settings such as baud rate.
        return connection.claimInterface(usbInterface, true);
    }

    // Reads the bulk IN endpoint one packet at a time on a worker thread and hands each packet to the callback.
    public int read(final UsbSerialInterface.UsbReadCallback callback) {
        final UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, in)) {
            return -1;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!closed) {
                    ByteBuffer packet = ByteBuffer.allocate(in.getMaxPacketSize());
                    if (request.queue(packet, packet.capacity()) && connection.requestWait() == request) {
                        callback.onReceivedData(Arrays.copyOf(packet.array(), packet.position()));
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "UsbSerialDevice-read");
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    // Ends the reading and gives the interface back.
    public void close() {
        closed = true;
        connection.releaseInterface(usbInterface);
    }

    public void write(byte[] data) {
        // Blocks up to one second and drops the result; the real write queues data for a worker
        // thread.
        connection.bulkTransfer(out, data, data.length, TIMEOUT_MS);
    }
}
