package evvavik.ui.history;

import android.app.ListActivity;

/** The KD history between ProductRef.startCalendar and endCalendar, kept as e-mail text too. */
public class KdFilterHistory extends HistoryPage {

    public KdFilterHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(true, KdHistory.ROW, KdHistory.title());
    }
}
