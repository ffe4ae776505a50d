package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Typeface;

import evvavik.com.mainpage.ProductRef;
import evvavik.ke.KeRef;

/**
 * A KE temperature: tenths of °C in Systolic, of °F in Diastolic, in the keunit scale, with the
 * type icon (KeRef) and its date and time.
 */
public class KeResult extends ResultPage {

    public KeResult(ListActivity context) {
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
        String value = ProductRef.Systolic <= 0 ? "--.-" : ProductRef.Scale ? String.format("%.1f", ProductRef.Systolic / 10.0)
                : String.format("%.1f", ProductRef.Diastolic / 10.0);
        drawValue(canvas, KeRef.itemResid[KeRef.SelectMode], value, ProductRef.Scale ? "\u2103" : "\u2109");
    }
}
