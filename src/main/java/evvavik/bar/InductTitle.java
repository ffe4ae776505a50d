package evvavik.bar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;

/** The title line above the product picker. */
public class InductTitle {
    /** Text centre {x, baseline y} in the 480x800 / 800x480 reference space. */
    private static final int[][] POS = {{240, 100}, {400, 70}};
    private static int x, y;
    private static float textSize;
    private static Paint paint;

    public static void POSInit(int orient, float scaleX, float scaleY) {
        x = (int) (POS[orient][0] * scaleX);
        y = (int) (POS[orient][1] * scaleY);
        textSize = 30 * Math.min(scaleX, scaleY);
    }

    public static void paintInit(Typeface tf) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(tf);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(textSize);
        paint = p;
    }

    public static void doDraw(EvvaVikActivity activity, Canvas g) {
        if (paint != null) {
            g.drawText(activity.getString(R.string.induct_title), x, y, paint);
        }
    }
}
