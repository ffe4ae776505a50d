package evvavik.com.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.util.Log;

import java.io.IOException;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.usb.UsbReader;
import evvavik.ou21010518.DataDevice;

/**
 * Block-level ISO 15693 access to the current tag (NFC-V or the USB reader). Replies of
 * ReadBlock carry the response-flags byte first (0 = OK), then 4 bytes per block; a tag that
 * answers with an error flag gives a reply of the same length holding its error ([flags][code]
 * and zeros), a tag that does not answer gives null.
 */
public class ST {
    private static final String TAG = "ST";
    public static byte[] GetSystemInfoAnswer;
    // KP measurement command block: data byte 0 is 0x32 (start) / 0x31 (stop), read back by the device.
    public static final byte[] CLEAR_BMP = {0, 0, 0, 0};
    public static final byte[] START_BMP = {0x32, 0, 0, 0};
    public static final byte[] STOP_BMP = {0x31, 0, 0, 0};

    // ISO 15693 request flags: high data rate, plus the protocol-extension flag for 2-byte block addresses.
    private static final byte FLAGS = 0x02;
    private static final byte FLAGS_EXT = 0x0A;
    // M24LR custom commands, sent with the manufacturer code 0x02 (ST).
    private static final byte ST_CODE = 0x02;
    private static final byte SET_RST_EH_EN = (byte) 0xA2;
    private static final byte CHECK_EH_EN = (byte) 0xA3;
    private static final byte WRITE_D0_CFG = (byte) 0xA4;
    // A multiple-block read stays inside one 32-block sector.
    private static final int SECTOR_BLOCKS = 32;

    /**
     * Decodes GetSystemInfoAnswer: [flags][info flags][UID x8, LSB first][DSFID][AFI]
     * [blocks - 1, 1 or 2 bytes][block size - 1][IC reference]. Fills the tag's block count,
     * addressing and product name into dataDevice; false when the answer is missing or an error.
     */
    public static boolean DecodeGetSystemInfoResponse(DataDevice dataDevice) {
        byte[] a = GetSystemInfoAnswer;
        if (a == null || a.length < 15 || a[0] != 0) {
            return false;
        }
        // A 2-byte block count makes the answer one byte longer.
        boolean twoByte = a.length >= 16;
        int blocks = (twoByte ? ((a[13] & 0xFF) << 8 | (a[12] & 0xFF)) : (a[12] & 0xFF)) + 1;
        int icRef = a[twoByte ? 15 : 14] & 0xFF;
        dataDevice.setBlockCount(blocks);
        dataDevice.setProductName(productName(icRef, blocks));
        Log.i(TAG, "system info " + Helper.getHexStr(a) + " -> " + dataDevice.getProductName() + ", " + blocks + " blocks");
        return true;
    }

    /** IC references of ST's NFC-V chips (from their datasheets). */
    private static String productName(int icRef, int blocks) {
        switch (icRef) {
            case 0x5A:
                return "M24LR04E-R";
            case 0x4E:
                return "M24LR16E-R";
            case 0x5E:
                return "M24LR64E-R";
            case 0x24:
                return "ST25DV04K";
            case 0x26:
                return blocks <= 512 ? "ST25DV16K" : "ST25DV64K";
            default:
                return "Unknown product";
        }
    }

    /** Tags of more than 256 blocks take 2-byte block addresses (protocol extension). */
    private static byte[] addressed(DataDevice dataDevice, byte cmd, int block, int extra) {
        boolean twoByte = dataDevice.getBlockCount() > 256;
        byte[] frame = new byte[(twoByte ? 4 : 3) + extra];
        frame[0] = twoByte ? FLAGS_EXT : FLAGS;
        frame[1] = cmd;
        frame[2] = (byte) block;
        if (twoByte) {
            frame[3] = (byte) (block >> 8);
        }
        return frame;
    }

    private static byte[] transceive(byte[] frame, DataDevice dataDevice) {
        return transceive(frame, dataDevice.getCurrentTag());
    }

