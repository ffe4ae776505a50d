/*
 * Keeps a static paint that stays null until paintInit runs.
 */
package evvavik.bar;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/** Paint of the main screen's auto-test message. */
public class AutoTestMsg {
    public static Paint paint;

    public static void paintInit(Typeface tf) {
        // The paint is configured in a local first, so the shared field only ever holds a finished
        // paint.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(tf);
        p.setColor(Color.YELLOW);
        paint = p;
    }
}
