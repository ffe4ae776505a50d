package evvavik.com.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evvavik.dev.R;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;

/** Job 1: a KP monitor on the UART bridge, found by the scan, measures as its measure screen opens; pressure shows, then the result. */
@RunWith(RobolectricTestRunner.class)
public class KpSessionTest {

    @Test
    public void measurementShowsPressureThenResult() {
        EvvaVikActivity a = BleHost.start();
        KpUartStandIn kp = new KpUartStandIn("KP-6520", "00:11:22:33:65:20");
        int[] cuff = new int[26];
        for (int i = 0; i < cuff.length; i++) {
            cuff[i] = 20 + 10 * i;
        }
        kp.measures(cuff, 128, 82, 70);
        assertTrue(BleHost.connect(kp));
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);

        // The measure screen that the connection opened starts the measurement as it is built.
        Host.frame(a, null);
        assertTrue(BleHost.run(() -> ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal(), 30));
        // The cuff pressure followed the frames up to the last one before the result.
        assertEquals(270, ProductRef.value_pressure);
        assertEquals(128, ProductRef.Systolic);
        assertEquals(82, ProductRef.Diastolic);
        assertEquals(70, ProductRef.Pulse);
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.pre_screen_type);

        // The function bar's MEASURE opens the screen again, and it measures again.
        kp.measures(cuff, 128, 82, 70);
        a.findViewById(R.drawable.func_measure).performClick();
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.pre_screen_type);
        assertTrue(BleHost.run(() -> ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal(), 30));
        BleHost.end(kp);
    }
}
