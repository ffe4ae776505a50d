package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KgFormatTest {

    @Test
    public void decodesGlucoseRecords() {
        // NFC-V, low byte first: 110 mg/dL after a meal, 2024-12-05 19:05
        KgFormat nfc = new KgFormat(Bytes.of(0x00, 0x18, 0x0C, 0x05, 0x13, 0x05, 0x01, 0x6E, 0x00));
        assertTrue(nfc.isValided());
        assertEquals(110, nfc.getGlucose());
        assertEquals(1, nfc.getACPC());
        assertEquals(Bytes.date(2024, 12, 5, 19, 5), nfc.getDate());
        // KW-3910 over I2C, big-endian: 300 mg/dL before a meal
        KgFormat i2c = new KgFormat(Bytes.of(0x02, 0x18, 0x0C, 0x05, 0x13, 0x05, 0x00, 0x01, 0x2C), true);
        assertEquals(300, i2c.getGlucose());
        assertEquals(0, i2c.getACPC());
    }
}
