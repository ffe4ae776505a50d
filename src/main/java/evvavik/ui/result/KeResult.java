package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import evvavik.com.mainpage.ProductRef;
import evvavik.ke.KeRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * A KE temperature: tenths of °C in Systolic, of °F in Diastolic, in the keunit scale, with the
 * type icon (KeRef) and its date and time.
 */
public class KeResult extends ResultPage {

    private final Paint paintLCD = new Paint(Paint.ANTI_ALIAS_FLAG), paintText = new Paint(Paint.ANTI_ALIAS_FLAG),
            paintBG = new Paint(), paintIcon = new Paint();

    public KeResult(ListActivity context) {
        super(context);
    }

    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength) {
        scalePositions(orientation, scaleX, scaleY);
    }

    @Override
    public void paintInit(Typeface font) {
        paintLCD.setColor(Color.argb(0xff, 0x68, 0x4d, 0x00));
        paintLCD.setTypeface(font);
        paintLCD.setTextAlign(Paint.Align.CENTER);
        paintLCD.setTextSize(resutlTextSize * 0.7f);
        paintText.setColor(Color.BLACK);
        paintText.setTextAlign(Paint.Align.RIGHT);
        paintText.setTextSize(resutlSmTextSize);
        paintBG.setColor(Color.argb(255, 202, 227, 185));
    }

    @Override
    public void doDraw(Canvas canvas, boolean isPortrait) {
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG);
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KeRef.itemResid[KeRef.SelectMode], heartPOS[2], heartPOS[3]),
                heartPOS[0], heartPOS[1], paintIcon);
        String value = ProductRef.Systolic <= 0 ? "--.-" : ProductRef.Scale ? String.format("%.1f", ProductRef.Systolic / 10.0)
                : String.format("%.1f", ProductRef.Diastolic / 10.0);
        canvas.drawText(value, (resultBg1[0] + resultBg2[0]) / 2, resutlSmPOS[1] - resutlSmTextSize * 2, paintLCD);
        canvas.drawText(ProductRef.Scale ? "\u2103" : "\u2109", resutlUnitPOS[0], resutlUnitPOS[1], paintText);
        if (ProductRef.resultDate != null && ProductRef.resultTime != null) {
            canvas.drawText(ProductRef.resultDate, resultBg2[0], datePOS[1], paintText);
            canvas.drawText(ProductRef.resultTime, resultBg2[0], timePOS[1], paintText);
        }
    }
}
