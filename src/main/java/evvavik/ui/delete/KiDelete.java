package evvavik.ui.delete;

import android.app.ListActivity;

import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KiHistory;

/** The current user's KI records with a select box each. */
public class KiDelete extends DeletePage {

    public KiDelete(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(HistoryPage.dbName(), KiHistory.ROW);
    }
}
