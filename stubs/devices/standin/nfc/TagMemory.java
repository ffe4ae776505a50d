// Stand-in for a device's NFC tag: an M24LR/ST25DV-class memory that answers the ISO 15693 frames
// (NfcV.transceive) and, for an ISO 14443-4 thermometer, the ISO 7816 READ/UPDATE BINARY APDUs
// (IsoDep.transceive) from the same bytes. Tests route the tag technologies to it.
package standin.nfc;

import java.io.IOException;

public class TagMemory {
    private static final byte[] OK = {0};
    private static final byte[] SW_OK = {(byte) 0x90, 0};

    private final byte[] id;
    private final int icRef;
    private final int blocks;
    public final byte[] mem;
    private int d0Config;
    private int ehControl;
    private int failingBlock;
    private int failingReads;
    private boolean present = true;

    /** id: the tag's UID as Android gives it (Tag.getId(), least significant byte first). */
    public TagMemory(byte[] id, int blocks, int icRef) {
        this.id = id;
        this.blocks = blocks;
        this.icRef = icRef;
        mem = new byte[4 * blocks];
    }

    public byte[] getId() {
        return id;
    }

    /** Puts bytes into the memory from byte address addr on. */
    public void put(int addr, int... bytes) {
        for (int i = 0; i < bytes.length; i++) {
            mem[addr + i] = (byte) bytes[i];
        }
    }

    /** The next n reads of block answer with an error, as a tag at the edge of the field does. */
    public synchronized void failReads(int block, int n) {
        failingBlock = block;
        failingReads = n;
    }

    /** The tag leaves the field: every exchange fails as a lost tag does. */
    public synchronized void remove() {
        present = false;
    }

    public synchronized int getD0Config() {
        return d0Config;
    }

    private static byte[] error(int code) {
        return new byte[]{1, (byte) code};
    }

    private boolean isM24LR() {
        return icRef == 0x5A || icRef == 0x4E || icRef == 0x5E;
    }

    /** One ISO 15693 request (flags, command, ...) and the tag's answer. */
    public synchronized byte[] transceive(byte[] f) throws IOException {
        if (!present) {
            throw new IOException("Tag was lost.");
        }
        boolean ext = (f[0] & 0x08) != 0;
        int cmd = f[1] & 0xFF;
        if (cmd >= 0xA0 && cmd <= 0xA4) {
            return custom(cmd, f);
        }
        if (cmd == 0x2B) {
            return systemInfo(ext);
        }
        int block = ext ? (f[2] & 0xFF) | (f[3] & 0xFF) << 8 : f[2] & 0xFF;
        int data = ext ? 4 : 3;
        switch (cmd) {
            case 0x20:
                return read(block, 1);
            case 0x23:
                return read(block, (f[data] & 0xFF) + 1);
            case 0x21:
                if (block >= blocks) return error(0x10);
                System.arraycopy(f, data, mem, 4 * block, 4);
                return OK;
            default:
                return error(0x01);
        }
    }

    private byte[] systemInfo(boolean ext) {
        // a tag of more than 256 blocks gives its block count in 2 bytes, asked with the protocol extension
        if (ext != blocks > 256) return error(0x03);
        byte[] a = new byte[ext ? 16 : 15];
        a[1] = 0x0F;
        System.arraycopy(id, 0, a, 2, 8);
        a[12] = (byte) (blocks - 1);
        if (ext) a[13] = (byte) ((blocks - 1) >> 8);
        a[a.length - 2] = 3;
        a[a.length - 1] = (byte) icRef;
        return a;
    }

    private byte[] read(int block, int n) {
        if (failingReads > 0 && block <= failingBlock && failingBlock < block + n) {
            failingReads--;
            return error(0x0F);
        }
        if (n > 32 || block + n > blocks) return error(0x10);
        byte[] a = new byte[1 + 4 * n];
        System.arraycopy(mem, 4 * block, a, 1, 4 * n);
        return a;
    }

    // M24LR custom commands: flags, command, manufacturer code 0x02, data
    private byte[] custom(int cmd, byte[] f) {
        if (!isM24LR() || f.length < 3 || f[2] != 0x02) return error(0x01);
        switch (cmd) {
            case 0xA0:
                return new byte[]{0, (byte) d0Config};
            case 0xA2:
                ehControl = f[3] & 1;
                return OK;
            case 0xA3:
                return new byte[]{0, (byte) ehControl};
            case 0xA4:
                d0Config = f[3] & 0xFF;
                return OK;
            default:
                return OK;
        }
    }

    /** One ISO 7816 APDU: READ BINARY (B0) and UPDATE BINARY (D6) at a byte offset of the memory. */
    public synchronized byte[] apdu(byte[] a) throws IOException {
        if (!present) {
            throw new IOException("Tag was lost.");
        }
        int offset = (a[2] & 0xFF) << 8 | (a[3] & 0xFF);
        int n = a.length > 4 ? a[4] & 0xFF : 0;
        switch (a[1] & 0xFF) {
            case 0xB0: {
                if (offset >= mem.length) return new byte[]{0x6B, 0};
                int len = Math.min(n == 0 ? 256 : n, mem.length - offset);
                byte[] r = new byte[len + 2];
                System.arraycopy(mem, offset, r, 0, len);
                r[len] = (byte) 0x90;
                return r;
            }
            case 0xD6:
                if (offset + n > mem.length || a.length < 5 + n) return new byte[]{0x6B, 0};
                System.arraycopy(a, 5, mem, offset, n);
                return SW_OK;
            default:
                return new byte[]{0x6D, 0};
        }
    }
}
