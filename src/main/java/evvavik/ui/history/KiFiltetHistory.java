package evvavik.ui.history;

import android.app.ListActivity;

/** Infrared thermometer records between the filter's dates. */
public class KiFiltetHistory extends HistoryPage {

    public KiFiltetHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(true, KiHistory.ROW, "TEMPERATURE");
    }
}
