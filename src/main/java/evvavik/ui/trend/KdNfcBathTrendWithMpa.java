/*
 * Reads the records, groups each date's low and high through KdNfcBathHistory.lowHigh, and charts
 * three series over the same rows: the date's low, the date's high, and the reading itself.
 */
package evvavik.ui.trend;

import android.app.Activity;

import java.util.Map;
import java.util.Vector;

import evvavik.pub.DataBank;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KdHistory;
import evvavik.ui.history.KdNfcBathHistory;

/** Bath thermometer trend: the day's low, the day's high and each reading, as the bath history lists them. */
public class KdNfcBathTrendWithMpa extends KdTrend {

    @Override
    public void initData(Activity activity) {
        Vector<DataBank> rows = HistoryPage.readRecords(activity, HistoryPage.dbName(), false);
        final Map<String, DataBank[]> lowHigh = KdNfcBathHistory.lowHigh(rows);
        Series[] s = new Series[3];
        for (int i = 0; i < 3; i++) {
            // A final copy of i is needed because the anonymous Series reads it later.
            final int column = i;
            s[i] = new Series() {
                public float value(DataBank b) {
                    // Columns 0 and 1 take the low and high record for the row's date, and column
                    // 2 takes the row itself. Each is turned into degrees by KdHistory.degrees.
                    DataBank d = column < 2 ? lowHigh.get(b.getDate())[column] : b;
                    return KdHistory.degrees(d.getSystonic(), d.getDiastonic());
                }
            };
        }
        chart(rows, s);
    }
}
