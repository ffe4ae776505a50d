package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Kd168FormatTest {
    // half 0: 0x0E42 = 36.50 °C; half 1: °F flag, 0x26B4 = 99.08 °F
    private static final byte[] BLOCK = Bytes.of(0x00, 0x42, 0x0E, 0xB4, 0xA6);

    @Test
    public void decodesBothReadingsOfABlock() {
        Kd168Format c = new Kd168Format(BLOCK, 0);
        assertTrue(c.isValided());
        assertTrue(c.isUnit_c());
        assertEquals(3650, c.getTemperature_c());
        assertEquals(9770, c.getTemperature_f());
        Kd168Format f = new Kd168Format(BLOCK, 1);
        assertFalse(f.isUnit_c());
        assertEquals(9908, f.getTemperature_f());
        assertEquals(3727, f.getTemperature_c());
    }

    @Test
    public void rejectsEmptyMemoryErasedHalfAndFailedReply() {
        // pointer 0 gives half (0 - 1) % 2 = -1
        assertFalse(new Kd168Format(BLOCK, -1).isValided());
        assertFalse(new Kd168Format(Bytes.of(0x00, 0x42, 0x0E, 0xFF, 0xFF), 1).isValided());
        assertFalse(new Kd168Format(Bytes.of(0x01, 0x42, 0x0E, 0xB4, 0xA6), 0).isValided());
    }
}
