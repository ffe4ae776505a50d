package evvavik.ui.history;

import android.app.ListActivity;

public class KeHistory extends HistoryPage {

    public KeHistory(ListActivity context) {
        super(context);
    }
}
