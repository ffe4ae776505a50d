/*
 * Exercises the blood-pressure screens of an activity that setUp starts and switches to KP:
 * measure, history, filter, trend and WHO charts, delete, save for another user, and settings.
 * Most tests first save three readings through store(). Each screen is opened by clicking a
 * function-bar button and building one frame. Checks read list rows through the adapter, static
 * ProductRef fields, preferences, database tables, and pixel colours of bitmaps drawn in native
 * graphics mode, either by Host.frame or by the chart view alone.
 */
package evvavik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.Vector;

import evvavik.CMD_STATUS;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KpFromat;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.ui.history.HistoryPage;

/** The blood-pressure (KP) screens, opened from the function bar with readings stored as a device read stores them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KpPagesTest {
    private EvvaVikActivity a;

    @Before
    public void setUp() {
        // The screens load their lists in an AsyncTask; run it in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The unit is a static flag, so it is set before start to keep rows in mmHg whatever an
        // earlier test left.
        ProductRef.is_mmHg = true;
        a = Host.start(480, 800);
        // Bottom-bar rectangle 0 picks KP; the assertion stops every test early if the touch
        // missed.
        Rect kp = Evvavik.buttomRccts[0];
        Host.touch(a, kp.centerX(), kp.centerY());
        Host.frame(a, null);
        assertEquals(PID.KP.ordinal(), ProductRef.select_type);
    }

    /** 10 Mar 118/76 p70, 12 Mar 150/95 p88 with irregular pulse, 15 Mar 128/84 p66 (2024). */
    private void store() {
        SaveResult save = new SaveResult(a);
        // Each reading goes through KpFromat as a device read would; the 0x80 bit OR-ed into the
        // second reading's sixth byte marks the reading that later shows IPD.
        save.Data(new KpFromat(new byte[]{2, 24, 3, 10, 8, 30, 118, 76, 70}, 2));
        save.Data(new KpFromat(new byte[]{2, 24, 3, 12, 9, (byte) (0x80 | 5), (byte) 150, 95, 88}, 2));
        save.Data(new KpFromat(new byte[]{2, 24, 3, 15, 7, 45, (byte) 128, 84, 66}, 2));
    }

    /** Clicks a function-bar button and builds the screen it opens. */
    private void open(int button) {
        a.findViewById(button).performClick();
        Host.frame(a, null);
    }

    private Bitmap draw() {
        // A fresh bitmap on each call, so that two draws can be compared with sameAs.
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Host.frame(a, new Canvas(b));
        return b;
    }

    private View row(int position) {
        ListView list = a.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        a.getListView().performItemClick(row(position), position, position);
    }

    /**
     * Scans every pixel, 384,000 reads for 480 × 800, and counts only exact ARGB matches.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == color)
                    n++;
        return n;
    }

    @Test
    public void measureDrawsPressureAndStopButtonStops() {
        // The home screen's start button opens the measure screen.
        open(R.drawable.func_start);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.pre_screen_type);
        Bitmap idle = draw();
        // An idle screen has this colour at (240, 490); setting a pressure value must change the
        // drawing.
        assertEquals(Color.rgb(21, 101, 192), idle.getPixel(240, 490));
        ProductRef.value_pressure = 150;
        assertFalse(idle.sameAs(draw()));
        // The stop button under the text: an audio-jack measurement stops.
        Host.touch(a, 240, 514);
        assertEquals(CMD_STATUS.STOP_BPM, ProductRef.cmd_status);
        // The static measurement state goes back to idle so no later test starts mid-measurement.
        ProductRef.value_pressure = 0;
        ProductRef.cmd_status = CMD_STATUS.IDEL;
    }

    @Test
    public void historyListsNewestFirstWithUnitsAndOpensRecord() {
        store();
        open(R.drawable.func_history);
        // Newest first: row 0 is 15 Mar, row 1 is 12 Mar with IPD, row 2 is 10 Mar.
        assertEquals(3, a.getListAdapter().getCount());
        assertEquals("128 mmHg", text(0, R.id.textViewSys));
        assertEquals("84 mmHg", text(0, R.id.textViewDia));
        assertEquals("88 /min IPD", text(1, R.id.textViewPulse));
        assertEquals("118 mmHg", text(2, R.id.textViewSys));
        // Rows read the unit when built, so 128 mmHg shows as 17.1 kPa (128 × 0.1333 ≈ 17.06); the
        // flag is restored right after.
        ProductRef.is_mmHg = false;
        assertEquals("17.1 kPa", text(0, R.id.textViewSys));
        ProductRef.is_mmHg = true;

        tap(1);
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        Host.frame(a, null);
        // In portrait the divider between the pressures is horizontal: it crosses the column
        // left of the digits between the SYS and DIA rows.
        Bitmap result = draw();
        // Any pixel at x = 100 between y = 340 and 419 that differs from the one at y = 300 counts
        // as the divider.
        boolean divider = false;
        for (int y = 340; y < 420; y++)
            divider |= result.getPixel(100, y) != result.getPixel(100, 300);
        assertTrue(divider);
        // Opening a record copies its values into the static result fields.
        assertEquals(150, ProductRef.Systolic);
        assertEquals(95, ProductRef.Diastolic);
        assertEquals(88, ProductRef.Pulse);
        assertTrue(ProductRef.IPD);
    }

    @Test
    public void filterNarrowsByDate() {
        store();
        open(R.drawable.func_history);
        // The range is set on the shared calendars before the filter opens; 11 to 13 Mar keeps
        // only the 12 Mar reading.
        ProductRef.startCalendar.set(2024, Calendar.MARCH, 11);
        ProductRef.endCalendar.set(2024, Calendar.MARCH, 13);
        open(R.drawable.func_filter);
        open(R.drawable.func_ok);
        assertEquals(SCREEN_TYPE.FILTER_HISTORY.ordinal(), ProductRef.pre_screen_type);
        assertEquals(1, a.getListAdapter().getCount());
        assertEquals("150 mmHg", text(0, R.id.textViewSys));
    }

    /** The trend's chart view, drawn alone. */
    private Bitmap chart() {
        // Only direct children of frameLayout are searched, by simple class name; exact 480 × 400
        // measuring and layout give the chart a size, and null comes back when no ChartView is
        // found.
        ViewGroup frame = a.findViewById(R.id.frameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View v = frame.getChildAt(i);
            if (v.getClass().getSimpleName().equals("ChartView")) {
                Bitmap b = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
                v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 480, 400);
                v.draw(new Canvas(b));
                return b;
            }
        }
        return null;
    }

    @Test
    public void trendAndWhoChartDrawTheReadings() {
        store();
        open(R.drawable.func_trend);
        Bitmap trend = chart();
        assertNotNull(trend);
        assertTrue(count(trend, Color.RED) > 0);
        open(R.drawable.func_who);
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.TREND_WHO.ordinal(), ProductRef.pre_screen_type);
        assertTrue(count(draw(), Color.BLUE) > 0);
    }

    @Test
    public void emptyHistoryShowsEmpty() {
        open(R.drawable.func_history);
        assertEquals(0, a.getListAdapter().getCount());
        open(R.drawable.func_trend);
        // With no readings, the trend has no red pixels and the WHO chart no blue ones; chart()
        // must still find a ChartView, since count reads the bitmap it returns.
        assertEquals(0, count(chart(), Color.RED));
        open(R.drawable.func_who);
        Host.frame(a, null);
        assertEquals(0, count(draw(), Color.BLUE));
    }

    @Test
    public void deleteRemovesCheckedAndKeepsOthers() {
        store();
        open(R.drawable.func_setting);          // its boxes are marked by row too
        open(R.drawable.func_history);
        open(R.drawable.func_delete);
        assertEquals(3, a.getListAdapter().getCount());
        // Checking row 1 marks the 12 Mar reading; OK deletes it, and 128 and 118 remain in order.
        tap(1);
        open(R.drawable.func_ok);
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.pre_screen_type);
        assertEquals(2, a.getListAdapter().getCount());
        assertEquals("128 mmHg", text(0, R.id.textViewSys));
        assertEquals("118 mmHg", text(1, R.id.textViewSys));
    }

    @Test
    public void saveStoresTheReadingForAnotherUser() {
        store();
        open(R.drawable.func_history);
        tap(0);
        Host.frame(a, null);
        open(R.drawable.func_save);
        // Row 2 of the user list picks user 2; since the own table still holds three records
        // afterwards, saving copies the reading rather than moving it.
        tap(2);
        open(R.drawable.func_ok);
        Vector<DataBank> other = HistoryPage.readRecords(a, "result_data_db_2", false);
        assertEquals(1, other.size());
        assertEquals(128, other.get(0).getSystonic());
        assertEquals(3, HistoryPage.readRecords(a, HistoryPage.dbName(), false).size());
    }

    @Test
    public void settingsStoreWhatLaterReadsSee() {
        store();
        open(R.drawable.func_setting);
        assertEquals(4, a.getListAdapter().getCount());
        assertEquals("mmHg", text(0, R.id.TextViewAlarmTime));
        // Row 0 toggles the unit to kPa (kpunit false) and row 3 stores clear_mem under a key
        // ending in the KP ordinal.
        tap(0);
        tap(3);
        assertFalse(SharedPrefsUtil.getValue(a, "kpunit", true));
        assertTrue(SharedPrefsUtil.getValue(a, "clear_mem" + PID.KP.ordinal(), false));
        // The history now shows kPa.
        open(R.drawable.func_history);
        assertEquals("17.1 kPa", text(0, R.id.textViewSys));
        // The toggle cleared the static is_mmHg, so it is set back for later tests.
        ProductRef.is_mmHg = true;
    }
}
