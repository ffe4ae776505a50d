package evvavik.ui.delete;

import android.app.ListActivity;

import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KpHistory;

/** Blood-pressure delete list: the current user's readings with a box each, rows as in KpHistory. */
public class KpDelete extends DeletePage {

    public KpDelete(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(HistoryPage.dbName(), KpHistory.row(context));
    }
}
