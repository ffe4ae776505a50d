package evvavik.com.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.NFC_Interface;

/** Job 2: a KD thermometer found by the scan; its stored records are read, saved and the settings written back. */
@RunWith(RobolectricTestRunner.class)
public class KdSessionTest {

    /** One column of the current user's stored records of a product database, oldest first. */
    static List<Integer> stored(EvvaVikActivity a, String db, String column) {
        Cursor c = new DBConnection(a, db + ProductRef.userId).getReadableDatabase()
                .query("resultdata", new String[]{column}, null, null, null, null, "id");
        List<Integer> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getInt(0));
        }
        c.close();
        return values;
    }

    @Test
    public void kd2280RingIsReadAndSaved() {
        EvvaVikActivity a = BleHost.start();
        KdThermometerStandIn kd = new KdThermometerStandIn("KD-2280", "00:11:22:33:44:80", 0);
        kd.ring(2, 3650, 3712);
        // The connection reads the memory, as the "read_mem" setting is on by default.
        assertTrue(BleHost.connect(kd));
        assertTrue(BleHost.run(() -> ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal(), 20));
        BleHost.end(kd);
        assertEquals(Arrays.asList(365, 371), stored(a, KdRef.getDatabaseName(), "systonic"));
    }

    /** KD-2072 (basal): records listed on the KD history; the clock goes back in the 0x54 block. A record read that fails twice is retried and kept. */
    @Test
    public void kdFamilyRecordsAreSavedListedAndClockWritten() {
        EvvaVikActivity a = BleHost.start();
        KdThermometerStandIn kd = new KdThermometerStandIn("KD-2072", "00:11:22:33:44:72", KdRef.MODE.BASAL.ordinal());
        kd.record(24, 3, 10, 7, 15, 3652);
        kd.record(24, 3, 11, 7, 20, 3671);
        kd.failAddr = KdThermometerStandIn.MEM_START + 8;
        kd.failReads = 2;
        assertTrue(BleHost.connect(kd));
        // the read (past the failing record) and the settings written after it, then idle
        assertTrue(BleHost.run(() -> kd.failReads == 0 && ProductRef.nfcCmdStatus == NFC_Interface.NFC_STATUS.IDEL.ordinal(), 20));
        BleHost.end(kd);
        assertEquals(Arrays.asList(365, 367), stored(a, KdRef.getDatabaseName(), "systonic"));
        assertEquals(0, kd.failReads);

        byte[] block = kd.lastWrite(0x54);
        assertEquals(new Date().getYear() - 100, block[0]);
        assertEquals(new Date().getMonth() + 1, block[1]);

        // the activity loads the list in an AsyncTask: run it in step with the frame
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ProductRef.setScreenType(SCREEN_TYPE.HISTORY);
        Host.frame(a, null);
        assertEquals(2, ProductRef.resultDataAdpter.getCount());
    }
}
