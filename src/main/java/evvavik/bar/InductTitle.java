/*
 * Draws the picker header from static state: POSInit scales the reference positions and text size
 * to the screen, paintInit builds the paints with that size, and doDraw writes the clock line
 * above the title. POSInit must run before paintInit, because paintInit copies textSize into both
 * paints.
 */
package evvavik.bar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import java.util.Date;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

/** The picker's header, which has no title bar: the clock and date, then the title line. */
public class InductTitle {
    /** Text centre {x, baseline y} in the 480x800 / 800x480 reference space. */
    private static final int[][] POS = {{240, 100}, {400, 90}};
    private static int x, y, clockY;
    private static float textSize;
    private static Paint paint, clockPaint;

    public static void POSInit(int orient, float scaleX, float scaleY) {
        // orient indexes POS, with 0 for portrait and 1 for landscape; in portrait with scaleX
        // 1.5, x is 360.
        x = (int) (POS[orient][0] * scaleX);
        y = (int) (POS[orient][1] * scaleY);
        textSize = 30 * Math.min(scaleX, scaleY);
        // The clock sits two title heights higher; with textSize 30, clockY is y minus 60.
        clockY = y - (int) (2 * textSize);
    }

    public static void paintInit(Typeface tf) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(tf);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(textSize);
        clockPaint = new Paint(p);
        clockPaint.setTextSize(textSize * 0.7f);
        paint = p;
    }

    public static void doDraw(EvvaVikActivity activity, Canvas g) {
        // Nothing is drawn until paintInit has run.
        if (paint != null) {
            Date now = new Date();
            g.drawText(ProductRef.myFmtTime.format(now) + "  " + ProductRef.myFmtDate.format(now), x, clockY, clockPaint);
            g.drawText(activity.getString(R.string.induct_title), x, y, paint);
        }
    }
}
