package evvavik.ui.history;

import android.app.ListActivity;

/** The bath history between ProductRef.startCalendar and endCalendar, kept as e-mail text too. */
public class KdNfcBathFilterHistory extends HistoryPage {

    public KdNfcBathFilterHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(true, KdNfcBathHistory.row(readRecords(context, dbName(), true)), KdHistory.title());
    }
}
