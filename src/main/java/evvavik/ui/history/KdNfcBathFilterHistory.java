package evvavik.ui.history;

import android.app.ListActivity;

public class KdNfcBathFilterHistory extends HistoryPage {

    public KdNfcBathFilterHistory(ListActivity context) {
        super(context);
    }
}
