/*
 * Drives the glucose, infrared-thermometer and KE screens of an activity that Robolectric starts,
 * using clicks, touches and frames, and then checks list rows, drawn texts, chart line colours,
 * stored preferences and database tables. Records enter in one of two ways: through SaveResult
 * with a byte record, as a device read stores them, or straight into a table through DBConnection.
 * Each action is followed by Host.frame so that the screen it opens is built before anything is
 * checked. setUp resets the static ProductRef settings and starts the one activity that every
 * helper shares.
 */
package evvavik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KiFormat;
import evvavik.ki.KiRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.history.HistoryPage;

/** Glucose (KG), infrared thermometer (KI) and KE screens, run from the activity's start. */
@RunWith(RobolectricTestRunner.class)
public class KgKiKePagesTest {

    /** A frame's canvas that keeps the text drawn and the colours of the lines drawn. */
    static class Frame extends Canvas {
        /**
         * Every string passed to drawText, in call order; super is not called, so nothing reaches
         * the bitmap.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * Paint colour of each drawLine call; the trend tests count the Color.RED entries here.
         */
        final List<Integer> lineColors = new ArrayList<>();

        Frame() {
            // The 480 × 800 bitmap matches the size Host.start gives the activity.
            super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            lineColors.add(paint.getColor());
        }
    }

    private EvvaVikActivity a;

    @Before
    public void setUp() {
        // the screens' data loading (an AsyncTask) runs in step with the frames
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The screens read these static fields, so each test starts with user 0, mg/dL, no reading
        // taken, and dates formatted as the rows expect, e.g. 2024-03-12 and 08:00.
        ProductRef.userId = 0;
        ProductRef.KGUNIT = true;
        ProductRef.GET_TEMPER = false;
        ProductRef.Blood_data = 0;
        ProductRef.DATE_FORMAT = "yyyy-MM-dd";
        ProductRef.TIME_FORMAT = "HH:mm";
        a = Host.start(480, 800);
    }

    /** The product as a device read selects it. */
    private void select(PID pid) {
        // true is passed as a device read passes it; switchPage then moves to that product's page
        // and the frame builds it.
        a.productSwitch(pid, true);
        Evvavik.switchPage();
        Host.frame(a, null);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        Host.frame(a, null);
    }

    /** Draws the current screen: the first frame builds it, the second draws. */
    private Frame draw() {
        // The building frame gets a throwaway Frame, so only texts from the second, drawing frame
        // are returned.
        Host.frame(a, new Frame());
        Frame f = new Frame();
        Host.frame(a, f);
        return f;
    }

