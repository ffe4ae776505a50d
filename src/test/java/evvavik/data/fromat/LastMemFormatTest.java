/*
 * Checks LastMemFormat, which parses a table of [count, index] byte pairs from either one NFC
 * reply or an I2C header and tail. It reports pointers for the current user and for the other
 * record kinds, and can clear one user's pair.
 */
package evvavik.data.fromat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import evvavik.ou21010518.EPromInfo;

public class LastMemFormatTest {

    /**
     * The parser reads six users from this info, with u as the current one.
     */
    private static EPromInfo user(int u) {
        EPromInfo info = new EPromInfo();
        info.setMax_user(6);
        info.setCurUser(u);
        return info;
    }

    // [count, index] pairs: user 1 = 3; user 2 = 5, ring at 3 and wrapped; KD 12; KG 2; KS 4
    private static final byte[] MEM = Bytes.of(3, 0, 5, 0x83, 0, 0, 0, 0, 0, 0, 1, 0,
            12, 0, 0, 0, 2, 0, 4, 0);

    @Test
    public void nfcBlocksGivePointersAndClearOneUser() {
        byte[] reply = new byte[21];
        // The NFC reply is one status byte (0) followed by all 20 table bytes.
        System.arraycopy(MEM, 0, reply, 1, 20);
        LastMemFormat m = new LastMemFormat(reply, user(2));
        assertTrue(m.isValided());
        assertEquals(5, m.getPointer());
        // The index byte 0x83 splits into 3 in its low bits and the wrap mark 0x80 in its top bit.
        assertEquals(3, m.getCurrent4BBT());
        assertEquals(0x80, m.getLastMemory4BBT());
        assertEquals(3, m.getPointer4KP());
        assertEquals(12, m.getPointer4KD());
        assertEquals(2, m.getPointer4KG());
        m.clearUserData(2);
        // Only user 2's pair, bytes 2 and 3, is zeroed, and getData returns the table without the
        // status byte.
        byte[] expected = MEM.clone();
        expected[2] = 0;
        expected[3] = 0;
        assertArrayEquals(expected, m.getData());
    }

    @Test
    public void i2cHeaderAndTailJoin() {
        // The 12 user bytes and the 8 tail bytes arrive as two replies and are joined back into
        // the 20-byte table.
        LastMemFormat m = new LastMemFormat(Bytes.reply(MEM, 0, 12), Bytes.reply(MEM, 12, 8), user(1));
        assertTrue(m.isValided());
        // Index 5 reads the sixth pair, (1, 0).
        assertEquals(1, m.getPointer4KpUser(5));
        assertEquals(4, m.getPointer4KS());
        assertArrayEquals(MEM, m.getBuf());
    }

    @Test
    public void rejectsFailedReplies() {
        byte[] nfcError = new byte[21];
        nfcError[0] = 0x01;
        nfcError[1] = 9;
        LastMemFormat nfc = new LastMemFormat(nfcError, user(1));
        assertFalse(nfc.isValided());
        assertEquals(0, nfc.getPointer());
        byte[] tail = Bytes.reply(MEM, 12, 8);
        // With the tail's first byte zeroed, the whole reading is rejected even though the header
        // is good.
        tail[0] = 0;
        assertFalse(new LastMemFormat(Bytes.reply(MEM, 0, 12), tail, user(1)).isValided());
    }
}
