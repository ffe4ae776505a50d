/*
 * Packs a type nibble and a short text into a fixed 12-byte uid record and reads the text back.
 */
package com.evvavik.uid;

import java.util.Arrays;

/** 12 bytes: type << 4, then up to 11 ASCII characters, then 0xFF padding. */
class UidText {

    static byte[] encode(int type, String text) {
        byte[] data = new byte[12];
        Arrays.fill(data, (byte) 0xFF);
        data[0] = (byte) (type << 4);
        if (text != null) {
            byte[] b = text.getBytes();
            System.arraycopy(b, 0, data, 1, Math.min(b.length, 11));
        }
        return data;
    }

    static String decode(byte[] data) {
        // Scans from byte 1 to the first 0xFF or the end, so a full 11-character text needs no
        // terminator.
        int end = 1;
        while (end < data.length && data[end] != (byte) 0xFF) end++;
        return new String(data, 1, end - 1);
    }
}
