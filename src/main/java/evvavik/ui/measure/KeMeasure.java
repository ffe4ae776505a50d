/*
 * Draws the mode icon in a square at the top left of the list area, with the reading below it in
 * °C or °F.
 */
package evvavik.ui.measure;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Rect;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ke.KeRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/** The KE MEASURE screen: the type icon (KeRef) and the reading (GET_TEMPER) in the keunit scale. */
public class KeMeasure extends MeasurePage {

    private final Rect typeRect = new Rect();

    public KeMeasure(ListActivity context) {
        super(context);
    }

    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        super.POSInit(orientation, scaleX, scaleY, listLength, listHight);
        // For example, listHight 800 gives h = 100, a 100 by 100 square set 25 pixels in from the
        // area's left and top.
        int h = listHight / 8;
        typeRect.set(area.left + h / 4, area.top + h / 4, area.left + h / 4 + h, area.top + h / 4 + h);
    }

    @Override
    public void doDraw(EvvaVikActivity activity, Canvas canvas) {
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KeRef.itemResid[KeRef.SelectMode],
                typeRect.width(), typeRect.height()), typeRect.left, typeRect.top, paint);
        // With Scale set, Systolic is shown in tenths, so 365 reads "36.5"; otherwise Diastolic is
        // used.
        String value = !ProductRef.GET_TEMPER ? "--.-" : ProductRef.Scale ? String.format("%.1f", ProductRef.Systolic / 10.0)
                : String.format("%.1f", ProductRef.Diastolic / 10.0);
        // The unit sign follows the same Scale flag as the value.
        drawLines(canvas, value + (ProductRef.Scale ? " \u2103" : " \u2109"));
    }
}
