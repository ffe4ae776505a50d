package evvavik.ou21010518;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evvavik.dev.R;

import evvavik.MSG;
import evvavik.STATUS;

/**
 * The activity's device service. The activity binds it and registers with
 * STATUS.REGISTER_ACTIVITY (replyTo = its Messenger); from then on the service sends it MSG.TIMER
 * every TICK_MS, which drives the idle handling of each screen. Audio-jack work is not done here.
 */
public class MyService extends Service {
    public static final int TICK_MS = 1000;
    protected Messenger client;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onClientMessage(msg);
        }
    };
    private final Messenger messenger = new Messenger(handler);

    private final Runnable tick = new Runnable() {
        public void run() {
            if (client == null)
                return;
            send(Message.obtain(null, MSG.TIMER.ordinal()));
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startInForeground(this, 1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        client = null;
        handler.removeCallbacks(tick);
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    /** Messages from the activity; msg.what is a STATUS ordinal. */
    protected void onClientMessage(Message msg) {
        if (msg.what == STATUS.REGISTER_ACTIVITY.ordinal()) {
            client = msg.replyTo;
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    /** Sends an MSG message to the registered activity; a dead activity is forgotten. */
    protected void send(Message msg) {
        try {
            client.send(msg);
        } catch (RemoteException e) {
            client = null;
        }
    }

    /** From API 26 a started service must run in the foreground; this shows its notification. */
    public static void startInForeground(Service service, int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        String name = service.getString(R.string.app_name);
        NotificationManager nm = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("evvavik", name, NotificationManager.IMPORTANCE_LOW));
        Notification n = new Notification.Builder(service, "evvavik")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(name)
                .build();
        service.startForeground(id, n);
    }
}
