// Stand-in for org.achartengine.renderer.XYSeriesRenderer (AChartEngine): the look of one series, its colour.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
