package evvavik.ui.transfer;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Calendar;

import evvavik.com.mainpage.EvvaVikActivity;

/** A product's settings list (INIT_SETTING, TRANSFER, KIDENY, DENTIST screens). */
public abstract class TransferPage {

    /** Static: the pages' static row adapters read it. */
    protected static ListActivity curActivity;
    protected BaseAdapter lanAdpter;
    /** [0] date {year, month 1-12, day}; [1] time {hour, minute, second}; [2] a reminder {hour, minute}. */
    protected int[][] time = new int[3][3];

    /** Keeps the activity and reads the current date and time into time[0] and time[1]. */
    public void initData(ListActivity curActivity, float scaleX) {
        TransferPage.curActivity = curActivity;
        Calendar c = Calendar.getInstance();
        time[0][0] = c.get(Calendar.YEAR);
        time[0][1] = c.get(Calendar.MONTH) + 1;
        time[0][2] = c.get(Calendar.DAY_OF_MONTH);
        time[1][0] = c.get(Calendar.HOUR_OF_DAY);
        time[1][1] = c.get(Calendar.MINUTE);
        time[1][2] = c.get(Calendar.SECOND);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void doDraw(Canvas canvas) {
    }

    // Service events forwarded by the activity while this page is shown.
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
    }

    public void busIdelFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
    }

    public void handsetDetectFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
    }
}
