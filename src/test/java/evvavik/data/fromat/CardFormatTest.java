package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;

import org.junit.Test;

public class CardFormatTest {

    private static byte[] card(int reply, String id, byte[] second) {
        byte[] b = new byte[21];
        b[0] = (byte) reply;
        System.arraycopy(id.getBytes(Charset.forName("US-ASCII")), 0, b, 1, id.length());
        System.arraycopy(second, 0, b, 11, second.length);
        return b;
    }

    @Test
    public void decodesHolderNameOrSecondId() {
        // NFC blocks 10-14: id, then the name in Big5
        CardFormat named = new CardFormat(card(0x00, "A123456789", "王小明".getBytes(Charset.forName("Big5"))));
        assertTrue(named.isValided());
        assertEquals("A123456789", named.getCard_id());
        assertEquals("王小明", named.getName());
        assertFalse(named.isIscard_id_2());
        // I2C 0x28: bit 7 of the id's first byte marks a second card id after it
        byte[] buf = card(0x02, "A123456789", "B234567890".getBytes(Charset.forName("US-ASCII")));
        buf[1] |= 0x80;
        CardFormat twice = new CardFormat(buf);
        assertTrue(twice.isIscard_id_2());
        assertEquals("A123456789", twice.getCard_id());
        assertEquals("B234567890", twice.getCard_id_2());
    }

    @Test
    public void rejectsBlankCardAndFailedReply() {
        byte[] blank = new byte[21];
        java.util.Arrays.fill(blank, 1, 21, (byte) 0xFF);
        CardFormat empty = new CardFormat(blank);
        assertFalse(empty.isValided());
        assertNull(empty.getCard_id());
        assertFalse(new CardFormat(card(0x01, "A123456789", new byte[0])).isValided());
    }
}
