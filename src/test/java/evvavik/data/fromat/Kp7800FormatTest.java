package evvavik.data.fromat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;

import org.junit.Test;

public class Kp7800FormatTest {

    private static byte[] text(String s, String cs, int len) {
        byte[] b = new byte[len];
        byte[] t = s.getBytes(Charset.forName(cs));
        System.arraycopy(t, 0, b, 0, t.length);
        return b;
    }

    @Test
    public void decodesVersion1Profile() {
        // one 15-word slot, as the station stores it
        byte[] slot = new byte[60];
        System.arraycopy(Bytes.of('A', '1', 0x23, 0x45, 0x67, 0x89), 0, slot, 0, 6);
        System.arraycopy(text("000012345678", "US-ASCII", 12), 0, slot, 8, 12);
        System.arraycopy(text("王小明", "Big5", 8), 0, slot, 20, 8);
        System.arraycopy(text("19871205", "US-ASCII", 8), 0, slot, 28, 8);
        System.arraycopy(Bytes.of(0x18, 0x0C, 0x05, 0x0F), 0, slot, 36, 4);
        // readings from word 10: KP 128/82/70 IPD, KD 36.5, KS 65.3, KG 110 (AC/PC bit set)
        System.arraycopy(Bytes.of(7, 0x9E, 128, 82, 70, 7, 32, 0, 36, 5, 7, 33, 0, 65, 3, 7, 34, 1, 0, 110),
                0, slot, 40, 20);

        Kp7800Format f = new Kp7800Format();
        f.setRocId(Bytes.reply(slot, 0, 8), 8);
        f.setCardId(Bytes.reply(slot, 8, 12), 12);
        f.setName(Bytes.reply(slot, 20, 8), 8);
        f.setBirthday(Bytes.reply(slot, 28, 8), 8);
        f.setMeasureday(Bytes.reply(slot, 36, 4), 4);
        f.setKpData(Bytes.reply(slot, 40, 8), 8);
        f.setKdData(Bytes.reply(slot, 44, 8), 8);
        f.setKsData(Bytes.reply(slot, 48, 8), 8);
        f.setKgData(Bytes.reply(slot, 52, 8), 8);

        assertEquals("A123456789", f.getRocId());
        assertEquals("000012345678", f.getCardId());
        assertEquals("王小明", f.getName());
        assertEquals("1987-12-05", f.getBirthday());
        assertTrue(f.isHad_kp() && f.isHad_kd() && f.isHad_ks() && f.isHad_kg());
        assertEquals(128, f.getKp_sys());
        assertEquals(82, f.getKp_dia());
        assertEquals(70, f.getKp_pulse());
        assertEquals(1, f.getKp_ipd());
        assertArrayEquals(Bytes.of(7, 0x9E, 128, 82, 70), f.getKpData());
        assertEquals(365, f.getKd_data());
        assertEquals(653, f.getKs_data());
        assertEquals(110, f.getKg_data());
        assertEquals(1, f.getKgACPC());
        f.setKgACPC(0);
        assertArrayEquals(Bytes.of(7, 34, 0, 0, 110), f.getKgData());
    }

    @Test
    public void blankCardAndNonDigitRocGiveNoId() {
        byte[] blank = new byte[13];
        java.util.Arrays.fill(blank, (byte) 0xFF);
        blank[0] = 2;
        Kp7800Format f = new Kp7800Format();
        f.setCardId(blank, 12);
        assertNull(f.getCardId());
        f.setRocId(Bytes.of(2, 'A', '1', 0x23, 0x4F, 0x67, 0x89, 0, 0), 8);
        assertNull(f.getRocId());
    }
}
