package evvavik;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;

/**
 * A service (the activity starts it) that watches connectivity. When the network is lost it
 * tells the activity with MSG.NETWORK, arg1 0 ("No available networks"); when it returns, the MAT
 * alarms queued meanwhile are sent.
 */
public class NetworkConnectChangedReceiver extends Service {
    private boolean connected = true;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            boolean now = info != null && info.isConnected();
            if (connected && !now && SurfaceDrawActivity.mActivityMessenger != null) {
                try {
                    SurfaceDrawActivity.mActivityMessenger.send(Message.obtain(null, MSG.NETWORK.ordinal(), 0, 0));
                } catch (RemoteException e) {
                }
            } else if (!connected && now && SharedPrefsUtil.UNNET > 0) {
                // The alarms queued while offline go out; the task empties the queue after the
                // first selected contact.
                for (int i = 0; i < SharedPrefsUtil.notifi_select.length; i++)
                    if (SharedPrefsUtil.getValue(context, SharedPrefsUtil.notifi_select[i] + ProductRef.userId, false))
                        new EvvaVikActivity.sendUnNetworkMsg().execute(String.valueOf(i));
            }
            connected = now;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MyService.startInForeground(this, 2);
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
