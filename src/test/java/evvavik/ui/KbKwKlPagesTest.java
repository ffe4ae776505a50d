/*
 * Runs the scale, watch hub and key lock screens in a Robolectric activity with native graphics,
 * so drawn pixels can be checked. Each test stores records through the app's database helpers,
 * drives screens by clicks, touches and screen-type changes, and reads back list rows, drawn
 * pixels, preferences and database contents. The private helpers share one activity and one paused
 * executor: after each input, frame() runs the work the activity queued before the next check. The
 * static ProductRef fields the tests depend on are reset before each test.
 */
package evvavik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import evvavik.LOCK_CMDSET;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.kw.KwRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DBConnection4Lock;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.history.KbHistory;
import evvavik.ui.history.KwHistory;

/** The scale (KB), watch hub (OUWATCH) and key lock (KL) screens, run from the activity's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KbKwKlPagesTest {
    /**
     * The activity started in setUp; every helper and test acts on this one instance.
     */
    private EvvaVikActivity a;
    /**
     * Holds the AsyncTask work the screens queue, so frame() decides when list loading runs
     * instead of it racing the assertions.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void setUp() {
        // ProductRef's fields are static and outlive a test instance, so the user, history column
        // page and weight unit are set back to their first values here.
        ProductRef.userId = 0;
        ProductRef.bmi_history_switch = 0;
        ProductRef.iWeiUnitShow = 0;
        // Installed before Host.start so that any task the start queues also lands in the paused
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        a = Host.start(480, 800);
        frame();
    }

    /** A scale record as the scale's format packs it (tenths; see DataBank's scale constructor). */
    private void scale(String when, long weight, long bmi, long fat, long visfat, long bmr) {
        // Packs one record the way the assertions unpack it: weight in bits 0-15 of systonic, BMI
        // in bits 16-31 and fat from bit 32. For example, weight 690 and BMI 221 are listed as
        // "69.0 kg" and "22.1".
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", when);
        cv.put("systonic", weight | bmi << 16 | fat << 32);
        cv.put("diastonic", visfat);
        // BMR goes into bits 16 and up of ipd, so 15230 is later shown as "1523 kcal".
        cv.put("ipd", bmr << 16);
        DBConnection.saveDb(a, cv, SaveResult.dbName(PID.KB));
    }

    /** A frame, then the list work that the screen's change hands to the pool (DataBaseInit). */
    private void frame() {
        Host.frame(a, null);
        // Draining the pool and then idling the main looper delivers each task's result on the UI
        // thread. A result can queue more work, so the loop repeats until runAll finds nothing to
        // run.
        while (tasks.runAll() > 0)
            shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(PID pid) {
        // After the product switch, the screen type is set back to MAIN and framed again, so each
        // test starts from the product's home screen with its function bar built.
        a.productSwitch(pid, false);
        frame();
        ProductRef.setScreenType(SCREEN_TYPE.MAIN);
        frame();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        frame();
    }

    /** A finger put down and lifted on a control of the window, where it is drawn. */
    private void touch(int id) {
        // Unlike performClick, this routes a DOWN and then an UP event, 50 ms later, through the
        // decor view at the control's centre in window coordinates. The control's own hit testing
        // and touch handling therefore decide the result.
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    private View row(int position) {
        // A null convertView builds a fresh row on every call, so the text read from it never
        // comes from a recycled row.
        return a.getListAdapter().getView(position, null, a.getListView());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        ListView l = a.getListView();
        // The position doubles as the item id, which the screens' item listeners receive.
        l.performItemClick(row(position), position, position);
        frame();
    }

    private static Bitmap draw(View v, int w, int h) {
        // The view is measured exactly at w by h and laid out at the origin, so it draws the same
        // way whether or not it sits in the window.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Scans column by column and stops at the first pixel that equals the colour exactly, alpha
     * included.
     */
    private static boolean has(Bitmap b, int color) {
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == color)
                    return true;
        return false;
    }

    @Test
    public void scaleMeasureDrawsAndItsButtonSendsTheProfile() throws Exception {
        open(PID.KB);
        // The measure page is opened before the weight is set, so the weight is only read by the
        // frame drawn below.
        click(R.drawable.func_measure);
        ProductRef.Weight = 653;
        // The button's area lives in the private field stopRcct and is read by reflection. Its
        // coordinates match the 480 by 800 surface because the activity was started at that size.
        Field f = EvvaVikActivity.class.getDeclaredField("stopRcct");
        f.setAccessible(true);
        Rect button = (Rect) f.get(a);
        Bitmap surface = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Host.frame(a, new Canvas(surface));
        // The pixel two points inside the button's top-left corner must be the button's blue.
        assertEquals(Color.rgb(21, 101, 192), surface.getPixel(button.left + 2, button.top + 2));

        ProductRef.vscaleStatus = 0;
        // A touch 5 points above and left of the button is outside it and must leave vscaleStatus
        // at 0; only the centre touch sets it to 1.
        Host.touch(a, button.left - 5, button.top - 5);
        assertEquals(0, ProductRef.vscaleStatus);
        Host.touch(a, button.centerX(), button.centerY());
        assertEquals(1, ProductRef.vscaleStatus);

        // the live result is drawn by the same page, without the button
        ProductRef.setScreenType(SCREEN_TYPE.RESULT);
        frame();
        // The surface is wiped white so the blue from the earlier frame can't satisfy the check
        // below.
        surface.eraseColor(Color.WHITE);
        Host.frame(a, new Canvas(surface));
        assertNotEquals(Color.rgb(21, 101, 192), surface.getPixel(button.left + 2, button.top + 2));
    }

    @Test
    public void scaleHistoryPagesColumnsOpensSavesFiltersAndDeletes() {
        open(PID.KB);
        click(R.drawable.func_history);
        assertEquals(0, a.getListAdapter().getCount());      // empty history: an empty list

        // The records are stored out of date order. The list must still show the newest first: row
        // 0 is the 03-03 record and row 2 the 03-01 one.
        scale("2024-03-01 08:00", 700, 225, 0, 0, 0);
        scale("2024-03-03 08:00", 690, 221, 183, 7, 15230);
        scale("2024-03-02 08:00", 695, 223, 185, 8, 15300);
        // Going back to MAIN and opening history again reloads the list, which was loaded empty
        // before the inserts.
        ProductRef.setScreenType(SCREEN_TYPE.MAIN);
        frame();
        click(R.drawable.func_history);
        assertEquals(3, a.getListAdapter().getCount());
        assertEquals("69.0 kg", text(0, R.id.textViewSys));
        assertEquals("22.1", text(0, R.id.textViewDia));
        assertEquals("2024-03-01\n08:00", text(2, R.id.textViewDate));

        touch(R.drawable.next);                              // fat / visceral fat
        assertEquals(1, ProductRef.bmi_history_switch);
        // Fat 183 is shown as "18.3 %", while the oldest record, stored with fat 0, shows "***"
        // instead of a zero.
        assertEquals("18.3 %", text(0, R.id.textViewSys));
        assertEquals("***", text(2, R.id.textViewSys));
        click(R.drawable.prev);
        click(R.drawable.prev);                              // muscle / BMR
        assertEquals("1523 kcal", text(0, R.id.textViewDia));

        // Row 1 is the 03-02 record. Opening it must switch to HISTORY_TO_RESULT, whose page
        // paints the checked pixel in the given green.
        tap(1);
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        Bitmap surface = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Host.frame(a, new Canvas(surface));
        assertEquals(Color.rgb(0xc0, 0xe0, 0xb8), surface.getPixel(45, 175));

        // save the record for user 2
        click(R.drawable.func_save);
        // The row at position 2 of the user picker sends the copy to the database suffixed _2.
        tap(2);
        click(R.drawable.func_ok);
        assertEquals(1, KbHistory.readScale(a, "kb_result_data_db_2", false).size());
        // The stored weight is compared after scaling by ten and truncating, which avoids
        // comparing floats. The result must be 6950, so the copied record is the 695 one and not
        // 690 or 700.
        assertEquals(695 * 10, (int) (KbHistory.readScale(a, "kb_result_data_db_2", false).get(0).getWeight() * 10));

        // The filter range covers all of March 2, so only the 03-02 record falls in it. The mail
        // text built for the filtered list must carry that date.
        ProductRef.startCalendar = new GregorianCalendar(2024, Calendar.MARCH, 2, 0, 0);
        ProductRef.endCalendar = new GregorianCalendar(2024, Calendar.MARCH, 2, 23, 59);
        ProductRef.setScreenType(SCREEN_TYPE.FILTER_HISTORY);
        frame();
        assertEquals(1, a.getListAdapter().getCount());
        assertTrue(ProductRef.email_message.contains("2024-03-02"));

        ProductRef.setScreenType(SCREEN_TYPE.HISTORY);
        frame();
        click(R.drawable.func_delete);
        // The delete list takes BMR from ipd's upper bits as well. There it appears with padding
        // and no unit, hence the trim.
        assertEquals("1523", text(0, R.id.textViewDia).trim());   // BMR unpacked from the stored record
        // Ticking row 0 and confirming removes the newest record. The screen goes back to HISTORY
        // with two rows, led by 03-02.
        tap(0);
        click(R.drawable.func_ok);
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(2, a.getListAdapter().getCount());
        assertEquals("2024-03-02\n08:00", text(0, R.id.textViewDate));
    }

    @Test
    public void scaleTrendsDrawAndSettingsAreKept() {
        open(PID.KB);
        scale("2024-03-01 08:00", 700, 225, 190, 8, 0);
        scale("2024-03-02 08:00", 690, 221, 183, 7, 0);
        // The third record has zero fat and visceral fat, so any chart that plotted unmeasured
        // values would draw a "0.0" label.
        scale("2024-03-03 08:00", 695, 223, 0, 0, 0);        // weighed only: no fat, no visceral fat
        click(R.drawable.func_trend);
        for (SCREEN_TYPE s : new SCREEN_TYPE[]{SCREEN_TYPE.TREND_LINE, SCREEN_TYPE.TREND_LINE_BMI,
                SCREEN_TYPE.TREND_LINE_FAT, SCREEN_TYPE.TREND_LINE_VISFAT}) {
            // The line/bar button steps through the trend screens. Clicking until the wanted type
            // comes up does not depend on how many steps lie between them.
            while (ProductRef.screen_type != s.ordinal())
                click(R.drawable.func_line_bar);
            View chart = Host.find(a.findViewById(R.id.frameLayout), "ChartView");
            // Each trend must draw at least one opaque red pixel when rendered at 300 by 200.
            assertTrue(s.name(), has(draw(chart, 300, 200), Color.RED));
            KdPagesTest.TextCanvas c = new KdPagesTest.TextCanvas();
            chart.draw(c);
            assertFalse(s.name() + c.texts, c.texts.contains("0.0"));   // no point for what was not measured
        }

        ProductRef.setScreenType(SCREEN_TYPE.MAIN);
        frame();
        click(R.drawable.func_setting);
        // Row 1 is the weight unit. A tap toggles kg to lb and the row's value reads "lb".
        tap(1);                                              // weight unit kg -> lb
        assertEquals("lb", text(1, R.id.TextViewAlarmTime));
        // Row 2 is passed in as the recycled view for row 1. The row binding must make the unit
        // text visible again, whatever row 2 had set.
        View weight = a.getListAdapter().getView(1, row(2), a.getListView());   // a READ DATA row reused
        assertEquals(View.VISIBLE, weight.findViewById(R.id.TextViewAlarmTime).getVisibility());
        // The static unit is cleared so that only the home screen reading the preference can bring
        // it back to 1. The preference key is the product ordinal appended to "wei_unit".
        ProductRef.iWeiUnitShow = 0;
        click(R.drawable.func_home);
        assertEquals(1, ProductRef.iWeiUnitShow);            // the home screen reads it back
        assertEquals(1, SharedPrefsUtil.getValue(a, "wei_unit" + PID.KB.ordinal(), 0));
    }

    @Test
    public void watchHubListsTheProductsRecordsByDayTrendsDeletesAndPicksProducts() {
        open(PID.KP);
        click(R.drawable.func_setting);                      // its boxes are marked by row too
        open(PID.OUWATCH);
        click(R.drawable.func_history);
        assertEquals(0, a.getListAdapter().getCount());

        SaveResult save = new SaveResult(a);
        // One blood-pressure record, one glucose record and one scale record are stored. The hub's
        // history must list all three, each with its own format.
        save.Data(new KpFromat(new byte[]{2, 24, 3, 10, 8, 30, (byte) 128, 82, 70}, 2));
        save.Data(new KgFormat(new byte[]{0, 24, 3, 11, 19, 5, 1, 110, 0}));
        scale("2024-03-10 07:00", 700, 0, 0, 0, 0);
        ProductRef.setScreenType(SCREEN_TYPE.MAIN);
        frame();
        click(R.drawable.func_history);
        ListAdapter list = a.getListAdapter();
        assertEquals(3, list.getCount());
        assertEquals("110 mg/dL", text(0, R.id.textViewSys));
        assertEquals("KG", text(0, R.id.textViewDia));
        assertEquals("128/82 mmHg 70 bpm", text(1, R.id.textViewSys));
        assertEquals("70.0 kg", text(2, R.id.textViewSys));

        // Opening a blood-pressure row switches the hub's current product to KP and loads its
        // systolic value. A full frame is then drawn on a real canvas, so the result page has to
        // render.
        tap(1);                                              // opens on the blood-pressure result
        assertEquals(KwRef.PRODUCT.KP, KwRef.getCurProduct());
        assertEquals(128, ProductRef.Systolic);
        Host.frame(a, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

        ProductRef.setScreenType(SCREEN_TYPE.HISTORY_DAY);
        frame();
        // The day view's pager must hold exactly two pages for these records.
        assertEquals(2, EvvaVikActivity.historyVp.getAdapter().getCount());

        ProductRef.setScreenType(SCREEN_TYPE.MAIN);
        frame();
        click(R.drawable.func_trend);
        // The group two levels above a chart holds one child per product, three here. Clicking the
        // second child of the first product's container hides the others.
        ViewGroup charts = (ViewGroup) Host.find(a.findViewById(R.id.frameLayout), "ChartView").getParent().getParent();
        assertEquals(3, charts.getChildCount());
        ((ViewGroup) charts.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(View.GONE, charts.getChildAt(1).getVisibility());
        // The first back leaves the single trend for TREND_LINE and shows the hidden chart again.
        // Only the second back reaches MAIN.
        a.backFunction();                                    // back to the multi-trend first
        assertEquals(SCREEN_TYPE.TREND_LINE.ordinal(), ProductRef.screen_type);
        assertEquals(View.VISIBLE, charts.getChildAt(1).getVisibility());
        a.backFunction();
        assertEquals(SCREEN_TYPE.MAIN.ordinal(), ProductRef.screen_type);

        frame();
        click(R.drawable.func_history);
        click(R.drawable.func_delete);
        // Row 1 is the blood-pressure record. Deleting it empties user 0's KP table, while the
        // glucose table keeps its one record.
        tap(1);
        click(R.drawable.func_ok);
        assertEquals(2, a.getListAdapter().getCount());
        assertEquals(0, KwHistory.readRecords(a, "result_data_db_0", false).size());
        assertEquals(1, KwHistory.readRecords(a, "kg_result_data_db_0", false).size());

        ProductRef.setScreenType(SCREEN_TYPE.MAIN);
        frame();
        click(R.drawable.func_setting);
        // Row 2 turns on clearing the watch's memory, stored under "clear_mem" plus the hub's
        // ordinal. Row 0 opens the product picker.
        tap(2);                                              // clear the watch's memory after a read
        assertTrue(SharedPrefsUtil.getValue(a, "clear_mem" + PID.OUWATCH.ordinal(), false));
        tap(0);
        assertEquals(SCREEN_TYPE.PRODUCT_SELECTOR.ordinal(), ProductRef.screen_type);
        ListView products = a.getListView();
        // A click at KG's ordinal position, with no view, unticks KG. History then lists only the
        // remaining scale record.
        products.performItemClick(null, KwRef.PRODUCT.KG.ordinal(), 0);   // untick KG
        assertFalse(KwRef.getSelectedProduct().contains("KG"));
        ProductRef.setScreenType(SCREEN_TYPE.HISTORY);
        frame();
        assertEquals(1, a.getListAdapter().getCount());
    }

    @Test
    public void keyLockListsKnownKeysAndPicksTheNextCommand() {
        ContentValues key = new ContentValues();
        key.put("ksySN", "K0042");
        // The key row is written straight into the lock database's resultdata table. The helper is
        // closed before the screens read it.
        DBConnection4Lock keys = new DBConnection4Lock(a, "result_data_db_key");
        keys.getWritableDatabase().insert("resultdata", null, key);
        keys.close();
        // a key read: KL selected, its page shown
        ProductRef.select_type = PID.KL.ordinal();
        ProductRef.setScreenType(SCREEN_TYPE.SET_ACPC);
        frame();
        Button open = (Button) Host.find(a.findViewById(R.id.frameLayout), "Button");
        assertEquals("OPEN", open.getText().toString());
        // pre_cmd2Lock is set to CLOSE so the check below shows that a press of OPEN sets cmd2Lock
        // to OPEN and resets pre_cmd2Lock to 0.
        ProductRef.pre_cmd2Lock = LOCK_CMDSET.CLOSE.ordinal();
        open.performClick();
        assertEquals(LOCK_CMDSET.OPEN.ordinal(), ProductRef.cmd2Lock);
        assertEquals(0, ProductRef.pre_cmd2Lock);

        ProductRef.setScreenType(SCREEN_TYPE.MAIN);
        frame();
        click(R.drawable.func_history);
        assertEquals(1, a.getListAdapter().getCount());
        assertEquals("K0042", text(0, R.id.textViewSys));
    }
}
