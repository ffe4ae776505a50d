package evvavik.pub;

import android.view.View;

/** The listeners that the current screen's function buttons get. */
public class FuncBtnHandler {
    public static View.OnClickListener onClick;
    public static View.OnTouchListener onTouch;

    public static void init(View.OnClickListener click, View.OnTouchListener touch) {
        onClick = click;
        onTouch = touch;
    }
}
