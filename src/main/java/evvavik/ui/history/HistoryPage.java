package evvavik.ui.history;

import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

import evvavik.pub.DataBank;

/**
 * A product's history list (HISTORY*, FILTER_HISTORY, HISTORY_DAY screens). Built in the
 * activity's field initialisers, so the constructor only keeps the activity.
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

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    // Service events forwarded by the activity while this page is shown.
    public void handsetDetectFunction(Messenger messenger, Message msg) throws RemoteException {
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
}
