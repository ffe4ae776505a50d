/*
 * Checks that TimeSetFormat keeps a 24-byte device block and writes the current year less 2000,
 * the month and the day into bytes 0 to 2, with the command in byte 16. The calls are static, so
 * setData must come before setCmd and getData.
 */
package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeSetFormatTest {

    @Test
    public void keepsDeviceBlockAndSetsClockAndCommand() {
        byte[] device = new byte[24];
        device[7] = 2;      // user
        device[23] = 0x01;  // °F
        TimeSetFormat.setData(device);
        TimeSetFormat.setCmd((byte) 0x66);
        byte[] out = TimeSetFormat.getData();
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) - 2000, out[0]);
        assertEquals(now.get(Calendar.MONTH) + 1, out[1]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), out[2]);
        assertEquals(2, out[7]);
        assertEquals(0x66, out[16]);
        assertEquals(0x01, out[23]);
    }
}
