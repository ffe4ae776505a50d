package evvavik.ui.delete;

import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.ui.history.HistoryPage;

/**
 * A product's delete list (DELETE / DATA_TO_SERVER screens). Built in the activity's field
 * initialisers, so the constructor only keeps the activity. The shared parts list the product's
 * records with a select box each (ProductRef.isSelected by position) and delete the checked ones;
 * a product page gives only the text of its row's values.
 */
public abstract class DeletePage {

    protected ListActivity context;
    protected DBConnection dbCreater;
    protected SQLiteDatabase db;
    protected Vector<DataBank> resultData;

    public DeletePage(ListActivity context) {
        this.context = context;
    }

    /** Loads the records and sets the list adapter. */
    public void initData() {
    }

    /** Toggles the tapped row's box and the title's select-all box. */
    public void onListItemClick(ListView l, View v, int position, long id) {
        CheckBox box = (CheckBox) v.findViewById(R.id.checkBoxSelect);
        box.toggle();
        ProductRef.isSelected.put(position, box.isChecked());
        if (context instanceof EvvaVikActivity)
            ((EvvaVikActivity) context).checkSelectAll();
    }

    /** Lists the current product's records in dbName with check boxes. */
    protected void showRecords(String dbName, HistoryPage.RecordAdapter.Row row) {
        dbCreater = new DBConnection(context, dbName);
        resultData = HistoryPage.readRecords(context, dbName, false);
        ProductRef.isSelected.clear();
        ProductRef.resultDataAdpter = new HistoryPage.RecordAdapter(context, resultData, row, true);
        context.setListAdapter(ProductRef.resultDataAdpter);
    }

    /** Deletes the checked records, clears the marks and lists the rest; returns how many went. */
    public int deleteSelected() {
        if (resultData == null || dbCreater == null)
            return 0;
        int n = 0;
        db = dbCreater.getWritableDatabase();
        for (int i = 0; i < resultData.size(); i++) {
            if (ProductRef.isSelected.get(i))
                n += db.delete("resultdata", "id=?", new String[]{String.valueOf(resultData.get(i).getId())});
        }
        db.close();
        ProductRef.isSelected.clear();
        initData();
        return n;
    }
}
