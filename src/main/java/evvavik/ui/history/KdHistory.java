package evvavik.ui.history;

import android.app.ListActivity;

import java.util.Locale;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.pub.DataBank;

/**
 * Thermometer (KD) history of the CBT, DTT and NFC products: one reading a row, in the unit of
 * the °C/°F setting and the scale of the measuring mode (hundredths in basal mode, else tenths).
 */
public class KdHistory extends HistoryPage {

    public KdHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(false, ROW, title());
    }

    /** A stored reading in degrees of the unit shown: systonic holds °C, diastonic °F. */
    public static float degrees(int celsius, int fahrenheit) {
        boolean basal = KdRef.MODE.values()[KdRef.SelectMode] == KdRef.MODE.BASAL;
        return (ProductRef.Scale ? celsius : fahrenheit) / (basal ? 100f : 10f);
    }

    /** The reading with its unit, e.g. "36.5 ℃" or "97.74 ℉" in basal mode. */
    public static String text(int celsius, int fahrenheit) {
        boolean basal = KdRef.MODE.values()[KdRef.SelectMode] == KdRef.MODE.BASAL;
        return String.format(Locale.US, basal ? "%5.2f %s" : "%4.1f %s", degrees(celsius, fahrenheit), unit()).trim();
    }

    public static String unit() {
        return ProductRef.Scale ? "\u2103" : "\u2109";
    }

    /** Heading of the e-mailed rows. */
    static String title() {
        return "Record(" + unit() + ")";
    }

    public static final RecordAdapter.Row ROW = new RecordAdapter.Row() {
        public String[] values(DataBank bank) {
            return new String[]{text(bank.getSystonic(), bank.getDiastonic())};
        }
    };
}
