package evvavik.ui.history;

import android.app.ListActivity;

public class KdNfcBathHistory extends HistoryPage {

    public KdNfcBathHistory(ListActivity context) {
        super(context);
    }
}