    /** Column texts of a list row. */
    private String row(int position) {
        ListView list = a.getListView();
        View v = list.getAdapter().getView(position, null, list);
        StringBuilder s = new StringBuilder();
        // Hidden or absent columns are skipped, so a glucose row reads value|AC or PC|date|, a
        // thermometer row value|date| and a settings row name|value|.
        for (int id : new int[]{R.id.textViewSys, R.id.textViewDia, R.id.textViewPulse, R.id.textViewData, R.id.textViewDate}) {
            TextView t = v.findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE)
                s.append(t.getText()).append('|');
        }
        return s.toString();
    }

    private void tapRow(int position) {
        ListView list = a.getListView();
        // The position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.frame(a, null);
    }

    /** Rows of the record list on screen. */
    private int count() {
        // Only valid where the list uses HistoryPage.RecordAdapter; any other adapter fails the
        // cast.
        return ((HistoryPage.RecordAdapter) a.getListView().getAdapter()).getCount();
    }

    /** A glucose record (mg/dL, flag bit 0 = after meal) on 2024-03-day 08:00. */
    private void glucose(int day, int mgDl, int acpc) {
        // The cast keeps one byte of mgDl, so only 0 to 255 mg/dL can be stored through this
        // helper.
        assertTrue(new SaveResult(a).Data(new KgFormat(new byte[]{2, 24, 3, (byte) day, 8, 0, (byte) acpc, (byte) mgDl, 0})) > 0);
    }

    /** An infrared reading in hundredths of °C on 2024-03-day 08:00. */
    private void temperature(int day, int hundredthsC) {
        // The reading goes low byte first: 3650 (0x0E42) gives 0x42, then 0x0E.
        byte[] rec = {2, 24, 3, (byte) day, 8, 0, 0, (byte) hundredthsC, (byte) (hundredthsC >> 8)};
        assertTrue(new SaveResult(a).Data(new KiFormat(rec, 2)) > 0);
    }

    /** A touch area of the measure screen, as the activity keeps it from the page. */
    private Rect rect(String name) throws ReflectiveOperationException {
        // The name must match a private field of EvvaVikActivity, or getDeclaredField throws.
        Field f = EvvaVikActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Rect) f.get(a);
    }

    /** Draws a chart view of the screen; the colours of its lines. */
    private List<Integer> chartLines(String name) {
        View chart = Host.find(a.getWindow().getDecorView(), name);
        assertNotNull(name, chart);
        Frame f = new Frame();
        // Laying the view out at 480 × 500 gives it a size to draw into without waiting for the
        // window's layout pass.
        chart.layout(0, 0, 480, 500);
        chart.draw(f);
        return f.lineColors;
    }

    @Test
    public void glucoseHistoryOpensResultFiltersAndDeletes() {
        select(PID.KG);
        // Records are saved out of date order, but the list shows newest first: day 12 (95, PC),
        // day 11 (150, AC), day 10 (120, AC).
        glucose(10, 120, 0);
        glucose(12, 95, 1);
        glucose(11, 150, 0);
        click(R.drawable.func_history);
        assertEquals(3, count());
        assertEquals("95 mg/dL|PC|2024-03-12\n08:00|", row(0));
        assertEquals("150 mg/dL|AC|2024-03-11\n08:00|", row(1));

        // Opening a row leads to the result screen, which draws value, meal mark, unit and date as
        // separate texts.
        tapRow(0);
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        List<String> texts = draw().texts;
        assertTrue(texts.toString(), texts.contains("95") && texts.contains("PC") && texts.contains("mg/dL")
                && texts.contains("2024-03-12"));

        // The range is set on the shared calendars while the filter is open, and OK applies it; 11
        // to 11 March leaves only the 150 mg/dL reading.
        click(R.drawable.func_history);
        click(R.drawable.func_filter);
        ProductRef.startCalendar.set(2024, Calendar.MARCH, 11);
        ProductRef.endCalendar.set(2024, Calendar.MARCH, 11);
        Host.frame(a, null);
        click(R.drawable.func_ok);
        assertEquals(SCREEN_TYPE.FILTER_HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(1, count());
        assertTrue(row(0).startsWith("150 mg/dL"));

        // Delete mode lists all three records again; tapping rows 0 and 2 checks 95 and 120,
        // leaving 150, which the table holds as 1500, ten times the shown value.
        click(R.drawable.func_delete);
        assertEquals(3, count());
        tapRow(0);
        tapRow(2);
        click(R.drawable.func_ok);
        assertEquals(1, HistoryPage.readRecords(a, "kg_result_data_db_0", false).size());
        assertEquals(1500, HistoryPage.readRecords(a, "kg_result_data_db_0", false).get(0).getSystonic());
    }

    @Test
    public void glucoseSettingsStoreUnitCodeAndMealMark() {
        select(PID.KG);
        glucose(10, 120, 0);
        click(R.drawable.func_home);
        click(R.drawable.func_setting);
        // Tapping the unit row toggles mg/dL to mmol/L and stores false under kgunit.
        assertEquals("UNIT|mg/dL|", row(0));
        tapRow(0);
        assertFalse(SharedPrefsUtil.getValue(a, "kgunit", true));
        assertEquals("UNIT|mmol/L|", row(0));

        tapRow(1);
        assertEquals(SCREEN_TYPE.SET_CODE.ordinal(), ProductRef.screen_type);
        // One step down gives 99 and two steps up then give 2, so the code wraps at both ends of
        // its range.
        a.findViewById(R.id.kg_code_down).performClick();
        assertEquals(99, SharedPrefsUtil.getValue(a, "kg_code", 0));
        a.findViewById(R.id.kg_code_up).performClick();
        a.findViewById(R.id.kg_code_up).performClick();
        assertEquals("2", ((TextView) a.findViewById(R.id.kg_code_value)).getText().toString());

        click(R.drawable.func_setting);
        tapRow(2);
        assertEquals(SCREEN_TYPE.SET_ACPC.ordinal(), ProductRef.screen_type);
        a.findViewById(R.id.kg_pc).performClick();
        assertEquals(1, SharedPrefsUtil.getValue(a, "kg_acpc", 0));

        // The measure screen reads them back; the history shows mmol/L.
        ProductRef.ACPC = 0;
        click(R.drawable.func_measure);
        List<String> texts = draw().texts;
        assertTrue(texts.toString(), texts.contains("--- mmol/L") && texts.contains("CODE 2") && texts.contains("PC"));
        click(R.drawable.func_history);
        // The stored 120 mg/dL shows as 6.7 mmol/L (120 / 18 ≈ 6.67).
        assertTrue(row(0), row(0).startsWith("6.7 mmol/L|AC|"));
    }

    @Test
    public void glucoseTrendDrawsRecordsAndEmptyHistoryIsEmpty() {
        select(PID.KG);
        click(R.drawable.func_history);
        assertEquals(0, count());
        glucose(10, 120, 0);
        glucose(11, 130, 0);
        glucose(12, 90, 0);
        click(R.drawable.func_trend);
        // Three readings give two red lines, and the KE trend's four give three: one fewer than
        // the points.
        assertEquals(2, chartLines("ChartView").stream().filter(c -> c == Color.RED).count());
    }

    @Test
    public void thermometerMeasureModesAndSendButtons() throws ReflectiveOperationException {
        // Bottom-bar rectangle 4 selects the infrared thermometer, as the select_type check
        // confirms.
        Rect ki = Evvavik.buttomRccts[4];
        Host.touch(a, ki.centerX(), ki.centerY());
        Host.frame(a, null);
        assertEquals(PID.KI.ordinal(), ProductRef.select_type);
        KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
        click(R.drawable.func_measure);
        List<String> texts = draw().texts;
        assertTrue(texts.toString(), texts.contains("--.- \u2103") && texts.contains("FOREHEAD") && texts.contains("START"));

        // One touch on the mode area moves FOREHEAD to OBJECT and stores the new ordinal under
        // temper_view_mode.
        Rect mode = rect("modeRcct");
        Host.touch(a, mode.centerX(), mode.centerY());
        assertEquals(KiRef.MODE.OBJECT.ordinal(), SharedPrefsUtil.getValue(a, "temper_view_mode", -1));
        assertTrue(draw().texts.contains("OBJECT"));

        // A reading: the value in the scale, and the SMS / e-mail buttons send it.
        Rect sms = rect("smsRcct");
        while (shadowOf(a).getNextStartedActivity() != null) ;  // the start's permission request
        // With no reading taken, the SMS area starts nothing.
        Host.touch(a, sms.centerX(), sms.centerY());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Systolic holds tenths of °C, so 365 draws as 36.5 ℃; Diastolic 977 is the same reading
        // in tenths of °F (97.7).
        ProductRef.GET_TEMPER = true;
        ProductRef.Systolic = 365;
        ProductRef.Diastolic = 977;
        assertTrue(draw().texts.contains("36.5 \u2103"));
        Host.touch(a, sms.centerX(), sms.centerY());
        // Sending goes through a chooser whose wrapped intent carries the drawn reading at the end
        // of sms_body.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        assertTrue(((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("sms_body").endsWith("36.5 \u2103"));
        Rect email = rect("emailRcct");
        Host.touch(a, email.centerX(), email.centerY());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) shadowOf(a).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void thermometerHistoryInBothScalesSavesForAnotherUser() {
        Rect ki = Evvavik.buttomRccts[4];
        Host.touch(a, ki.centerX(), ki.centerY());
        Host.frame(a, null);
        temperature(10, 3650);
        temperature(11, 3720);
        click(R.drawable.func_setting);
        assertEquals("UNIT|\u2103|", row(0));
        click(R.drawable.func_history);
        // Newest first, to one decimal: 3720 hundredths shows as 37.2 ℃.
        assertEquals("37.2 \u2103|2024-03-11\n08:00|", row(0));

        click(R.drawable.func_home);
        click(R.drawable.func_setting);
        // Tapping the unit row switches to °F and stores false under ki_unit.
        tapRow(0);
        assertFalse(SharedPrefsUtil.getValue(a, "ki_unit", true));
        click(R.drawable.func_history);
        // The 10 March reading of 36.5 ℃ now shows as 97.7 ℉ (36.5 × 9 / 5 + 32).
        assertEquals("97.7 \u2109|2024-03-10\n08:00|", row(1));

        tapRow(1);
        assertTrue(draw().texts.contains("97.7"));
        // Save lists the users; row 2 picks user 2, whose table ki_result_data_db_2 receives the
        // record, and OK returns to the history.
        click(R.drawable.func_save);
        tapRow(2);
        click(R.drawable.func_ok);
        assertEquals(SCREEN_TYPE.HISTORY.ordinal(), ProductRef.screen_type);
        assertEquals(977, HistoryPage.readRecords(a, "ki_result_data_db_2", false).get(0).getDiastonic());
    }

    @Test
    public void keTrendDrawsThroughTheChartAndSettingsStore() {
        select(PID.KE);
        click(R.drawable.func_history);
        assertEquals(0, count());
        // Rows go straight into the KE table in tenths; day 13, for example, gives systonic 373
        // (37.3 ℃) and diastonic 994 (99.4 ℉).
        for (int day = 10; day < 14; day++) {
            ContentValues cv = new ContentValues();
            cv.put("mydatetime", "2024-03-" + day + " 08:00");
            cv.put("systonic", 360 + day);
            cv.put("diastonic", 968 + day * 2);
            DBConnection.saveDb(a, cv, SaveResult.dbName(PID.KE));
        }
        // Home, then history again, reloads the list so that rows written behind the screen
        // appear.
        click(R.drawable.func_home);
        click(R.drawable.func_history);
        assertEquals("37.3 \u2103|2024-03-13\n08:00|", row(0));
        assertEquals(0, HistoryPage.readRecords(a, "result_data_db_0", false).size());

        click(R.drawable.func_trend);
        assertEquals(3, chartLines("GraphicalView").stream().filter(c -> c == Color.RED).count());

        click(R.drawable.func_setting);
        // Row 0 toggles the unit (keunit false) and row 1 sets ke_type to 1; the history then
        // shows day 13's diastonic 994 as 99.4 ℉.
        tapRow(0);
        tapRow(1);
        assertFalse(SharedPrefsUtil.getValue(a, "keunit", true));
        assertEquals(1, SharedPrefsUtil.getValue(a, "ke_type", 0));
        click(R.drawable.func_history);
        assertTrue(row(0), row(0).startsWith("99.4 \u2109|"));
    }
}
