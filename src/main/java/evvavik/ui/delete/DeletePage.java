package evvavik.ui.delete;

import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

/**
 * A product's delete list (DELETE / DATA_TO_SERVER screens). Built in the activity's field
 * initialisers, so the constructor only keeps the activity.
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

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
