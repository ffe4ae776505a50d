package evvavik.ui.history;

import android.app.ListActivity;

public class KpHistory extends HistoryPage {

    public KpHistory(ListActivity context) {
        super(context);
    }
}
