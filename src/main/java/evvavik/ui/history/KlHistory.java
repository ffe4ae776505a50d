package evvavik.ui.history;

import android.app.ListActivity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection4Lock;
import evvavik.pub.DataBank;

/**
 * The key lock's (KL) list: the keys this phone knows (serial numbers in "result_data_db_key",
 * which the lock commands check). The keys have no result page, so a tap does nothing.
 */
public class KlHistory extends HistoryPage {

    public KlHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        resultData = new Vector<DataBank>();
        DBConnection4Lock helper = new DBConnection4Lock(context, "result_data_db_key");
        Cursor c = helper.getReadableDatabase().query("resultdata", null, null, null, null, null, "id DESC");
        while (c.moveToNext())
            resultData.add(new DataBank(new String[]{"", ""}, new int[]{c.getInt(0), 0, 0, 0, 0},
                    c.getString(c.getColumnIndex("ksySN"))));
        c.close();
        helper.close();
        ProductRef.resultDataAdpter = new RecordAdapter(context, resultData, bank -> new String[]{bank.getUid()}, false);
        context.setListAdapter(ProductRef.resultDataAdpter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
