package evvavik.ui.history;

import android.app.ListActivity;

public class KiFiltetHistory extends HistoryPage {

    public KiFiltetHistory(ListActivity context) {
        super(context);
    }
}
