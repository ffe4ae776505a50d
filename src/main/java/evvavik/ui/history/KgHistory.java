package evvavik.ui.history;

import android.app.ListActivity;

import evvavik.kg.KgRef;
import evvavik.pub.DataBank;

/** Glucose records: the value in the KGUNIT unit and the meal mark (heartrate). */
public class KgHistory extends HistoryPage {

    public static final RecordAdapter.Row ROW = new RecordAdapter.Row() {
        public String[] values(DataBank bank) {
            return new String[]{KgRef.text(bank.getSystonic()) + " " + KgRef.unit(), KgRef.acpc(bank.getHeartrate())};
        }
    };

    public KgHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(false, ROW, "");
    }
}
