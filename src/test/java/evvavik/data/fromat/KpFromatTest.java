/*
 * Feeds raw record replies to KpFromat and checks the decoded fields. The one-argument constructor
 * reads the NFC-V layout, and passing 2 reads the I2C layout. A reply counts as valid only when
 * its status byte fits the interface, the slot is not erased and the date exists.
 */
package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KpFromatTest {

    @Test
    public void decodesBloodPressureRecords() {
        // NFC-V: 2024-12-05 07:30 (IPD bit on the minute), 128/82 mmHg, pulse 70
        KpFromat r = new KpFromat(Bytes.of(0x00, 0x18, 0x0C, 0x05, 0x07, 0x9E, 0x80, 0x52, 0x46));
        assertTrue(r.isValided());
        assertEquals(Bytes.date(2024, 12, 5, 7, 30), r.getDate());
        assertEquals(128, r.getSystolic());
        assertEquals(82, r.getDiastolic());
        assertEquals(70, r.getPulse());
        assertTrue(r.isIPD());
        // I2C (reply code 2): systolic byte 0x0A has wrapped past 255
        KpFromat high = new KpFromat(Bytes.of(0x02, 0x18, 0x0C, 0x05, 0x07, 0x1E, 0x0A, 0x60, 0x50), 2);
        // 266 is 256 + 0x0A.
        assertEquals(266, high.getSystolic());
        // The minute byte 0x1E has no 0x80 bit, so IPD is false.
        assertFalse(high.isIPD());
    }

    @Test
    public void rejectsFailedReplyErasedSlotAndImpossibleDate() {
        assertFalse(new KpFromat(Bytes.of(0x01, 0x10)).isValided());
        // This is the record above read as I2C with status 0x00, so it fails where status 2
        // passes.
        assertFalse(new KpFromat(Bytes.of(0x00, 0x18, 0x0C, 0x05, 0x07, 0x1E, 0x80, 0x52, 0x46), 2).isValided());
        // Every data byte is 0xFF, as in an erased slot.
        assertFalse(new KpFromat(Bytes.of(0x00, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF)).isValided());
        // 30 February
        assertFalse(new KpFromat(Bytes.of(0x00, 0x18, 0x02, 0x1E, 0x07, 0x1E, 0x80, 0x52, 0x46)).isValided());
    }
}
