package evvavik.ui.measure;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evvavik.dev.R;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

/**
 * The scale's (KB) MEASURE screen and its live RESULT screen (the activity draws both through this
 * page): the weight (ProductRef.Weight, tenths of a kg) in the unit shown and the BMI. On MEASURE a
 * button sends the user's profile to the scale (ProductRef.vscaleStatus 1, taken by the scale's
 * read loop), so that it works out the body values.
 */
public class KbMeasure extends MeasurePage {

    public KbMeasure(ListActivity context) {
        super(context);
    }

    @Override
    public Rect startStopBtnRccts() {
        return startStopRect;
    }

    @Override
    public void doDraw(EvvaVikActivity activity, Canvas canvas) {
        if (canvas == null)
            return;
        String weight = ProductRef.Weight > 0 ? String.format("%.1f %s", ProductRef.getWeight(ProductRef.Weight) / 10,
                ProductRef.WeiUnit[ProductRef.iWeiUnitShow]) : "--.-";
        String bmi = ProductRef.Bmi > 0 ? String.format("BMI %.1f", ProductRef.Bmi / 10.0) : "";
        if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
            drawLines(canvas, weight, bmi);
        } else {
            drawLines(canvas, weight, ProductRef.Weight > 0 ? bmi : context.getString(R.string.kb_step_on));
            drawButton(canvas, context.getString(R.string.kb_set_user));
        }
    }

    /** The activity passes the lifted finger on MEASURE. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!startStopRect.contains((int) event.getX(), (int) event.getY()))
            return false;
        ProductRef.vscaleStatus = 1;
        return true;
    }
}
