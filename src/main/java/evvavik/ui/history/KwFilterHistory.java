package evvavik.ui.history;

import android.app.ListActivity;

public class KwFilterHistory extends HistoryPage {

    public KwFilterHistory(ListActivity context) {
        super(context);
    }
}
