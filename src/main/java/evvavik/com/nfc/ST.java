package evvavik.com.nfc;

import evvavik.ou21010518.DataDevice;

/**
 * Block-level ISO 15693 access to the current tag (NFC-V or the USB reader). Replies of
 * ReadBlock carry the response-flags byte first (0 = OK), then 4 bytes per block.
 * Until the NFC/USB reader issue fills these in, no tag traffic happens: reads give null,
 * writes and checks give false.
 */
public class ST {
    public static byte[] GetSystemInfoAnswer;
    // KP measurement command block: data byte 0 is 0x32 (start) / 0x31 (stop), read back by the device.
    public static final byte[] CLEAR_BMP = {0, 0, 0, 0};
    public static final byte[] START_BMP = {0x32, 0, 0, 0};
    public static final byte[] STOP_BMP = {0x31, 0, 0, 0};

    public static boolean DecodeGetSystemInfoResponse(DataDevice dataDevice) {
        return false;
    }

    public static byte[] ReadBlock(int block, int count, DataDevice dataDevice) throws UnexpectedNfcException {
        return null;
    }

    public static byte[] ReadBlockRetry(int block, int count, DataDevice dataDevice) throws UnexpectedNfcException {
        return null;
    }

    public static boolean WriteBlock(int block, byte[] data, DataDevice dataDevice) {
        return false;
    }

    public static boolean checkDevice(int retry, DataDevice dataDevice) {
        return false;
    }

    public static void setD0config(byte config, DataDevice dataDevice) {
    }

    public static void SetEHenable(DataDevice dataDevice) {
    }

    public static void ResetEHenable(DataDevice dataDevice) {
    }

    public static boolean TsetUnitReady(DataDevice dataDevice) {
        return false;
    }
}
