package evvavik.ui.delete;

import android.app.ListActivity;

import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KdNfcBathHistory;

/** Deletes checked bath thermometer readings; rows as in the bath history. */
public class KdNfcBathDelete extends DeletePage {

    public KdNfcBathDelete(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        String db = HistoryPage.dbName();
        showRecords(db, KdNfcBathHistory.row(HistoryPage.readRecords(context, db, false)));
    }
}
