package evvavik.ui.history;

import android.app.ListActivity;

public class KpFilterHistory extends HistoryPage {

    public KpFilterHistory(ListActivity context) {
        super(context);
    }
}
