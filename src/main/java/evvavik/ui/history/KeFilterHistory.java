/*
 * Passes true to showRecords so only records in the filter range show, each as one temperature
 * from KiHistory.ROW.
 */
package evvavik.ui.history;

import android.app.ListActivity;

/** KE records between the filter's dates. */
public class KeFilterHistory extends HistoryPage {

    public KeFilterHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(true, KiHistory.ROW, "TEMPERATURE");
    }
}
