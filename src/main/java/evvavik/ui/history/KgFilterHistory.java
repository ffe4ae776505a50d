package evvavik.ui.history;

import android.app.ListActivity;

public class KgFilterHistory extends HistoryPage {

    public KgFilterHistory(ListActivity context) {
        super(context);
    }
}
