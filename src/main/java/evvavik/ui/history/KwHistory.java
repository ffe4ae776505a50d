package evvavik.ui.history;

import android.app.ListActivity;

public class KwHistory extends HistoryPage {

    public KwHistory(ListActivity context) {
        super(context);
    }
}
