package evvavik.ui.history;

import android.app.ListActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import evvavik.pub.DataBank;

/**
 * The bath thermometer's history (KD NFC/CBT with the liquid sensor): each reading with the
 * lowest and highest reading of its day, under the title's Low, High and Real time columns.
 */
public class KdNfcBathHistory extends HistoryPage {

    public KdNfcBathHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(false, row(readRecords(context, dbName(), false)), KdHistory.title());
    }

    /** Row text: the day's low, the day's high and the reading, of the records of days. */
    public static RecordAdapter.Row row(Vector<DataBank> days) {
        final Map<String, DataBank[]> lowHigh = lowHigh(days);
        return new RecordAdapter.Row() {
            public String[] values(DataBank bank) {
                DataBank[] lh = lowHigh.get(bank.getDate());
                return new String[]{KdHistory.text(lh[0].getSystonic(), lh[0].getDiastonic()),
                        KdHistory.text(lh[1].getSystonic(), lh[1].getDiastonic()),
                        KdHistory.text(bank.getSystonic(), bank.getDiastonic())};
            }
        };
    }

    /** Per date, the records of the lowest and the highest reading. */
    public static Map<String, DataBank[]> lowHigh(Vector<DataBank> days) {
        Map<String, DataBank[]> lowHigh = new HashMap<String, DataBank[]>();
        for (DataBank bank : days) {
            DataBank[] lh = lowHigh.get(bank.getDate());
            if (lh == null)
                lowHigh.put(bank.getDate(), new DataBank[]{bank, bank});
            else {
                if (bank.getSystonic() < lh[0].getSystonic())
                    lh[0] = bank;
                if (bank.getSystonic() > lh[1].getSystonic())
                    lh[1] = bank;
            }
        }
        return lowHigh;
    }
}
