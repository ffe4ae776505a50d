package evvavik.kp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DataBank;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KpHistory;

/**
 * WHO blood-pressure classification chart (TREND_WHO): diastolic across, systolic up, the six
 * levels that KpResult's WHO bar uses as nested zones (green to red), and a dot for each of the
 * current user's readings, the newest one larger.
 */
public class KP_Who {

    /** Upper bounds (mmHg) of levels 1 to 5, systolic and diastolic; level 6 is the rest. */
    private static final int[] SYS = {120, 130, 140, 160, 180}, DIA = {80, 85, 90, 100, 110};
    /** The axes' ranges in mmHg. */
    private static final int SYS_MIN = 80, SYS_MAX = 200, DIA_MIN = 40, DIA_MAX = 130;
    private static final int[] LEVEL_COLOR = {Color.rgb(0, 170, 0), Color.rgb(140, 210, 80),
            Color.rgb(250, 220, 0), Color.rgb(250, 150, 0), Color.rgb(235, 60, 40), Color.rgb(170, 0, 0)};
    private static final int DOT_COLOR = Color.BLUE;

    /** The list area, and the chart inside it with room for the scales. */
    private static final Rect area = new Rect(), chart = new Rect();
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Vector<DataBank> records = new Vector<DataBank>();

    public static void POSInit(int orientation, float scaleX, float scaleY, int width, int height) {
        int left = (int) (FrameRef.BackGroundWH[orientation][2][0] * scaleX);
        int top = (int) (FrameRef.BackGroundWH[orientation][2][1] * scaleY);
        area.set(left, top, left + width, top + height);
        int margin = Math.min(width, height) / 8;
        chart.set(area.left + margin, area.top + margin, area.right - margin / 2, area.bottom - margin);
    }

    public static void paintInit(Typeface font) {
        text.setTypeface(font);
        text.setColor(Color.BLACK);
        text.setTextSize(chart.top - area.top > 0 ? (chart.top - area.top) / 2.5f : 12);
    }

    /** Reads the current user's readings. */
    public static void initData(EvvaVikActivity activity) {
        records = HistoryPage.readRecords(activity, HistoryPage.dbName(), false);
    }

    public static void doDraw(EvvaVikActivity activity, Canvas canvas) {
        if (canvas == null)
            return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(area, paint);
        // The highest level fills the chart, each lower one the corner below its bounds.
        paint.setColor(LEVEL_COLOR[5]);
        canvas.drawRect(chart, paint);
        for (int level = 4; level >= 0; level--) {
            paint.setColor(LEVEL_COLOR[level]);
            canvas.drawRect(chart.left, y(SYS[level]), x(DIA[level]), chart.bottom, paint);
        }
        // Scales at the level bounds, in the unit of the screens.
        text.setTextAlign(Paint.Align.RIGHT);
        for (int s : SYS)
            canvas.drawText(KpHistory.pressure(s), chart.left - 4, y(s) + text.getTextSize() / 3, text);
        text.setTextAlign(Paint.Align.CENTER);
        for (int d : DIA)
            canvas.drawText(KpHistory.pressure(d), x(d), chart.bottom + text.getTextSize() * 1.2f, text);
        String unit = ProductRef.is_mmHg ? " (mmHg)" : " (kPa)";
        text.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(activity.getString(R.string.label_sys) + unit, area.left + 4, chart.top - text.getTextSize() / 2, text);
        text.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(activity.getString(R.string.label_dia) + unit, chart.right, area.bottom - 4, text);
        // The readings, newest (first) last so that it lies on top.
        paint.setColor(DOT_COLOR);
        float r = Math.max(3, chart.width() / 80f);
        for (int i = records.size() - 1; i >= 0; i--) {
            DataBank b = records.get(i);
            canvas.drawCircle(x(b.getDiastonic()), y(b.getSystonic()), i == 0 ? r * 2 : r, paint);
        }
    }

    /** Screen x of a diastolic pressure, kept inside the chart. */
    private static float x(int dia) {
        dia = Math.max(DIA_MIN, Math.min(DIA_MAX, dia));
        return chart.left + (dia - DIA_MIN) * chart.width() / (float) (DIA_MAX - DIA_MIN);
    }

    /** Screen y of a systolic pressure, kept inside the chart. */
    private static float y(int sys) {
        sys = Math.max(SYS_MIN, Math.min(SYS_MAX, sys));
        return chart.bottom - (sys - SYS_MIN) * chart.height() / (float) (SYS_MAX - SYS_MIN);
    }
}
