package evvavik.bar;

import android.graphics.Canvas;

/** Builds a screen, fills its data and draws it on the surface. */
public interface ViewFunction {
    boolean changContext(int screenType);
    void initData();
    void doDraw(Canvas canvas);
}
