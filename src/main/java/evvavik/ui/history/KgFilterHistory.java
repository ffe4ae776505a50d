/*
 * Passes true to showRecords so only filter-range records show, each as KgHistory.ROW's value,
 * unit and meal mark.
 */
package evvavik.ui.history;

import android.app.ListActivity;

/** Glucose records between the filter's dates. */
public class KgFilterHistory extends HistoryPage {

    public KgFilterHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(true, KgHistory.ROW, "GLUCOSE");
    }
}
