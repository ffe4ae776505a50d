package evvavik.com.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.cloudserver.CloudServer;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;

/**
 * Job 4: the KP-7800 station; a card in and out gives a saved hospital record, then the offline sync saves the rest.
 * A blank card in a later station opens the card maker, and the profile filled in there is registered and written on it.
 */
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

    /** A client id that can't be read ends the session, as a serial number that can't be read does. */
    @Test
    public void unreadableClientIdEndsTheSession() {
        BleHost.start();
        ProductRef.select_type = PID.HOSPITAL.ordinal();
        Kp7800StandIn station = new Kp7800StandIn("00:11:22:33:78:01");
        station.failAddr = 0x36;
        station.failReads = 1;
        station.advertise();
        assertTrue(BleHost.run(() -> station.failReads == 0 && !ProductRef.RealtimeTaskRun, 20));
    }

    @Test
    public void blankCardIsMadeFromTheProfileFilledIn() throws Exception {
        CloudServer server = new CloudServer(0);
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "cloud_server_uri", "http://localhost:" + server.getPort());
        EvvaVikActivity a = BleHost.start();
        ProductRef.select_type = PID.HOSPITAL.ordinal();
        // A dentist's station (client id 91 36 00), version 3.
        Kp7800StandIn station = new Kp7800StandIn("00:11:22:33:78:03", 3);
        station.clientId(91, 36, 0);
        assertTrue(BleHost.connect(station));
        station.blankCard("ABC123000007");
        assertTrue(BleHost.run(() -> ProductRef.nfcCmdStatus == NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal(), 20));
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.INIT_SETTING.ordinal(), ProductRef.pre_screen_type);
        assertTrue(BleHost.run(() -> a.getListAdapter() != null, 10));

        String[] entries = {"ann@example.com", "Ann", "Lee", null, "160", "1990-01-02", "912345678"};
        ListView list = a.getListView();
        for (int i = 0; i <= entries.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            if (i < entries.length && entries[i] != null) {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                ((EditText) shadowOf(d).getView()).setText(entries[i]);
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertTrue(BleHost.run(() -> ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal(), 20));
        assertEquals(a.getString(R.string.success), MyDialog.msgTxt.getText().toString());
        // The card holds the server's id for the profile, the blank card's id and the station's country.
        byte[] card = station.madeCard;
        assertEquals("c1", new String(card, 0, 2, StandardCharsets.US_ASCII));
        assertEquals("ABC123000007Ann", new String(card, 8, 15, StandardCharsets.US_ASCII));
        assertEquals("TWN", new String(card, 52, 3, StandardCharsets.US_ASCII));
        assertEquals(0, station.mem[0x82]);
        BleHost.end(station);
        server.stop();
    }
}
