/*
 * Draws the thermometer's cycle calendar and checks its day marks by pixel colour. The test opens
 * the KD product from the picker, saves one record dated in the current month straight into the KD
 * database, and goes from the trend screen to the calendar. It then finds the CalendarView among
 * the frame's children, draws it into a bitmap and counts exact-colour pixels inside the day's
 * cell. Because of the NATIVE graphics mode the drawing produces real pixels. The cell helper's
 * columns match this drawing only if the view's week starts on Sunday.
 */
package evvavik.com.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.MonthDisplayHelper;
import android.view.ViewGroup;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;

/** The cycle calendar of the BBT thermometer, opened from the KD trend's function bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarPageTest {

    @Test
    public void currentMonthMarksTheDaysThatHoldRecords() {
        // AsyncTask work runs inline on the calling thread, so the screen's database reads finish
        // before the next frame and the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EvvaVikActivity a = Host.start(480, 800);
        Rect kd = Evvavik.buttomRccts[1];
        Host.touch(a, kd.centerX(), kd.centerY());
        Host.frame(a, null);
        // a record this month (not today) with the menses mark and the Ovulation circle
        Calendar now = Calendar.getInstance();
        // Day 10 is used unless today is the 10th, and then day 11 is used. This keeps the record
        // off today's cell, and day + 1 (11 or 12) always stays inside the same month.
        int day = now.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10;
        ContentValues cv = new ContentValues();
        // %tY and %<tm reuse now for the year and the month, and %02d pads the chosen day, so the
        // value has the form "YYYY-MM-DD 07:15".
        cv.put("mydatetime", String.format("%tY-%<tm-%02d 07:15", now, day));
        cv.put("systonic", 3652);
        cv.put("diastonic", 9774);
        cv.put("ipd", 0x08);
        cv.put("heartrate", 2);
        // Stored under the KD database name, which is where the calendar looks for the month's
        // records.
        DBConnection.saveDb(a, cv, KdRef.getDatabaseName());

        a.findViewById(R.drawable.func_trend).performClick();
        Host.frame(a, null);
        a.findViewById(R.drawable.func_calendar).performClick();
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.CALENDAR_PAGE.ordinal(), ProductRef.pre_screen_type);
        CalendarView calendar = null;
        // Scans the frame's children; if more than one is a CalendarView, the last one wins.
        ViewGroup frame = a.findViewById(R.id.frameLayout);
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof CalendarView)
                calendar = (CalendarView) frame.getChildAt(i);
        assertNotNull(calendar);
        assertEquals(now.get(Calendar.MONTH), calendar.getMonth());

        Bitmap b = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(b));
        int menses = Color.rgb(0xC2, 0x18, 0x5B), ovulation = Color.rgb(211, 47, 47);
        // Thresholds: more than 100 menses pixels and more than 10 ovulation pixels in the
        // record's cell. The next day's cell must have no menses pixel at all, which shows that
        // the mark is confined to the recorded day.
        assertTrue(count(b, cell(b, now, day), menses) > 100);
        assertTrue(count(b, cell(b, now, day), ovulation) > 10);
        assertEquals(0, count(b, cell(b, now, day + 1), menses));
    }

    /** The grid square of a day: 7 columns from x = 3, 6 rows. */
    private static Rect cell(Bitmap b, Calendar month, int day) {
        // The two-argument MonthDisplayHelper puts Sunday in the first column, so the row and
        // column of a day follow a Sunday-first grid.
        MonthDisplayHelper h = new MonthDisplayHelper(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
        // For example, a 480-pixel-wide bitmap gives w = 68, so column 2 starts at x = 3 + 136 =
        // 139 and ends at 207.
        int w = b.getWidth() / 7, hh = b.getHeight() / 6;
        int x = 3 + h.getColumnOf(day) * w, y = h.getRowOf(day) * hh;
        return new Rect(x, y, x + w, y + hh);
    }

    private static int count(Bitmap b, Rect r, int color) {
        int n = 0;
        // The right edge is clamped because the 3-pixel offset can push the last column past the
        // bitmap. For example, with a width of 483, w is 69 and column 6 spans 417 to 486. Rows
        // need no clamp, since 6 × hh never exceeds the height.
        for (int x = r.left; x < Math.min(r.right, b.getWidth()); x++)
            for (int y = r.top; y < r.bottom; y++)
                if (b.getPixel(x, y) == color)
                    n++;
        return n;
    }
}
