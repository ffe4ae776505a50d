package evvavik.ui.history;

import android.app.ListActivity;

public class KdFilterHistory extends HistoryPage {

    public KdFilterHistory(ListActivity context) {
        super(context);
    }
}
