// Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer (AChartEngine): the chart's look, handed to ChartFactory.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only per-series renderers; the real class also carries axis, label and margin settings.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }
}
