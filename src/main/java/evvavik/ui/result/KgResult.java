package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.kg.KgRef;

/**
 * A glucose reading: Systolic (mg/dL ×10, as stored) in the KGUNIT unit and the meal mark in
 * Pulse (the record's heartrate), with its date and time.
 */
public class KgResult extends ResultPage {

    public KgResult(ListActivity context) {
        super(context);
    }

    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength) {
        scalePositions(orientation, scaleX, scaleY);
    }

    @Override
    public void paintInit(Typeface font) {
        valuePaints(font);
    }

    @Override
    public void doDraw(Canvas canvas, boolean isPortrait) {
        drawValue(canvas, R.drawable.main_kg, ProductRef.Systolic > 0 ? KgRef.text(ProductRef.Systolic) : "---", KgRef.unit());
        canvas.drawText(KgRef.acpc(ProductRef.Pulse), resultBg2[0] - resutlSmTextSize, resutlSmPOS[1], labelPaint);
    }
}
