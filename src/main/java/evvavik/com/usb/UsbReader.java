package evvavik.com.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.felhr.usbserial.UsbSerialInterface;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.nfc.Helper;

/**
 * The USB "OU reader" that reads NFC-V tags over a serial link (UsbRef.UsbBasic). Frames both
 * ways are [STX 0x02][command][payload length][payload]. The host sends ACTIVATE ('A', answered
 * with one status byte, 0 = ready), TRANSCEIVE ('T', an ISO 15693 request; answered with the
 * tag's reply, empty when the tag did not answer) and RESUME ('R', no answer: report the next
 * tag). The reader sends TAG ('N', one status byte, 0 = an ISO 15693 tag is in its field) by
 * itself; that starts a read through EvvaVikActivity.nfcvIntent(byte[]).
 */
public class UsbReader {
    private static final String TAG = "UsbReader";
    // The reader's USB-serial bridge (STMicroelectronics virtual COM port).
    static final int VENDOR_ID = 0x0483;
    static final int PRODUCT_ID = 0x5740;
    private static final byte STX = 0x02;
    private static final byte ACTIVATE = 'A';
    private static final byte TRANSCEIVE = 'T';
    private static final byte RESUME = 'R';
    private static final byte TAG_FOUND = 'N';
    private static final long ANSWER_MS = 1000;

    public enum USB_STATUS {
        TASK_FINISHED_15693,
    }

    private static final OUReaderConnection instance = new OUReaderConnection();

    public static OUReaderConnection getInstance() {
        return instance;
    }

    public static boolean isOUReader(UsbDevice usbDevice) {
        return usbDevice != null && usbDevice.getVendorId() == VENDOR_ID && usbDevice.getProductId() == PRODUCT_ID;
    }

    /** Starts reading the serial port and asks the reader to look for tags; true when it is ready. */
    public static boolean activateOUReader(UsbDevice usbDevice) {
        UsbRef.UsbBasic.mUsbSerial.read(instance);
        byte[] status = instance.request(ACTIVATE, new byte[0]);
        Log.i(TAG, "activate: " + Helper.getHexStr(status));
        return status != null && status.length == 1 && status[0] == 0;
    }

    /** The answer of the USB permission dialog (UsbRef.requestPermission): a granted reader is connected. */
    static final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && isOUReader(device)) {
                UsbRef.connect(device);
            }
        }
    };

    /** The reader session; tasks report their state to it. */
    public static class OUReaderConnection implements UsbSerialInterface.UsbReadCallback {
        private final Object requestLock = new Object();
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();

        /** A finished read lets the reader report the next tag. */
        public void setStatus(USB_STATUS status) {
            if (status == USB_STATUS.TASK_FINISHED_15693) {
                UsbRef.UsbBasic.write(new byte[]{STX, RESUME, 0});
            }
        }

        /** Sends an ISO 15693 request through the reader; the tag's reply, or null without one. */
        public byte[] transceive(byte[] frame) {
            byte[] reply = request(TRANSCEIVE, frame);
            return reply == null || reply.length == 0 ? null : reply;
        }

        /** One request and its answer (null when the reader does not answer in time). */
        byte[] request(byte command, byte[] payload) {
            byte[] frame = new byte[3 + payload.length];
            frame[0] = STX;
            frame[1] = command;
            frame[2] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, 3, payload.length);
            synchronized (requestLock) {
                answers.clear();
                if (!UsbRef.UsbBasic.write(frame)) {
                    return null;
                }
                try {
                    return answers.poll(ANSWER_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }

        /** Collects serial data into frames; bytes outside a frame (packet filler) are skipped. */
        @Override
        public synchronized void onReceivedData(byte[] data) {
            received.write(data, 0, data.length);
            byte[] buf = received.toByteArray();
            int at = 0;
            while (at < buf.length) {
                if (buf[at] != STX) {
                    at++;
                    continue;
                }
                if (at + 3 > buf.length || at + 3 + (buf[at + 2] & 0xFF) > buf.length) {
                    break;
                }
                byte[] payload = UsbRef.UsbBasic.subBytes(buf, at + 3, at + 3 + (buf[at + 2] & 0xFF));
                if (buf[at + 1] == TAG_FOUND) {
                    tagFound(payload);
                } else {
                    answers.offer(payload);
                }
                at += 3 + payload.length;
            }
            received.reset();
            received.write(buf, at, buf.length - at);
        }

        private void tagFound(final byte[] payload) {
            EvvaVikActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EvvaVikActivity.activity.nfcvIntent(payload);
                }
            });
        }
    }
}
