package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KiFormatTest {

    @Test
    public void decodesInfraredRecord() {
        // KW-3910: 2024-12-05 08:00, °C, 0x0E42 = 36.50
        KiFormat r = new KiFormat(Bytes.of(0x02, 0x18, 0x0C, 0x05, 0x08, 0x00, 0x01, 0x42, 0x0E), 2);
        assertTrue(r.isValided());
        assertEquals(3650, r.getTemperature());
        assertTrue(r.isUnitC());
        assertEquals(Bytes.date(2024, 12, 5, 8, 0), r.getDate());
    }
}