    /**
     * Sends one frame to the tag: over the USB reader in USB read mode, else over NfcV. Null when
     * the tag does not answer.
     */
    static byte[] transceive(byte[] frame, Tag tag) {
        if (ProductRef.isUsbReadMode) {
            return UsbReader.getInstance().transceive(frame);
        }
        NfcV nfcV = NfcV.get(tag);
        if (nfcV == null) {
            return null;
        }
        try {
            nfcV.connect();
            return nfcV.transceive(frame);
        } catch (IOException e) {
            Log.w(TAG, "transceive " + Helper.getHexStr(frame) + ": " + e);
            return null;
        } finally {
            try {
                nfcV.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads count blocks from block on: [flags] + 4 bytes per block; null if the tag does not
     * answer.
     */
    public static byte[] ReadBlock(int block, int count, DataDevice dataDevice) throws UnexpectedNfcException {
        byte[] out = new byte[1 + 4 * count];
        int done = 0;
        while (done < count) {
            int from = block + done;
            int n = Math.min(count - done, SECTOR_BLOCKS - from % SECTOR_BLOCKS);
            byte[] frame;
            if (n == 1) {
                frame = addressed(dataDevice, (byte) 0x20, from, 0);
            } else {
                frame = addressed(dataDevice, (byte) 0x23, from, 1);
                frame[frame.length - 1] = (byte) (n - 1);
            }
            byte[] reply = transceive(frame, dataDevice);
            if (reply == null || reply.length == 0) {
                return null;
            }
            if (reply[0] != 0) {
                // the record parsers read a whole reply and judge it by its flags byte
                System.arraycopy(reply, 0, out, 0, Math.min(reply.length, out.length));
                return out;
            }
            if (reply.length != 1 + 4 * n) {
                throw new UnexpectedNfcException();
            }
            System.arraycopy(reply, 1, out, 1 + 4 * done, 4 * n);
            done += n;
        }
        return out;
    }

    /** ReadBlock, tried up to three times while the tag gives no answer or an error. */
    public static byte[] ReadBlockRetry(int block, int count, DataDevice dataDevice) throws UnexpectedNfcException {
        byte[] reply = null;
        for (int i = 0; i < 3 && (reply == null || reply[0] != 0); i++) {
            reply = ReadBlock(block, count, dataDevice);
        }
        return reply;
    }

    /**
     * Writes data from block on, one block at a time. A last block that data fills only in part
     * keeps its other bytes (read first). True when the tag accepted every block.
     */
    public static boolean WriteBlock(int block, byte[] data, DataDevice dataDevice) {
        for (int off = 0; off < data.length; off += 4) {
            byte[] frame = addressed(dataDevice, (byte) 0x21, block + off / 4, 4);
            int at = frame.length - 4;
            if (data.length - off < 4) {
                byte[] old;
                try {
                    old = ReadBlock(block + off / 4, 1, dataDevice);
                } catch (UnexpectedNfcException e) {
                    return false;
                }
                if (old == null || old[0] != 0) {
                    return false;
                }
                System.arraycopy(old, 1, frame, at, 4);
            }
            System.arraycopy(data, off, frame, at, Math.min(4, data.length - off));
            byte[] reply = transceive(frame, dataDevice);
            if (reply == null || reply.length == 0 || reply[0] != 0) {
                Log.w(TAG, "write block " + (block + off / 4) + " failed: " + Helper.getHexStr(reply));
                return false;
            }
        }
        return true;
    }

    /** True when the tag whose system information was decoded answers again, within retry tries. */
    public static boolean checkDevice(int retry, DataDevice dataDevice) {
        for (int i = 0; i < retry; i++) {
            byte[] a = ST_NFCCommand.SendGetSystemInfoCommandCustom(dataDevice.getCurrentTag(), dataDevice);
            if (a != null && a.length >= 10 && a[0] == 0) {
                return true;
            }
        }
        return false;
    }

    /** M24LR WriteD0Cfg: the configuration byte of the RF busy / energy-harvest output. */
    public static void setD0config(byte config, DataDevice dataDevice) {
        transceive(new byte[]{FLAGS, WRITE_D0_CFG, ST_CODE, config}, dataDevice);
    }

    /** M24LR SetRstEHEn with 1: energy harvesting on. */
    public static void SetEHenable(DataDevice dataDevice) {
        transceive(new byte[]{FLAGS, SET_RST_EH_EN, ST_CODE, 1}, dataDevice);
    }

    /** M24LR SetRstEHEn with 0: energy harvesting off. */
    public static void ResetEHenable(DataDevice dataDevice) {
        transceive(new byte[]{FLAGS, SET_RST_EH_EN, ST_CODE, 0}, dataDevice);
    }

    /** M24LR CheckEHEn: true when the tag answers with its energy-harvest control register. */
    public static boolean TsetUnitReady(DataDevice dataDevice) {
        byte[] reply = transceive(new byte[]{FLAGS, CHECK_EH_EN, ST_CODE}, dataDevice);
        return reply != null && reply.length == 2 && reply[0] == 0;
    }
}
