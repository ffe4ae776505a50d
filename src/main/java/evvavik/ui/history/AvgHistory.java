package evvavik.ui.history;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;

/**
 * The KD history in ambient mode: the readings as in KdHistory; a tapped reading opens the
 * average screen (RESULT_AVG) that ends at it.
 */
public class AvgHistory extends HistoryPage {

    public AvgHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(ProductRef.screen_type == SCREEN_TYPE.FILTER_HISTORY.ordinal(), KdHistory.ROW, KdHistory.title());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        showResult(resultData.get(position));
        ProductRef.setScreenType(SCREEN_TYPE.RESULT_AVG);
    }
}
