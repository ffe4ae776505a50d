package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Vector;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * A product's history list (HISTORY*, FILTER_HISTORY, HISTORY_DAY screens). Built in the
 * activity's field initialisers, so the constructor only keeps the activity. The shared parts
 * below read the product's records, list them through a {@link RecordAdapter} and open a tapped
 * record on the result screen; a product page gives only the text of its row's values.
 */
public abstract class HistoryPage {

    protected ListActivity context;
    protected SQLiteDatabase db;
    protected Vector<DataBank> resultData;
    /** Text of the listed rows, e.g. the body of a filtered-history e-mail. */
    private String dataStr = "";

    public HistoryPage(ListActivity context) {
        this.context = context;
    }

    /** Loads the records and sets the list adapter. */
    public void initData() {
    }

    /** Opens the tapped record on the result screen. */
    public void onListItemClick(ListView l, View v, int position, long id) {
        showResult(resultData.get(position));
    }

    // Service events forwarded by the activity while this page is shown.
    /**
     * A device plugged into the jack has its memory read into the history: the read dialog opens,
     * and the device's next reply starts the read (the activity's dataEncoderFunction).
     */
    public void handsetDetectFunction(Messenger messenger, Message msg) throws RemoteException {
        if (msg.arg1 == 1) {
            SharedPrefsUtil.DialogOpen = 1;
            context.runOnUiThread(new Runnable() {
                public void run() {
                    DialogSwitch.info((EvvaVikActivity) context, POP.PROGRESS_BAR1.ordinal());
                }
            });
        }
    }

    public void dataEncoderFunction(Messenger messenger, Message msg) throws RemoteException {
    }

    public void busIdelFunction(Messenger messenger, Message msg) throws RemoteException {
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    public String getDataStr() {
        return dataStr;
    }

    /** The current product's database for the current user. */
    public static String dbName() {
        return SaveResult.dbName(PID.values()[ProductRef.select_type]) + ProductRef.userId;
    }

    /**
     * The records of a database, newest first; filtered, only those in ProductRef's start to end
     * range. Row values: id, systonic, diastonic, heartrate, ipd, with uid and cid.
     */
    public static Vector<DataBank> readRecords(Context context, String dbName, boolean filtered) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String[] range = {f.format(ProductRef.startCalendar.getTime()), f.format(ProductRef.endCalendar.getTime())};
        SQLiteDatabase db = new DBConnection(context, dbName).getReadableDatabase();
        Cursor c = db.query("resultdata", null, filtered ? "mydatetime BETWEEN ? AND ?" : null,
                filtered ? range : null, null, null, "mydatetime DESC , id DESC");
        Vector<DataBank> rows = new Vector<DataBank>();
        String[] date = new String[2];
        int[] data = new int[5];
        String[] cols = {"id", "systonic", "diastonic", "heartrate", "ipd"};
        while (c.moveToNext()) {
            String stored = c.getString(c.getColumnIndex("mydatetime"));
            date[0] = DBConnection.getDateTimeFormat(stored, ProductRef.DATE_FORMAT);
            date[1] = DBConnection.getDateTimeFormat(stored, ProductRef.TIME_FORMAT);
            for (int i = 0; i < cols.length; i++)
                data[i] = c.getInt(c.getColumnIndex(cols[i]));
            DataBank bank = new DataBank(date, data, c.getString(c.getColumnIndex("uid")));
            bank.setCid(c.getString(c.getColumnIndex("cid")));
            rows.add(bank);
        }
        c.close();
        db.close();
        return rows;
    }

    /** The records that showRecords lists; pages whose rows are stored otherwise read them here. */
    protected Vector<DataBank> records(boolean filtered) {
        return readRecords(context, dbName(), filtered);
    }

    /**
     * Lists the current product's records with the row text of row. A filtered list also keeps
     * the rows as the e-mail text (ProductRef.email_message, under title) and says when the range
     * holds none.
     */
    protected void showRecords(boolean filtered, RecordAdapter.Row row, String title) {
        resultData = records(filtered);
        ProductRef.resultDataAdpter = new RecordAdapter(context, resultData, row, false);
        context.setListAdapter(ProductRef.resultDataAdpter);
        if (!filtered)
            return;
        StringBuilder text = new StringBuilder();
        for (DataBank bank : resultData)
            text.append(android.text.TextUtils.join("  ", row.values(bank))).append("  ")
                    .append(bank.getDate()).append(' ').append(bank.getTime()).append('\n');
        setDataStr(text.toString());
        ProductRef.email_message = ProductRef.userName + "\n" + title + "\n" + getDataStr();
        DialogSwitch.dataCount = resultData.size();
        if (ProductRef.showFilterResult)
            DialogSwitch.info((EvvaVikActivity) context, POP.NO_DATA.ordinal());
    }

    /** Shows a record on the result screen (HISTORY_TO_RESULT). */
    public static void showResult(DataBank bank) {
        ProductRef.RESULT_ID = bank.getId();
        ProductRef.Systolic = bank.getSystonic();
        ProductRef.Diastolic = bank.getDiastonic();
        ProductRef.Pulse = bank.getHeartrate();
        ProductRef.INFO = bank.getIpd();
        ProductRef.resultDate = bank.getDate();
        ProductRef.resultTime = bank.getTime();
        ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
    }

    /**
     * Record rows: up to three values, then the date and time. Checkable rows (delete lists) show
     * a box bound to ProductRef.isSelected by position.
     */
    public static class RecordAdapter extends BaseAdapter {

        /** The text of a record's value columns, units included. */
        public interface Row {
            String[] values(DataBank bank);
        }

        private final LayoutInflater inflater;
        private final Vector<DataBank> data;
        private final Row row;
        private final boolean checkable;

        public RecordAdapter(Context context, Vector<DataBank> data, Row row, boolean checkable) {
            inflater = LayoutInflater.from(context);
            this.data = data;
            this.row = row;
            this.checkable = checkable;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView : inflater.inflate(R.layout.list_item_record, parent, false);
            DataBank bank = data.get(position);
            String[] values = row.values(bank);
            int[] ids = {R.id.textViewSys, R.id.textViewDia, R.id.textViewPulse};
            for (int i = 0; i < ids.length; i++) {
                TextView t = (TextView) v.findViewById(ids[i]);
                t.setVisibility(i < values.length ? View.VISIBLE : View.GONE);
                t.setText(i < values.length ? values[i] : "");
            }
            ((TextView) v.findViewById(R.id.textViewDate)).setText(bank.getDate() + "\n" + bank.getTime());
            CheckBox box = (CheckBox) v.findViewById(R.id.checkBoxSelect);
            box.setVisibility(checkable ? View.VISIBLE : View.GONE);
            box.setOnCheckedChangeListener(null);
            box.setChecked(ProductRef.isSelected.get(position));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    ProductRef.isSelected.put(position, checked);
                }
            });
            return v;
        }
    }
}
