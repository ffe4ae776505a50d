package evvavik.ui.history;

import android.app.ListActivity;

/** The scale's history between the dates chosen on the FILTER screen, kept as e-mail text too. */
public class KbFilterHistory extends KbHistory {

    public KbFilterHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(true, row, title(context));
    }
}
