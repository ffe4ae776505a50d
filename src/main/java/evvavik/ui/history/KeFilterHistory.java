package evvavik.ui.history;

import android.app.ListActivity;

public class KeFilterHistory extends HistoryPage {

    public KeFilterHistory(ListActivity context) {
        super(context);
    }
}
