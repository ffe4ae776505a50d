package evvavik.ui.trend;

import android.app.Activity;

import evvavik.kg.KgRef;
import evvavik.ui.history.HistoryPage;

/** The current user's glucose readings in the KGUNIT unit. */
public class KgTrendWithMpa extends TrendPage {

    @Override
    public void initData(Activity activity) {
        chart(HistoryPage.readRecords(activity, HistoryPage.dbName(), false), b -> KgRef.number(b.getSystonic()));
    }
}
