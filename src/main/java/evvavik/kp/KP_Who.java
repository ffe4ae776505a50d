package evvavik.kp;

import android.graphics.Canvas;
import android.graphics.Typeface;

import evvavik.com.mainpage.EvvaVikActivity;

/** WHO blood-pressure classification chart; draws nothing yet. */
public class KP_Who {

    public static void POSInit(int orientation, float scaleX, float scaleY, int width, int height) {
    }

    public static void paintInit(Typeface font) {
    }

    public static void initData(EvvaVikActivity activity) {
    }

    public static void doDraw(EvvaVikActivity activity, Canvas canvas) {
    }
}
