package evvavik.ui.delete;

import android.app.ListActivity;

import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KdHistory;

/** Deletes checked thermometer (KD) readings of the current product. */
public class KdDelete extends DeletePage {

    public KdDelete(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(HistoryPage.dbName(), KdHistory.ROW);
    }
}
