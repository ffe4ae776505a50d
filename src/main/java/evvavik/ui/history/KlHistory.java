package evvavik.ui.history;

import android.app.ListActivity;

public class KlHistory extends HistoryPage {

    public KlHistory(ListActivity context) {
        super(context);
    }
}
