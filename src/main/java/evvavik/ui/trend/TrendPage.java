package evvavik.ui.trend;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import evvavik.TREND_TYPE;

/** A product's trend chart (TREND_* screens). */
public abstract class TrendPage {

    /** Product-icon box under the chart: x, y, width, height. */
    public static int[] typePOS = new int[4];
    /** Chart type of each series, for ChartFactory.getCombinedXYChartView. */
    public static String[] lineType;

    protected TREND_TYPE trendType = TREND_TYPE.LINE;

    public void setTrendType(TREND_TYPE type) {
        trendType = type;
    }

    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
    }

    public void paintInit(Typeface font) {
    }

    /** Loads the records to chart. */
    public void initData(Activity activity) {
    }

    /** The chart view, or null when the page draws none. */
    public View getView(Activity activity, int width, int height) {
        return null;
    }

    public XYMultipleSeriesDataset getBarChartDataset() {
        return null;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return null;
    }
}
