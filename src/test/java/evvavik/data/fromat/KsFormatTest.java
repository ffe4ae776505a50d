package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KsFormatTest {

    @Test
    public void acceptsWeightRecord() {
        // KW-3910: 2024-12-05 07:00, 65.3 kg
        KsFormat r = new KsFormat(Bytes.of(0x02, 0x18, 0x0C, 0x05, 0x07, 0x00, 0x00, 0x8D, 0x02), 2);
        assertTrue(r.isValided());
        assertEquals(Bytes.date(2024, 12, 5, 7, 0), r.getDate());
    }
}
