package evvavik.com.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;

/** Job 4: the KP-7800 station; a card in and out gives a saved hospital record, then the offline sync saves the rest. */
@RunWith(RobolectricTestRunner.class)
public class HospitalSessionTest {

    @Test
    public void cardSessionAndOfflineSyncAreSaved() {
        EvvaVikActivity a = BleHost.start();
        // Offline: the records stay on the phone.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProductRef.select_type = PID.HOSPITAL.ordinal();
        Kp7800StandIn station = new Kp7800StandIn("00:11:22:33:78:00");
        station.slot(0, "CARD0001", "23456789", 131, 85, 72);
        station.slot(1, "CARD0002", "11111111", 121, 75, 62);
        station.slot(2, "CARD0003", "22222222", 141, 95, 82);
        station.slot(129, "CARD0130", "33333333", 111, 65, 52);
        assertTrue(BleHost.connect(station));
        ProductRef.setScreenType(SCREEN_TYPE.RESULT);
        assertTrue(BleHost.run(() -> station.lastWrite(0x80) != null, 20));

        station.insertCard(0);
        assertTrue(BleHost.run(() -> ProductRef.Systolic == 131 && "Lee".equals(ProductRef.userName), 20));
        station.removeCard();
        assertTrue(BleHost.run(() -> DdcRecord.findAll(a).size() == 1, 20));
        DdcRecord r = DdcRecord.findAll(a).get(0);
        assertEquals(131, (int) r.getSysP());
        assertEquals("1234abcd", r.getDccSn());

        // The ring has wrapped: the sync reads its last slot, then 0 to 2.
        station.pendingSync(129, 3);
        assertTrue(BleHost.run(() -> station.lastWrite(0x64) != null, 20));
        assertArrayEquals(new byte[]{0, 3, 0, 3, 0, 0}, station.lastWrite(0x6C));
        assertEquals(10, station.mem[0x54]);
        assertEquals(11, station.mem[0x64]);

        // The link drops with a card read; its profile is saved at the next connection.
        station.insertCard(1);
        assertTrue(BleHost.run(() -> ProductRef.Systolic == 121, 20));
        station.dropLink();
        assertTrue(BleHost.run(() -> !ProductRef.RealtimeTaskRun, 20));
        station.removeCard();
        assertTrue(BleHost.connect(station));
        assertTrue(BleHost.run(() -> DdcRecord.findAll(a).size() == 6, 20));
        BleHost.end(station);
        for (DdcRecord each : DdcRecord.findAll(a)) {
            assertEquals("1234abcd", each.getDccSn());
        }
    }
}
