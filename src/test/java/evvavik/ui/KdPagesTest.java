/*
 * Runs the thermometer screens in Robolectric: a fresh activity per scenario, a product icon
 * picked with a touch on the picker, and readings stored through SaveResult. Helpers click
 * function-bar icons and tap list rows, and settle() frames until the requested screen is built.
 * Tests check row text, text captured from drawing, database columns and preferences. AsyncTasks
 * run inline, so each list is loaded by the time settle returns. Static state a test changes, such
 * as KdRfcType or isAdvanced, is put back at its end.
 */
package evvavik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KdFormat;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.ui.camera.ShowSaliva;
import evvavik.ui.result.AvgResult;
import evvavik.ui.result.KdBbtResult;
import evvavik.ui.trend.TrendPage;

/** The thermometer (KD) screens, from the product picker through the function bar, on records SaveResult stores. */
@RunWith(RobolectricTestRunner.class)
public class KdPagesTest {

    /** Picker icons: BBT, CBT, DTT. */
    private static final int BBT = 1, CBT = 2, DTT = 3;

    /** A canvas that keeps the text drawn on it. */
    static class TextCanvas extends Canvas {
        /**
         * Each string passed to the four-argument drawText is kept trimmed, in drawing order.
         * Other drawText overloads are not recorded.
         */
        final List<String> texts = new ArrayList<String>();

