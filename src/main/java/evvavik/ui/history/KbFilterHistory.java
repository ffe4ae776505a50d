package evvavik.ui.history;

import android.app.ListActivity;

public class KbFilterHistory extends HistoryPage {

    public KbFilterHistory(ListActivity context) {
        super(context);
    }
}
