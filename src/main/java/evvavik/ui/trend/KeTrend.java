/*
 * Reads the current user's records into one temperature series, then builds an AChartEngine
 * dataset, renderer and per-series chart type from it. The activity draws these instead of a view,
 * so getBarChartDataset and getRenderer return null until initData has run.
 */
package evvavik.ui.trend;

import android.app.Activity;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import evvavik.TREND_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ui.history.HistoryPage;

/**
 * The current user's KE temperatures in the keunit scale, drawn by the activity as AChartEngine's
 * combined chart (getBarChartDataset, getRenderer, lineType); the type icon sits at typePOS.
 */
public class KeTrend extends TrendPage {

    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer renderer;

    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        // Ignores listLength: the icon is a square of side listHight / 6 at the list area's
        // lower-left, so a 600-pixel list gives a 100-pixel icon 500 below its top.
        KiTrendWithMpa.typeIcon(orientation, scaleX, scaleY, listHight);
    }

    @Override
    public void initData(Activity activity) {
        // Systolic holds the reading when ProductRef.Scale is set and diastolic otherwise, both in
        // tenths, so 365 becomes 36.5.
        chart(HistoryPage.readRecords(activity, HistoryPage.dbName(), false),
                b -> (ProductRef.Scale ? b.getSystonic() : b.getDiastonic()) / 10f);
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
        // lineType is static and shared by every page, so this replaces whatever another page
        // left; trendType must be set before initData for the Bar or Line choice to follow it.
        lineType = new String[series.length];
        for (int s = 0; s < series.length; s++) {
            XYSeries xy = new XYSeries(ProductRef.Scale ? "\u2103" : "\u2109");
            for (int i = 0; i < series[s].length; i++)
                xy.add(i, series[s][i]);
            dataset.addSeries(xy);
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[s % colors.length]);
            renderer.addSeriesRenderer(r);
            // AChartEngine's chart type names
            lineType[s] = trendType == TREND_TYPE.BAR ? "Bar" : "Line";
        }
    }

    /** None: the activity adds the AChartEngine view instead. */
    @Override
    public View getView(Activity activity, int width, int height) {
        return null;
    }

    @Override
    public XYMultipleSeriesDataset getBarChartDataset() {
        return dataset;
    }

    @Override
    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }
}
