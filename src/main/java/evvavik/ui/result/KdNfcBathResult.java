package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Map;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.pub.DataBank;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KdHistory;
import evvavik.ui.history.KdNfcBathHistory;

/**
 * Bath thermometer result (KD NFC/CBT with the liquid sensor): the reading with the bath sensor's
 * icon, and the day's low and high as the bath history lists them.
 */
public class KdNfcBathResult extends ResultPage {

    /** The day's lowest and highest reading of the day shown; read again after resetPage. */
    private static DataBank[] lowHigh;

    public KdNfcBathResult(ListActivity context) {
        super(context);
    }

    /** Called by the activity when the screen changes: back to the first page... */
    public static void resetPage() {
        lowHigh = null;
    }

    /** ... and no button selected (the bath result has no buttons). */
    public static void resetBtnIndex() {
    }

    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength) {
        scalePositions(orientation, scaleX, scaleY);
    }

    @Override
    public void paintInit(Typeface font) {
        valuePaints(font);
        valuePaint.setTextSize(resutlTextSize * 0.5f);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void doDraw(Canvas canvas, boolean isPortrait) {
        if (lowHigh == null && ProductRef.resultDate != null) {
            Map<String, DataBank[]> days = KdNfcBathHistory.lowHigh(HistoryPage.readRecords(context, HistoryPage.dbName(), false));
            lowHigh = days.get(ProductRef.resultDate);
        }
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], boxPaint);
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getKdRfcTypeDrawableRes(false), heartPOS[2], heartPOS[3]),
                heartPOS[0], heartPOS[1], iconPaint);
        float x = (resultBg1[0] + resultBg2[0]) / 2f;
        canvas.drawText(ProductRef.Systolic > 0 ? KdHistory.text(ProductRef.Systolic, ProductRef.Diastolic) : "--.- " + KdHistory.unit(),
                x, mainMeasurePOS[1] + mainMeasurePOS[3] / 2f, valuePaint);
        if (lowHigh != null)
            canvas.drawText("Low " + KdHistory.text(lowHigh[0].getSystonic(), lowHigh[0].getDiastonic()) + "   High "
                    + KdHistory.text(lowHigh[1].getSystonic(), lowHigh[1].getDiastonic()), x, resutlSmPOS[1], labelPaint);
        if (ProductRef.resultDate != null && ProductRef.resultTime != null && (ProductRef.INFO & 0x80) == 0)
            canvas.drawText(ProductRef.resultDate + " " + ProductRef.resultTime, x, datePOS[1], labelPaint);
    }
}
