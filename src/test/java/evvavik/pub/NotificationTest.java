/*
 * Tests MAT alarm contacts against a RegServer on port 8093 that knows contact "c1" with secret
 * "s1". setUp resets SharedPrefsUtil's static alarm and network flags, makes every media clip last
 * 1 s, and opens the NOTIFICATION screen through ShareTest's menu helpers. pair fills in row 0's
 * form and sends it, and await advances the main looper in 100 ms steps, with short real sleeps,
 * until a condition holds. Alarms are raised by setting the flags the device would set, and the
 * server's per-contact message list shows what was sent. network switches connectivity to test how
 * alarms are queued while offline.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import evvavik.NetworkConnectChangedReceiver;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import regserver.RegServer;

/** MAT alarm contacts: pairing with the notification server, alarms sent online and queued offline. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private RegServer server;
    private EvvaVikActivity a;

    @Before
    public void setUp() throws Exception {
        server = new RegServer(8093);
        server.addContact("c1", "s1");
        // These statics are reset so that each test starts with no alarm, no pending pairing and
        // nothing queued.
        SharedPrefsUtil.WATEREBACK = SharedPrefsUtil.READY = SharedPrefsUtil.status404 = false;
        SharedPrefsUtil.AFT_ON = SharedPrefsUtil.AFT_H_ON = SharedPrefsUtil.AFM_ON = SharedPrefsUtil.isMATAlarmPlaying = false;
        SharedPrefsUtil.UNNET = 0;
        // Every alarm sound lasts 1 s in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        a = ShareTest.start();
        // Menu item 5 opens the notification contacts.
        ShareTest.open(a, 5, SCREEN_TYPE.NOTIFICATION);
    }

    @After
    public void tearDown() {
        MyDialog.cancel();
        server.stop();
    }

    @Test
    public void pairsThenAlarmsReachTheSelectedContact() {
        pair("Bo", "c1", "s1");
        await(() -> SharedPrefsUtil.READY);   // the contact has not accepted yet: WAIT
        // While the contact has not accepted, no name is saved under NOTIFI_NAME00.
        assertNull(prefs().getString("NOTIFI_NAME00", null));
        server.accept("c1");
        pair("Bo", "c1", "s1");
        // Once the server has accepted, a second pairing saves the name.
        await(() -> "Bo".equals(prefs().getString("NOTIFI_NAME00", null)));
        assertEquals("Pairing\nSuccessful!", MyDialog.msgTxt.getText().toString());
        // Checking the row selects the contact and turns ProductRef.NOTIFY on.
        row(0).findViewById(R.id.checkBox).performClick();
        assertTrue(ProductRef.NOTIFY);

        SharedPrefsUtil.AFM_ON = true;   // the device reports too little movement
        // One message reaches c1, the alarm sound plays, and errCode becomes MAT_ERR.
        await(() -> server.messages("c1").size() == 1);
        assertTrue(SharedPrefsUtil.isMATAlarmPlaying);
        assertEquals(POP.MAT_ERR.ordinal(), ProductRef.errCode);
        // Clearing the flags lets the next alarm fire.
        SharedPrefsUtil.AFM_ON = SharedPrefsUtil.isMATAlarmPlaying = false;

        // The service is created so that connectivity broadcasts reach it; it is destroyed at the
        // end.
        NetworkConnectChangedReceiver watch = Robolectric.buildService(NetworkConnectChangedReceiver.class).create().get();
        network(false);
        SharedPrefsUtil.AFT_ON = SharedPrefsUtil.AFT_H_ON = true;
        // Offline, the temperature alarm is queued and UNNET becomes 1 instead of a message being
        // sent.
        await(() -> SharedPrefsUtil.UNNET == 1);
        network(true);
        // Back online, the queued alarm is delivered as the second message, and UNNET returns to
        // 0.
        await(() -> server.messages("c1").size() == 2);
        assertTrue(server.messages("c1").get(1).endsWith(": Temperature variation is too high."));
        await(() -> SharedPrefsUtil.UNNET == 0);
        // A second time offline queues again.
        SharedPrefsUtil.isMATAlarmPlaying = false;
        network(false);
        await(() -> SharedPrefsUtil.UNNET == 1);
        watch.onDestroy();
    }

    @Test
    public void unknownContactFailsPairing() {
        pair("Bo", "c1", "wrong");
        // A wrong secret shows "fail number!", saves no name and leaves READY false.
        await(() -> "fail number!".equals(String.valueOf(MyDialog.msgTxt.getText())));
        assertNull(prefs().getString("NOTIFI_NAME00", null));
        assertFalse(SharedPrefsUtil.READY);
    }

    private View row(int position) {
        // Each call builds a fresh row view from the adapter, so clicks reach that view's own
        // listeners.
        return a.getListView().getAdapter().getView(position, null, a.getListView());
    }

    /** Pair on row 0: the form, then a frame of the screen checks it with the server. */
    private void pair(String name, String id, String secret) {
        row(0).findViewById(R.id.record).performClick();
        // The form's fields are found by their child index, 2 to 4, in the dialog's layout.
        ViewGroup form = (ViewGroup) MyDialog.msgTxt.getParent();
        ((EditText) form.getChildAt(2)).setText(name);
        ((EditText) form.getChildAt(3)).setText(id);
        ((EditText) form.getChildAt(4)).setText(secret);
        MyDialog.btnOK.performClick();
        // The server answers after the frame, as a network does: an answer within the frame would race its progress dialog.
        synchronized (server) {
            Host.frame(a, null);
        }
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi info means online and null means offline; the broadcast and the idle
        // deliver the change to the listeners.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.content.SharedPreferences prefs() {
        return a.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Waits for the server calls, the 1 s alarm tick and the delayed results. */
    private static void await(BooleanSupplier done) {
        // 200 steps of 100 ms allow up to 20 s on the looper's clock.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
