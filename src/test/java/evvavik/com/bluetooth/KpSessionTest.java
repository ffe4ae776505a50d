package evvavik.com.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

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
        kp.measures(cuff, 131, 84, 72);
        a.findViewById(R.drawable.func_measure).performClick();
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.pre_screen_type);
        assertTrue(BleHost.run(() -> ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal(), 30));
        BleHost.end(kp);
        // each reading reached the KP history
        assertEquals(Arrays.asList(128, 131), KdSessionTest.stored(a, "result_data_db_", "systonic"));
    }

    /** A dentist's station sets the phone up for its client; the KP's home then has the dentist's settings. */
    @Test
    public void dentistStationGivesTheKpTheDentistScreen() {
        EvvaVikActivity a = BleHost.start();
        ProductRef.select_type = PID.HOSPITAL.ordinal();
        Kp7800StandIn station = new Kp7800StandIn("00:11:22:33:78:00");
        station.clientId(91, 36, 0);
        assertTrue(BleHost.connect(station));
        assertTrue(BleHost.run(() -> station.lastWrite(0x80) != null, 20));
        station.dropLink();
        assertTrue(BleHost.run(() -> !ProductRef.RealtimeTaskRun, 20));

        KpUartStandIn kp = new KpUartStandIn("KP-6520", "00:11:22:33:65:20");
        assertTrue(BleHost.connect(kp));
        Host.frame(a, null);
        a.findViewById(R.drawable.func_home).performClick();
        Host.frame(a, null);
        a.findViewById(R.drawable.func_dentist).performClick();
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.DENTIST.ordinal(), ProductRef.pre_screen_type);
        // The restart after an error steps from off to 1, once the list task has filled the list.
        ListView list = a.getListView();
        assertTrue(BleHost.run(() -> list.getAdapter() != null, 5));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, SharedPrefsUtil.getValue(a, "kidney_restart", 0));
        ProductRef.KIDNEY_RESTART = 0;
        BleHost.end(kp);
    }
}
