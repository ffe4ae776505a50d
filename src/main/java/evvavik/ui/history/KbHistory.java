package evvavik.ui.history;

import android.app.ListActivity;

public class KbHistory extends HistoryPage {

    public KbHistory(ListActivity context) {
        super(context);
    }
}
