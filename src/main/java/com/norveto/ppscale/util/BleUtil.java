package com.norveto.ppscale.util;

import com.norveto.ppscale.internal.model.AdvertisedData;

import java.nio.charset.StandardCharsets;

public class BleUtil {

    // Walks the AD structures [len][type][data...] of a scan record for the local name
    // (0x09 complete, 0x08 shortened). Null for a null record; the name may be null.
    public static AdvertisedData parseAdertisedData(byte[] record) {
        if (record == null) {
            return null;
        }
        String name = null;
        int i = 0;
        while (i < record.length) {
            int len = record[i] & 0xff;
            if (len == 0 || i + len >= record.length) {
                break;
            }
            int type = record[i + 1] & 0xff;
            if (type == 0x09 || (type == 0x08 && name == null)) {
                name = new String(record, i + 2, len - 1, StandardCharsets.UTF_8).trim();
            }
            i += len + 1;
        }
        return new AdvertisedData(name);
    }
}
