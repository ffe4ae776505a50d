// Stand-in for org.achartengine.model.XYMultipleSeriesDataset (AChartEngine): the chart's data, handed to ChartFactory.
package org.achartengine.model;

public class XYMultipleSeriesDataset {
}
