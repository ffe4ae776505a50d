package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.kg.KgRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * A glucose reading: Systolic (mg/dL ×10, as stored) in the KGUNIT unit and the meal mark in
 * Pulse (the record's heartrate), with its date and time.
 */
public class KgResult extends ResultPage {

    private final Paint paintLCD = new Paint(Paint.ANTI_ALIAS_FLAG), paintText = new Paint(Paint.ANTI_ALIAS_FLAG),
            paintBG = new Paint(), paintIcon = new Paint();

    public KgResult(ListActivity context) {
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
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.main_kg, heartPOS[2], heartPOS[3]),
                heartPOS[0], heartPOS[1], paintIcon);
        String value = ProductRef.Systolic > 0 ? KgRef.text(ProductRef.Systolic) : "---";
        canvas.drawText(value, (resultBg1[0] + resultBg2[0]) / 2, resutlSmPOS[1] - resutlSmTextSize * 2, paintLCD);
        canvas.drawText(KgRef.unit(), resutlUnitPOS[0], resutlUnitPOS[1], paintText);
        canvas.drawText(KgRef.acpc(ProductRef.Pulse), resultBg2[0] - resutlSmTextSize, resutlSmPOS[1], paintText);
        if (ProductRef.resultDate != null && ProductRef.resultTime != null) {
            canvas.drawText(ProductRef.resultDate, resultBg2[0], datePOS[1], paintText);
            canvas.drawText(ProductRef.resultTime, resultBg2[0], timePOS[1], paintText);
        }
    }
}
