/*
 * Adds up the thermometer history once in POSInit into three running sums, one for each period,
 * and doDraw then shows the one picked by kd_Avg_mode. Each reading counts in every period that
 * reaches back to its date, so the day sums are also part of the week and month sums. The button
 * rectangle is handed to the activity through avgBtnRccts.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DataBank;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KdHistory;

/**
 * Thermometer average screen (RESULT_AVG): the average of the current product's readings over
 * the day, 7 days or 30 days (ProductRef.kd_Avg_mode 0, 1, 2; the button under it steps the
 * period) that end on the date of the reading shown (ProductRef.resultDate).
 */
public class AvgResult extends ResultPage {

    private static final int[] DAYS = {1, 7, 30};
    private static final int[] LABELS = {R.string.kd_avg_day, R.string.kd_avg_week, R.string.kd_avg_month};

    /** Per period: the sum of °C, of °F, and the number of readings. */
    private final int[][] sums = new int[3][3];
    private final Rect avgBtn = new Rect();
    private final Paint paintBtn = new Paint();

    public AvgResult(ListActivity context) {
        super(context);
    }

    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength) {
        scalePositions(orientation, scaleX, scaleY);
        // The button spans the result box's width along its bottom, with a height of twice the
        // small text size.
        avgBtn.set(resultBg1[0], resultBg2[1] - resutlSmTextSize * 2, resultBg2[0], resultBg2[1]);
        SimpleDateFormat f = new SimpleDateFormat(ProductRef.DATE_FORMAT);
        // One day in milliseconds, used to turn time differences into whole days.
        long day = 24 * 3600 * 1000L;
        // With no result date the period ends today; if the text doesn't parse, end falls back to
        // 0.
        Date shown = f.parse(ProductRef.resultDate != null ? ProductRef.resultDate : f.format(new Date()), new ParsePosition(0));
        long end = shown != null ? shown.getTime() : 0;
        for (DataBank bank : HistoryPage.readRecords(context, HistoryPage.dbName(), false)) {
            Date d = f.parse(bank.getDate(), new ParsePosition(0));
            // back is the number of whole days from the reading to end, and -1 marks an unparsable
            // date. A reading 3 days before end gives back 3, so it counts toward the 7- and
            // 30-day sums but not the day sum.
            long back = d == null ? -1 : (end - d.getTime()) / day;
            for (int p = 0; p < DAYS.length; p++) {
                if (back >= 0 && back < DAYS[p]) {
                    sums[p][0] += bank.getSystonic();
                    sums[p][1] += bank.getDiastonic();
                    sums[p][2]++;
                }
            }
        }
    }

    @Override
    public void paintInit(Typeface font) {
        valuePaints(font);
        valuePaint.setTextSize(resutlTextSize * 0.5f);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        paintBtn.setColor(Color.argb(0xff, 176, 216, 153));
    }

    @Override
    public void doDraw(Canvas canvas, boolean isPortrait) {
        // The modulo maps any non-negative mode to a period; for example, mode 4 shows the 7-day
        // sums.
        int[] s = sums[ProductRef.kd_Avg_mode % DAYS.length];
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], boxPaint);
        canvas.drawRect(avgBtn, paintBtn);
        float x = avgBtn.exactCenterX();
        canvas.drawText(context.getString(LABELS[ProductRef.kd_Avg_mode % DAYS.length]), x,
                avgBtn.exactCenterY() + resutlSmTextSize / 3f, labelPaint);
        // The average is the rounded mean of the sums; for example, 1095 over 3 readings gives
        // 365. With no readings, a placeholder is shown in the current unit.
        String avg = s[2] == 0 ? "--.- " + KdHistory.unit()
                : KdHistory.text(Math.round(s[0] / (float) s[2]), Math.round(s[1] / (float) s[2]));
        canvas.drawText(avg, x, mainMeasurePOS[1] + mainMeasurePOS[3] / 2f, valuePaint);
        // The count line sits just above the button so that the number of readings behind the
        // average is visible.
        canvas.drawText(context.getString(R.string.kd_avg_count, s[2]), x, avgBtn.top - resutlSmTextSize, labelPaint);
        if (ProductRef.resultDate != null)
            canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], labelPaint);
    }

    @Override
    public Rect avgBtnRccts() {
        return avgBtn;
    }
}
