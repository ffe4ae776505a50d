package evvavik.ui.history;

import android.app.ListActivity;

import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DataBank;

/** Infrared thermometer records: tenths of °C in systonic, of °F in diastonic, shown in the ki_unit scale. */
public class KiHistory extends HistoryPage {

    /** The temperature in the scale of ProductRef.Scale; the KE records are kept the same way. */
    public static final RecordAdapter.Row ROW = new RecordAdapter.Row() {
        public String[] values(DataBank bank) {
            return new String[]{ProductRef.Scale ? String.format("%.1f \u2103", bank.getSystonic() / 10.0)
                    : String.format("%.1f \u2109", bank.getDiastonic() / 10.0)};
        }
    };

    public KiHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(false, ROW, "");
    }
}
