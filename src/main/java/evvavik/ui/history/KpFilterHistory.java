package evvavik.ui.history;

import android.app.ListActivity;

import com.evvavik.dev.R;

/**
 * Blood-pressure history of the FILTER screen's date range (FILTER_HISTORY), with the rows as
 * KpHistory shows them; the rows are also kept as the e-mail text.
 */
public class KpFilterHistory extends HistoryPage {

    public KpFilterHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(true, KpHistory.row(context), context.getString(R.string.kp_title));
    }
}
