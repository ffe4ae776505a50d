// Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer (AChartEngine): the chart's look, handed to ChartFactory.
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer {
}