        TextCanvas() {
            // The bitmap is 480 by 800, the same size the activities are started at.
            super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text.trim());
            super.drawText(text, x, y, paint);
        }
    }

    /** Starts, picks a KD icon in a measuring mode and stores readings (hundredths °C) of March 10+i. */
    private EvvaVikActivity open(int icon, KdRef.MODE mode, int... centi) {
        EvvaVikActivity a = Host.start(480, 800);
        // the activity loads each screen's list in an AsyncTask: run it in step with the frames
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both mode fields are set before the icon is touched, so the picked product opens in that
        // measuring mode.
        APP.selsectModeForKD = KdRef.SelectMode = mode.ordinal();
        Rect r = Evvavik.buttomRccts[icon];
        Host.touch(a, r.centerX(), r.centerY());
        settle(a);
        for (int i = 0; i < centi.length; i++)
            new SaveResult(a).Data(new KdFormat(new byte[]{2, 24, 3, (byte) (10 + i), 8, 0, 1,
                    (byte) centi[i], (byte) (centi[i] >> 8)}, true));
        return a;
    }

    private static void click(EvvaVikActivity a, int button) {
        a.findViewById(button).performClick();
        settle(a);
    }

    /** Frames until the activity has built the screen asked for. */
    private static void settle(EvvaVikActivity a) {
        // Frames at least once and at most ten times. It stops early once pre_screen_type has
        // caught up with screen_type and no refresh is pending.
        for (int i = 0; i < 10 && (i == 0 || ProductRef.pre_screen_type != ProductRef.screen_type || ProductRef.refashScreen); i++)
            Host.frame(a, null);
        // A screen that never finishes building fails here rather than in a later, less clear
        // assertion.
        assertEquals(ProductRef.screen_type, ProductRef.pre_screen_type);
    }

    private static TextCanvas draw(EvvaVikActivity a) {
        TextCanvas c = new TextCanvas();
        Host.frame(a, c);
        return c;
    }

    private static View row(EvvaVikActivity a, int position) {
        ListView l = a.getListView();
        return a.getListAdapter().getView(position, null, l);
    }

    private static void tap(EvvaVikActivity a, int position) {
        a.getListView().performItemClick(row(a, position), position, position);
        settle(a);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private static int ipd(EvvaVikActivity a, String db, int id) {
        // Reads the ipd flags column of one resultdata row by its id.
        Cursor c = new DBConnection(a, db).getReadableDatabase().rawQuery("select ipd from resultdata where id=?", new String[]{"" + id});
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }

    @Test
    public void bbtHistoryOpensRecordAndMarkAfterArrowLandsOnShownRecord() {
        EvvaVikActivity a = open(BBT, KdRef.MODE.BASAL, 3652, 3670, 3690);
        // the newest reading has a saliva photo rated Transition
        new DBConnection(a, KdRef.getDatabaseName() + ProductRef.userId).getWritableDatabase().execSQL(
                "update resultdata set ipd=1, uid=?, heartrate=? where id=(select max(id) from resultdata)",
                new Object[]{"p1", ShowSaliva.CIRCLE.Transition.ordinal()});
        ProductRef.isAdvanced = true;
        click(a, R.drawable.func_history);
        assertEquals(3, a.getListAdapter().getCount());
        View circled = row(a, 0);
        assertEquals("36.90", text(circled, R.id.textViewSys));
        assertEquals(View.VISIBLE, circled.findViewById(R.id.imageViewCircle).getVisibility());
        // Row 0 is passed in as the recycled view for row 1, which has no photo. The binding must
        // hide the circle again, not keep row 0's.
        View reused = a.getListAdapter().getView(1, circled, a.getListView());   // a row without a photo
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.imageViewCircle).getVisibility());
        assertEquals("36.52", text(row(a, 2), R.id.textViewSys));

        tap(a, 0);
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        assertTrue(draw(a).texts.contains("36.90"));
        int newest = ((DataBank) a.getListAdapter().getItem(0)).getId();
        int middle = ((DataBank) a.getListAdapter().getItem(1)).getId();

        // A touch on the centre of the left arrow's area moves the result from the newest reading,
        // 36.90, to the previous one, 36.70.
        int[] left = KdBbtResult.ArrowTouchLeft;
        Host.touch(a, (left[0] + left[2]) / 2, (left[1] + left[3]) / 2);
        assertTrue(draw(a).texts.contains("36.70"));
        Rect menses = new KdBbtResult(a).Btn2Rccts();
        Host.touch(a, menses.centerX(), menses.centerY());
        String db = KdRef.getDatabaseName() + ProductRef.userId;
        // The menses flag, bit 0x08 of ipd, must be set on the record shown after the arrow and
        // not on the one the page opened with.
        assertEquals(0x08, ipd(a, db, middle) & 0x08);
        assertEquals(0, ipd(a, db, newest) & 0x08);
        ProductRef.isAdvanced = false;
    }

    @Test
    public void filterNarrowsByDateAndMailsReadingsAsListed() {
        for (int icon : new int[]{BBT, CBT}) {
            EvvaVikActivity a = open(icon, KdRef.MODE.ORAL, 3652, 3670, 3690);
            click(a, R.drawable.func_history);
            // In oral mode, BBT and CBT both list one decimal; only CBT adds the unit.
            assertEquals("36.9" + (icon == CBT ? " \u2103" : ""), text(row(a, 0), R.id.textViewSys));
            // Calendar months count from zero, so 2 is March. The filter keeps only March 11, the
            // middle reading 3670, stored as 367.
            ProductRef.startCalendar.set(2024, 2, 11);
            ProductRef.endCalendar.set(2024, 2, 11);
            click(a, R.drawable.func_filter);
            click(a, R.drawable.func_ok);
            assertEquals(SCREEN_TYPE.FILTER_HISTORY.ordinal(), ProductRef.pre_screen_type);
            assertEquals(1, a.getListAdapter().getCount());
            assertEquals(367, ((DataBank) a.getListAdapter().getItem(0)).getSystonic());
            assertTrue(ProductRef.email_message, ProductRef.email_message.contains("36.7"));
            // The mail text must carry the reading as 36.7, not 367 divided one step too far.
            assertFalse(ProductRef.email_message, ProductRef.email_message.contains("3.67"));
        }
    }

    @Test
    public void deleteRemovesCheckedRecordsAndKeepsOthers() {
        EvvaVikActivity a = open(CBT, KdRef.MODE.ORAL, 3652, 3670, 3690);
        click(a, R.drawable.func_history);
        click(a, R.drawable.func_delete);
        assertEquals(3, a.getListAdapter().getCount());
        // Ticking row 1 deletes the middle reading. The remaining rows show 3690 and 3652 as
        // "36.9" and "36.5".
        tap(a, 1);
        click(a, R.drawable.func_ok);
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.pre_screen_type);
        assertEquals(2, a.getListAdapter().getCount());
        assertEquals("36.9 \u2103", text(row(a, 0), R.id.textViewSys));
        assertEquals("36.5 \u2103", text(row(a, 1), R.id.textViewSys));
    }

    @Test
    public void trendAndMeasureDrawTheReadings() {
        EvvaVikActivity a = open(DTT, KdRef.MODE.ORAL, 3652, 3900);
        click(a, R.drawable.func_trend);
        View chart = Host.find(a.getWindow().getDecorView(), "ChartView");
        TextCanvas c = new TextCanvas();
        // The chart is laid out at 400 by 300 before drawing, so its axes have room for labels.
        // Both values and the first date must appear.
        chart.layout(0, 0, 400, 300);
        chart.draw(c);
        assertTrue(c.texts.toString(), c.texts.contains("39.0") && c.texts.contains("36.5") && c.texts.contains("2024-03-10"));

        click(a, R.drawable.func_history);
        tap(a, 0);                                            // a record on the result screen
        click(a, R.drawable.func_measure);
        List<String> texts = draw(a).texts;
        // Measuring after opening a record must show the empty placeholder, not the opened
        // record's time.
        assertTrue(texts.toString(), texts.contains("--.- \u2103") && !texts.contains("2024-03-11 08:00"));
    }

    @Test
    public void cbtTrendTypeIconStepsTheSensorType() {
        EvvaVikActivity a = open(CBT, KdRef.MODE.ORAL, 3652, 3670);
        click(a, R.drawable.func_trend);
        int before = ProductRef.KdRfcType;
        typeIcon(a).performClick();
        settle(a);
        // One click on the type icon moves the sensor type to another positive value and saves it
        // under "kd_rfc_type". The trend is rebuilt, so the new icon must have a listener again.
        assertTrue(ProductRef.KdRfcType != before && ProductRef.KdRfcType > 0);
        assertEquals(ProductRef.KdRfcType, SharedPrefsUtil.getValue(a, "kd_rfc_type", -1));
        assertTrue(typeIcon(a).hasOnClickListeners());        // the trend was built again with it
        // Put back to -1, the value the other tests also set it back to, so later opens are not
        // affected.
        ProductRef.KdRfcType = -1;
    }

    /** The view at the trend's type place (TrendPage.typePOS). */
    private static View typeIcon(EvvaVikActivity a) {
        ViewGroup frame = a.findViewById(R.id.frameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) frame.getChildAt(i).getLayoutParams();
            // The icon is matched by its absolute x, y and width. Its height and class are not
            // checked.
            if (p.x == TrendPage.typePOS[0] && p.y == TrendPage.typePOS[1] && p.width == TrendPage.typePOS[2])
                return frame.getChildAt(i);
        }
        return null;
    }

    @Test
    public void saveCopiesTheRecordAndSettingsChangeUnitAndMode() {
        EvvaVikActivity a = open(DTT, KdRef.MODE.ORAL, 3652);
        click(a, R.drawable.func_history);
        tap(a, 0);
        click(a, R.drawable.func_save);
        // Row 1 of the user picker copies the record into the database whose name ends with user
        // 1.
        tap(a, 1);
        click(a, R.drawable.func_ok);
        Cursor c = new DBConnection(a, KdRef.getDatabaseName() + 1).getReadableDatabase().query("resultdata", null, null, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();

        click(a, R.drawable.func_home);
        click(a, R.drawable.func_setting);
        assertEquals(4, a.getListAdapter().getCount());
        // Row 2 switches to Fahrenheit and row 3 switches the mode to basal. Both are stored as
        // preferences.
        tap(a, 2);      // scale
        tap(a, 3);      // mode
        assertFalse(SharedPrefsUtil.getValue(a, "kdunit", true));
        assertEquals(KdRef.MODE.BASAL.ordinal(), SharedPrefsUtil.getValue(a, "kd_type", 0));
        click(a, R.drawable.func_history);
        assertEquals(KdRef.MODE.BASAL.ordinal(), KdRef.SelectMode);
        new SaveResult(a).Data(new KdFormat(new byte[]{2, 24, 4, 1, 8, 0, 1, 0x44, 0x0E}, true)); // 36.52 °C
        // refashScreen makes settle rebuild the list, so the new reading is shown. 36.52 °C × 9/5
        // + 32 = 97.736, listed with two decimals in basal mode as "97.74".
        ProductRef.refashScreen = true;
        settle(a);
        assertEquals("97.74 \u2109", text(row(a, 0), R.id.textViewSys));
    }

    @Test
    public void emptyHistoryAndBathAndAmbientBranches() {
        EvvaVikActivity a = open(DTT, KdRef.MODE.ORAL);
        click(a, R.drawable.func_history);
        assertEquals(0, a.getListAdapter().getCount());

        ProductRef.KdRfcType = KdRef.MODE.LIQUID.ordinal();
        a = open(CBT, KdRef.MODE.ORAL, 4000, 4500);
        // In LIQUID mode, the newest row shows its day's lowest and highest readings and then the
        // reading itself. This added 39.12 shares its day with the 45.00 reading.
        new SaveResult(a).Data(new KdFormat(new byte[]{2, 24, 3, 11, 9, 0, 1, (byte) 0x48, 0x0F}, true)); // 39.12
        click(a, R.drawable.func_history);
        View newest = row(a, 0);
        assertEquals("39.1 \u2103", text(newest, R.id.textViewSys));    // day low
        assertEquals("45.0 \u2103", text(newest, R.id.textViewDia));    // day high
        assertEquals("39.1 \u2103", text(newest, R.id.textViewPulse));  // the reading
        ProductRef.KdRfcType = -1;

        a = open(DTT, KdRef.MODE.AMBIENT, 2000, 2400);
        click(a, R.drawable.func_history);
        tap(a, 0);
        // In ambient mode, a history record opens on the averaging result page.
        assertEquals(SCREEN_TYPE.RESULT_AVG.ordinal(), ProductRef.pre_screen_type);
        ProductRef.kd_Avg_mode = 0;
        List<String> texts = draw(a).texts;
        assertTrue(texts.toString(), texts.contains("24.0 \u2103"));
        AvgResult page = new AvgResult(a);
        // The page is built only to read the average button's area. After the touch, the average
        // of 20.00 and 24.00 is shown as 22.0.
        page.POSInit(0, 1, 1, 0);
        Rect avg = page.avgBtnRccts();
        Host.touch(a, avg.centerX(), avg.centerY());
        assertTrue(draw(a).texts.contains("22.0 \u2103"));
    }

    @Test
    public void settingsRowsOfBbtCbtAndBath() {
        EvvaVikActivity a = open(BBT, KdRef.MODE.BASAL);
        click(a, R.drawable.func_setting);
        // Row 5 is passed in as the recycled view for row 4. The reminder row must show its time
        // field again.
        View reminder = a.getListAdapter().getView(4, row(a, 5), a.getListView());   // a CLOCK row reused
        assertEquals(View.VISIBLE, reminder.findViewById(R.id.TextViewAlarmTime).getVisibility());
        ProductRef.isAdvanced = true;
        CheckBox box = reminder.findViewById(4);                                    // the box takes its row as id
        boolean was = box.isChecked();
        box.performClick();
        // Binding the same row again must keep the box's new state, so the click's state is held
        // outside the view.
        a.getListAdapter().getView(4, reminder, a.getListView());                  // bound again, as on a scroll
        assertEquals(!was, box.isChecked());
        ProductRef.isAdvanced = false;

        ProductRef.KdRfcType = KdRef.MODE.AXILLARY.ordinal();
        a = open(CBT, KdRef.MODE.ORAL);
        SharedPrefsUtil.putValue(a, "kdunit", false);
        SharedPrefsUtil.putValue(a, "reminder_temperature_f", 1500);
        click(a, R.drawable.func_setting);
        assertEquals("111.0 \u2109", text(row(a, 3), R.id.TextViewAlarmTime));   // oral: 89.6-111.0 °F as 32.0-43.9 °C

        ProductRef.KdRfcType = KdRef.MODE.LIQUID.ordinal();
        a = open(CBT, KdRef.MODE.ORAL);
        click(a, R.drawable.func_setting);
        // The LIQUID sensor type lists three settings. Row 2 opens an inner settings screen of
        // seven rows, whose last two are the serving and disinfect times.
        assertEquals(3, a.getListAdapter().getCount());
        tap(a, 2);
        assertEquals(SCREEN_TYPE.INIT_SETTING_INSIDE.ordinal(), ProductRef.pre_screen_type);
        assertEquals(7, a.getListAdapter().getCount());
        assertEquals("NEXT SERVING :", text(row(a, 5), R.id.textViewData));
        assertEquals("DISINFECT :", text(row(a, 6), R.id.textViewData));
        ProductRef.KdRfcType = -1;
    }
}
