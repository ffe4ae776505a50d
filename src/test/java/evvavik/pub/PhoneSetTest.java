package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.wheel.WheelView;
import evvavik.ou21010518.NotifyService;
import evvavik.ou21010518.SharedPrefsUtil;

/** Phone settings: a menses reminder set to 3 days and turned on posts its notice when due; the ovulation reminder's count. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSetTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Context app;

    @Before
    public void listsInStep() {
        // the screens load their lists in an AsyncTask: run it in step with the frames, so that
        // the settings list cannot land after the phone settings list
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restore() {
        if (app != null) {
            SharedPrefsUtil.putValue(app, "menses", 3);   // reminders off: the service's loop ends
            SharedPrefsUtil.putValue(app, "ovulation", 2);
        }
        TimeZone.setDefault(zone);
    }

    @Test
    public void reminderOnPostsNoticeWhenDue() throws Exception {
        EvvaVikActivity a = Host.start(480, 800);
        app = a.getApplicationContext();
        Rect kp = Evvavik.buttomRccts[0];
        Host.touch(a, kp.centerX(), kp.centerY());
        Host.frame(a, null);
        a.findViewById(R.drawable.func_setting).performClick();
        Host.frame(a, null);
        a.findViewById(R.drawable.func_phone_set).performClick();
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.PHOTO_SETTING.ordinal(), ProductRef.pre_screen_type);
        ListView list = a.getListView();
        ViewGroup menses = (ViewGroup) Host.row(list, 1);
        assertEquals("7", ((TextView) menses.getChildAt(1)).getText().toString());

        // the day wheel starts on 7 days; a drag down by four items picks 3
        menses.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = MyDialog.dialog.findViewById(R.id.date1);
        int item = wheel.getHeight() / 3;
        assertTrue(item > 0);
        drag(wheel, 4 * item + 1);
        MyDialog.btnOK.performClick();
        assertEquals(3, SharedPrefsUtil.getValue(a, "menses", 0));

        ((ViewGroup) Host.row(list, 1)).getChildAt(3).performClick();    // the slider: on
        assertEquals(0x13, SharedPrefsUtil.getValue(a, "menses", 0));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!start.getComponent().getClassName().equals(NotifyService.class.getName()))
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        // A day later, just after midnight: the reminder was set yesterday, and the clock's zone
        // is set so that it is 00:00:05 now.
        long now = System.currentTimeMillis();
        int offset = (int) (5000 - now % 86400000L);
        if (offset < -43200000)
            offset += 86400000;
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SharedPrefsUtil.putValue(a, "menses_time", fmt.format(new Date(now - 86400000L + 3600000L)));
        Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);

        // The service waits a minute before it posts the notice.
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 150 && shadowOf(nm).getNotification(0) == null; i++)
            Thread.sleep(500);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Menses will come after 3 days.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(17, SharedPrefsUtil.getValue(a, "menses_count", 0));

        // the ovulation reminder (2 days) keeps its count as the service reads it, six a day
        ((ViewGroup) Host.row(list, 2)).getChildAt(3).performClick();
        assertEquals(0x12, SharedPrefsUtil.getValue(a, "ovulation", 0));
        assertEquals(12, SharedPrefsUtil.getValue(a, "ovulation_count", 0));
    }

    /** A finger that moves down by dy on the view (to earlier items). */
    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }
}
