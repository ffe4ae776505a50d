// Stand-in for com.felhr.usbserial.UsbSerialInterface (felHR85 UsbSerial): the callback that receives serial data.
package com.felhr.usbserial;

public interface UsbSerialInterface {
    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
