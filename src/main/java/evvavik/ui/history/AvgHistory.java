package evvavik.ui.history;

import android.app.ListActivity;

public class AvgHistory extends HistoryPage {

    public AvgHistory(ListActivity context) {
        super(context);
    }
}
