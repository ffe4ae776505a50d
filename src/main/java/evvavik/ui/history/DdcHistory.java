package evvavik.ui.history;

import android.app.ListActivity;

public class DdcHistory extends HistoryPage {

    public DdcHistory(ListActivity context) {
        super(context);
    }
}
