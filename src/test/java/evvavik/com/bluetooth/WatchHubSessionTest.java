package evvavik.com.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evvavik.dev.R;

import java.util.Arrays;
import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.transfer.AllTransfer;

/** Job 5: the KW-3910 hub; on connection every product's records (the scale's too) are read and saved, their pointers cleared and the settings written. */
@RunWith(RobolectricTestRunner.class)
public class WatchHubSessionTest {

    @Test
    public void recordsOfEveryProductAreSavedAndCleared() {
        EvvaVikActivity a = BleHost.start();
        ProductRef.select_type = PID.OUWATCH.ordinal();
        Kw3910StandIn hub = new Kw3910StandIn("00:11:22:33:39:10") {
            int tailReads;

            // The hub's own read of the pointers' tail, after the link's two, gets no answer once.
            @Override
            protected byte[] answer(byte[] w) {
                return w[0] == 1 && w[1] == 0 && w[2] == 120 && ++tailReads == 3 ? null : super.answer(w);
            }
        };
        hub.record(Kw3910StandIn.KP, 0, 24, 3, 10, 8, 30, 128, 82, 70);
        hub.record(Kw3910StandIn.KD, 12, 24, 3, 10, 7, 15, 0, 0x44, 0x0e);
        hub.record(Kw3910StandIn.KG, 16, 24, 3, 10, 7, 15, 0, 0, 105);
        hub.record(Kw3910StandIn.KS, 18, 24, 3, 10, 7, 20, 0, 0x6F, 0x02);
        SharedPrefsUtil.putValue(a, "clear_mem" + PID.KB.ordinal(), true);
        // The connection reads the memory ("read_mem" on by default) and keeps the hub's screen.
        assertTrue(BleHost.connect(hub));
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.pre_screen_type);
        assertTrue(BleHost.run(() -> hub.lastWrite(0x54) != null, 30));
        BleHost.end(hub);

        assertEquals(Collections.singletonList(128), KdSessionTest.stored(a, "result_data_db_", "systonic"));
        assertEquals(Collections.singletonList(365), KdSessionTest.stored(a, KdRef.getDatabaseName(), "systonic"));
        assertEquals(Collections.singletonList(1050), KdSessionTest.stored(a, "kg_result_data_db_", "systonic"));
        // 62.3 kg, no height in the profile: no BMI
        assertEquals(Collections.singletonList(623), KdSessionTest.stored(a, "kb_result_data_db_", "systonic"));
        assertArrayEquals(new byte[12], hub.lastWrite(0x6C));
        assertArrayEquals(new byte[4], hub.lastWrite(0x78));
        assertArrayEquals(new byte[4], Arrays.copyOfRange(hub.mem, 0x7C, 0x80)); // KG's and KS's pointers
        assertEquals((byte) 0x88, hub.lastWrite(0x54)[16]);
    }

    /** With another product open the hub serves it: its records of that product are read, the last shown. */
    @Test
    public void theOpenProductsRecordsAreRead() {
        EvvaVikActivity a = serve(0); // blood pressure
        assertEquals(Arrays.asList(142, 131, 118), KdSessionTest.stored(a, "result_data_db_", "systonic"));
        assertEquals(61, ProductRef.Pulse);
        assertTrue(KdSessionTest.stored(a, KdRef.getDatabaseName(), "systonic").isEmpty());
        a = serve(1); // the basal thermometer
        assertEquals(Collections.singletonList(365), KdSessionTest.stored(a, KdRef.getDatabaseName(), "systonic"));
    }

    /** Picks the picker's icon, links a hub with three KP records and one KD record, and waits for the result. */
    private static EvvaVikActivity serve(int icon) {
        EvvaVikActivity a = BleHost.start();
        Host.touch(a, Evvavik.buttomRccts[icon].centerX(), Evvavik.buttomRccts[icon].centerY());
        Host.frame(a, null);
        Kw3910StandIn hub = new Kw3910StandIn("00:11:22:33:39:12");
        hub.record(Kw3910StandIn.KP, 0, 24, 3, 10, 8, 30, 142, 91, 66);
        hub.record(Kw3910StandIn.KP, 0, 24, 3, 11, 8, 30, 131, 84, 72);
        hub.record(Kw3910StandIn.KP, 0, 24, 3, 12, 8, 30, 118, 76, 61);
        hub.record(Kw3910StandIn.KD, 12, 24, 3, 10, 7, 15, 0, 0x42, 0x0e);
        assertTrue(BleHost.connect(hub));
        Host.frame(a, null); // the measure screen that the connection opened
        assertTrue(BleHost.run(() -> ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal(), 30));
        BleHost.end(hub);
        return a;
    }

    /** With the settings' READ DATA row off, the connection only writes the hub's settings. */
    @Test
    public void readDataOffWritesTheSettingsOnly() {
        EvvaVikActivity a = BleHost.start();
        ProductRef.select_type = PID.OUWATCH.ordinal();
        ProductRef.setScreenType(SCREEN_TYPE.MAIN);
        Host.frame(a, null);
        a.findViewById(R.drawable.func_setting).performClick();
        Host.frame(a, null);
        // The settings list is filled by the screen's database task.
        assertTrue(BleHost.run(() -> a.getListAdapter() != null && a.getListAdapter().getCount() > 0
                && a.getListAdapter().getItem(0) == AllTransfer.INIT_ITEM.PRODUCTS, 5));
        a.getListView().performItemClick(null, AllTransfer.INIT_ITEM.NFC_READ_MEM.ordinal(), 0);
        Kw3910StandIn hub = new Kw3910StandIn("00:11:22:33:39:11");
        hub.record(Kw3910StandIn.KP, 0, 24, 3, 10, 8, 30, 128, 82, 70);
        assertTrue(BleHost.connect(hub));
        assertTrue(BleHost.run(() -> hub.lastWrite(0x54) != null, 30));
        BleHost.end(hub);

        assertEquals((byte) 0x88, hub.lastWrite(0x54)[16]);
        assertTrue(KdSessionTest.stored(a, "result_data_db_", "systonic").isEmpty());
        assertEquals(1, hub.mem[0x6C]); // the record stays on the hub
    }
}
