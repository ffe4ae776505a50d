/*
 * Walks through the user-name options menu: sets a user ID, adds an e-mail and an SMS contact,
 * saves a blood-pressure record, opens it from history and checks the text shared by e-mail, SMS,
 * LINE and WeChat. The static helpers start, open and frame are also used by NotificationTest.
 * open clears the list adapter, clicks a menu item and draws frames until pre_screen_type matches
 * and a new adapter is set, because lists are filled on the UI thread after the screen is built.
 * tearDown cancels any dialog left open, so the next test starts without one.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KpFromat;
import evvavik.misc.SaveResult;
import evvavik.ui.history.HistoryPage;

/** User IDs, the e-mail and SMS contacts and sharing, from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void tearDown() {
        MyDialog.cancel();
    }

    @Test
    public void setsUserIdAndSharesTheReading() {
        EvvaVikActivity a = start();
        open(a, 0, SCREEN_TYPE.USERID);
        // Clicking row 1 opens the user ID dialog, which errCode reports as USERID_SETTING.
        a.getListView().performItemClick(null, 1, 1);
        assertEquals(POP.USERID_SETTING.ordinal(), ProductRef.errCode);
        MyDialog.uidEdit.setText("A123");
        // The birthday is written in the locale's medium date format, so the dialog can read it
        // back.
        MyDialog.birthdayEdit.setText(DateFormat.getMediumDateFormat(a).format(new Date(0)));
        MyDialog.firstNameEdit.setText("Ann");
        MyDialog.btnOK.performClick();
        // The new user appears in row 1 as "(2) Ann".
        assertRow(a, 1, "(2) Ann");

        open(a, 1, SCREEN_TYPE.EMAIL);
        type(a, 0, "ann@example.com");
        assertRow(a, 0, "(1) ann@example.com");
        open(a, 2, SCREEN_TYPE.SMS);
        type(a, 2, "0912345678");

        // a blood-pressure record on its result screen
        new SaveResult(a).Data(new KpFromat(new byte[]{2, 24, 3, 12, 9, 5, (byte) 150, 95, 88}, 2));
        a.findViewById(R.drawable.func_history).performClick();
        // Frames are drawn until the history adapter is a RecordAdapter with at least one row,
        // because it fills asynchronously.
        for (int i = 0; i < 200 && !(a.getListAdapter() instanceof HistoryPage.RecordAdapter && a.getListAdapter().getCount() > 0); i++)
            frame(a);
        ListView list = a.getListView();
        // Clicking row 0 with its own view opens that record's result screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        frame(a);

        a.sendResultByEmail(0);
        // The mail intent is carried inside the chooser as its EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:ann@example.com", mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // GregorianCalendar months start at 0, so 2 is March: the expected time is 2024-03-12
        // 09:05, formatted with the app's own date and time formats.
        Date taken = new GregorianCalendar(2024, 2, 12, 9, 5).getTime();
        assertEquals("KP " + ProductRef.myFmtDate.format(taken) + " " + ProductRef.myFmtTime.format(taken) + ": 150/95 mmHg 88 /min", text);
        a.sendResultBySms();
        Intent sms = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:0912345678", sms.getDataString());
        // The SMS body is the same text as the e-mail.
        assertEquals(text, sms.getStringExtra("sms_body"));

        open(a, 3, SCREEN_TYPE.LINE_CONTACT);
        a.getListView().performItemClick(null, 0, 0);
        Host.frame(a, null);
        Intent line = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        // The shared text is URL-encoded in the LINE link, so it is decoded before it is compared.
        String shared = Uri.decode(line.getDataString());
        assertTrue(shared, shared.startsWith("https://line.me/R/msg/text/?KP ") && shared.endsWith(": 150/95 mmHg 88 /min"));
        open(a, 4, SCREEN_TYPE.WECHAT_CONTACT);
        a.getListView().performItemClick(null, 0, 0);
        Host.frame(a, null);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("weixin:"));
    }

    /** The start, and a touch on the blood pressure product, whose screens show the user name. */
    static EvvaVikActivity start() {
        EvvaVikActivity a = Host.start(480, 800);
        Host.touch(a, Evvavik.buttomRccts[0].centerX(), Evvavik.buttomRccts[0].centerY());
        Host.frame(a, null);
        return a;
    }

    /** The user name's options menu, row item; the list is filled on the UI thread after the screen is built. */
    static void open(EvvaVikActivity a, int item, SCREEN_TYPE screen) {
        // Clearing the adapter lets the loop below tell when the new screen's list has arrived.
        a.setListAdapter(null);
        assertTrue(a.findViewById(R.id.userName).hasOnClickListeners());   // it opens the menu
        shadowOf(a).clickMenuItem(item);
        // Up to 200 frames, each followed by a 10 ms sleep, while the screen type does not match
        // or the list is still empty.
        for (int i = 0; i < 200 && (ProductRef.pre_screen_type != screen.ordinal() || a.getListView().getAdapter() == null); i++)
            frame(a);
        assertEquals(screen.ordinal(), ProductRef.pre_screen_type);
    }

    private static void type(EvvaVikActivity a, int row, String text) {
        a.getListView().performItemClick(null, row, row);
        ((EditText) ((ViewGroup) MyDialog.msgTxt.getParent()).getChildAt(2)).setText(text);
        MyDialog.btnOK.performClick();
    }

    /** A frame, and time for the list task that it starts. */
    static void frame(EvvaVikActivity a) {
        Host.frame(a, null);
        try {
            // The sleep gives the list task started by the frame time to run.
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
    }

    /** The list, rebuilt on the UI thread after a change, shows text at the start of row. */
    private static void assertRow(EvvaVikActivity a, int row, String text) {
        // Frames are drawn until the row's text starts as expected, up to 200 frames; the assert
        // then reports a timeout.
        for (int i = 0; i < 200 && !String.valueOf(a.getListView().getAdapter().getItem(row)).startsWith(text); i++)
            frame(a);
        assertTrue(String.valueOf(a.getListView().getAdapter().getItem(row)).startsWith(text));
    }
}
