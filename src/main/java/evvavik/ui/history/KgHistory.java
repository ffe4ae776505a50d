package evvavik.ui.history;

import android.app.ListActivity;

public class KgHistory extends HistoryPage {

    public KgHistory(ListActivity context) {
        super(context);
    }
}
