package evvavik.ui.history;

import android.app.ListActivity;

public class KiHistory extends HistoryPage {

    public KiHistory(ListActivity context) {
        super(context);
    }
}
