package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.ui.result.KsResult;

/**
 * The scale's (KB) history: the pair of body values that ProductRef.bmi_history_switch picks (the
 * title's prev / next buttons page it), newest first. A tap opens the record on KsResult.
 */
public class KbHistory extends HistoryPage {

    /** The two values of a record that bmi_history_switch picks, with units. */
    protected final RecordAdapter.Row row = bank -> pair(bank);

    public KbHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(false, row, title(context));
    }

    @Override
    protected Vector<DataBank> records(boolean filtered) {
        return readScale(context, dbName(), filtered);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        KsResult.record = resultData.get(position);
        super.onListItemClick(l, v, position, id);
    }

    /** The names of the pair shown, e.g. "Weight / BMI". */
    static String title(Context context) {
        String[] names = context.getResources().getStringArray(R.array.kb_values);
        return names[ProductRef.bmi_history_switch * 2] + " / " + names[ProductRef.bmi_history_switch * 2 + 1];
    }

    /**
     * 0 weight / BMI, 1 fat / visceral fat, 2 bone / water, 3 muscle / BMR. Values are tenths; a
     * value of 0 was not measured and shows "***", except the weight.
     */
    static String[] pair(DataBank bank) {
        String unit = ProductRef.WeiUnit[ProductRef.iWeiUnitShow];
        switch (ProductRef.bmi_history_switch) {
            case 1:
                return new String[]{tenths(bank.getFat(), " %"), tenths(bank.getVisfat(), "")};
            case 2:
                return new String[]{tenths(ProductRef.getWeight(bank.getBone()), " " + unit), tenths(bank.getWater(), " %")};
            case 3:
                return new String[]{tenths(bank.getMuscle(), " %"),
                        bank.getBmr() == 0 ? "***" : String.format("%d kcal", (int) (bank.getBmr() / 10))};
            default:
                return new String[]{String.format("%.1f %s", ProductRef.getWeight(bank.getWeight()) / 10, unit),
                        tenths(bank.getBmi(), "")};
        }
    }

    private static String tenths(double value, String unit) {
        return value == 0 ? "***" : String.format("%.1f", value / 10) + unit;
    }

    /**
     * The scale records of a database, newest first (filtered: in ProductRef's start to end range),
     * with the body values that systonic, diastonic and ipd pack (DataBank's scale constructor).
     */
    public static Vector<DataBank> readScale(Context context, String dbName, boolean filtered) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String[] range = {f.format(ProductRef.startCalendar.getTime()), f.format(ProductRef.endCalendar.getTime())};
        SQLiteDatabase db = new DBConnection(context, dbName).getReadableDatabase();
        Cursor c = db.query("resultdata", null, filtered ? "mydatetime BETWEEN ? AND ?" : null,
                filtered ? range : null, null, null, "mydatetime DESC , id DESC");
        String[] cols = {"id", "year", "month", "day", "hour", "minute", "second", "systonic", "diastonic", "ipd"};
        Vector<DataBank> rows = new Vector<DataBank>();
        while (c.moveToNext()) {
            String stored = c.getString(c.getColumnIndex("mydatetime"));
            double[] values = new double[cols.length];
            for (int i = 0; i < cols.length; i++)
                values[i] = c.getLong(c.getColumnIndex(cols[i]));
            rows.add(new DataBank(new String[]{DBConnection.getDateTimeFormat(stored, ProductRef.DATE_FORMAT),
                    DBConnection.getDateTimeFormat(stored, ProductRef.TIME_FORMAT)}, values, true));
        }
        c.close();
        db.close();
        return rows;
    }
}
