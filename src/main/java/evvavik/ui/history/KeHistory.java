package evvavik.ui.history;

import android.app.ListActivity;

/** KE records: temperatures kept as the KI ones, shown in the keunit scale. */
public class KeHistory extends HistoryPage {

    public KeHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(false, KiHistory.ROW, "");
    }
}
