package evvavik.ui.trend;

import android.app.Activity;

import evvavik.com.frame.FrameRef;
import evvavik.pub.DataBank;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KdHistory;

/**
 * Thermometer (KD) trend: the current product's readings, oldest first, in the unit of the °C/°F
 * setting; the product icon sits in typePOS under the chart.
 */
public class KdTrend extends TrendPage {

    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        int left = (int) (FrameRef.BackGroundWH[orientation][2][0] * scaleX);
        int top = (int) (FrameRef.BackGroundWH[orientation][2][1] * scaleY);
        int size = listHight / 6;
        typePOS = new int[]{left + (listLength - size) / 2, top + listHight - size, size, size};
    }

    @Override
    public void initData(Activity activity) {
        chart(HistoryPage.readRecords(activity, HistoryPage.dbName(), false), new Series() {
            public float value(DataBank b) {
                return KdHistory.degrees(b.getSystonic(), b.getDiastonic());
            }
        });
    }
}
