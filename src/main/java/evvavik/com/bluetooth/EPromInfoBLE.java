package evvavik.com.bluetooth;

import evvavik.ou21010518.EPromInfo;

/**
 * Device descriptor read over I2C at 0x80 (12 bytes). Same layout as the NFC-V EPromInfo,
 * but byte 0 is the BLE status byte (2 = OK). No reply leaves it invalid.
 */
public class EPromInfoBLE extends EPromInfo {
    public EPromInfoBLE(byte[] data) {
        super(data != null && data.length >= 10 ? data : new byte[10]);
        if (data == null || data.length < 10 || data[0] != 2) {
            setValided(false);
        }
    }
}
