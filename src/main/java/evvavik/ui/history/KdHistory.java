package evvavik.ui.history;

import android.app.ListActivity;

public class KdHistory extends HistoryPage {

    public KdHistory(ListActivity context) {
        super(context);
    }
}
