package evvavik.ui.delete;

import android.app.ListActivity;

import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KgHistory;

/** The current user's KG records with a select box each. */
public class KgDelete extends DeletePage {

    public KgDelete(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(HistoryPage.dbName(), KgHistory.ROW);
    }
}
