package evvavik.com.usb;

import android.hardware.usb.UsbDevice;

/**
 * The USB "OU reader" that reads NFC-V tags over a serial link (UsbRef.UsbBasic). Recognising
 * and activating the reader comes with the NFC/USB reader issue; until then no device is one.
 */
public class UsbReader {
    public enum USB_STATUS {
        TASK_FINISHED_15693,
    }

    private static final OUReaderConnection instance = new OUReaderConnection();

    public static OUReaderConnection getInstance() {
        return instance;
    }

    public static boolean isOUReader(UsbDevice usbDevice) {
        return false;
    }

    public static boolean activateOUReader(UsbDevice usbDevice) {
        return false;
    }

    /** The reader session; tasks report their state to it. */
    public static class OUReaderConnection {
        private USB_STATUS status;

        public void setStatus(USB_STATUS status) {
            this.status = status;
        }
    }
}
