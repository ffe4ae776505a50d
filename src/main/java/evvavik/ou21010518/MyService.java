package evvavik.ou21010518;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evvavik.dev.R;

import java.util.Arrays;

import evvavik.MSG;
import evvavik.STATUS;
import evvavik.misc.SpeakVoice;
import evvavik.pub.AudioFrame;

/**
 * The activity's device service. The activity binds it and registers with
 * STATUS.REGISTER_ACTIVITY (replyTo = its Messenger); from then on the service sends it MSG.TIMER
 * every TICK_MS, which drives the idle handling of each screen. While a headset is plugged in it
 * records the jack and sends each AudioFrame the device answers as MSG.ECODER ("recData", the
 * frame's bytes); MSG.DETECT (arg1 1 plugged, 0 unplugged) tells the jack's state and MSG.AUDIO
 * that the jack cannot be recorded.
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

    /** The thread recording the jack; a newer one makes an older one stop. */
    private static volatile Thread recorder;
    /** Stored-record slots read in the current memory read, and the slot expected next. */
    private boolean[] slotRead = new boolean[256];
    private int nextSlot;

    private final BroadcastReceiver headset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            recorder = plugged ? new Thread(new Runnable() {
                public void run() {
                    record();
                }
            }) : null;
            if (plugged)
                recorder.start();
            if (client != null)
                send(Message.obtain(null, MSG.DETECT.ordinal(), plugged ? 1 : 0, 0));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startInForeground(this, 1);
        registerReceiver(headset, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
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
        unregisterReceiver(headset);
        recorder = null;
        super.onDestroy();
    }

    /** Messages from the activity; msg.what is a STATUS ordinal. */
    protected void onClientMessage(Message msg) {
        if (msg.what == STATUS.REGISTER_ACTIVITY.ordinal()) {
            client = msg.replyTo;
            handler.removeCallbacks(tick);
            handler.post(tick);
        } else if (msg.what >= STATUS.VOICE_RESULT.ordinal() && msg.what <= STATUS.VOICE_LANG_SET.ordinal()) {
            new SpeakVoice(this).play(msg);
        }
    }

    /** Records the jack until this thread is no longer the recorder; MSG.AUDIO when it cannot. */
    private void record() {
        int size = Math.max(AudioRecord.getMinBufferSize(AudioFrame.RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2 * AudioFrame.RATE / 10);
        AudioRecord in = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioFrame.RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (in.getState() != AudioRecord.STATE_INITIALIZED) {
            in.release();
            if (client != null)
                send(Message.obtain(null, MSG.AUDIO.ordinal()));
            return;
        }
        AudioFrame.Decoder decoder = new AudioFrame.Decoder();
        short[] buf = new short[size / 2];
        in.startRecording();
        while (recorder == Thread.currentThread()) {
            int n = in.read(buf, 0, buf.length);
            if (n <= 0)
                continue;
            decoder.feed(buf, n);
            for (int[] frame : decoder.frames)
                frame(frame);
            decoder.frames.clear();
        }
        in.stop();
        in.release();
    }

    /**
     * Sets the flags the activity waits on (FIRST50, FIND58, FIRST54) and keeps the memory read's
     * count: ALLMEMORY from the count frame, READDTT for each slot read once, and the slot of a
     * damaged frame in the first free LOSTMEMORY[0..8]. Every sound frame but a repeated slot goes
     * to the activity.
     */
    private void frame(int[] f) {
        if (f == null) {
            if (SharedPrefsUtil.ALLMEMORY > 0 && nextSlot <= SharedPrefsUtil.ALLMEMORY) {
                int lost = nextSlot++;
                for (int j = 0; j < 9 && !slotRead[lost]; j++) {
                    if (SharedPrefsUtil.LOSTMEMORY[j] == lost)
                        break;
                    if (SharedPrefsUtil.LOSTMEMORY[j] == 0) {
                        SharedPrefsUtil.LOSTMEMORY[j] = lost;
                        break;
                    }
                }
            }
            return;
        }
        switch (f[0]) {
            case AudioFrame.READY:
                SharedPrefsUtil.FIRST50 = 1;
                break;
            case AudioFrame.NO_CLOCK:
                SharedPrefsUtil.FIND58 = 1;
                break;
            case AudioFrame.TIME:
                SharedPrefsUtil.FIRST54 = 1;
                break;
            case AudioFrame.COUNT:
                if (SharedPrefsUtil.READDTT == 0) {
                    SharedPrefsUtil.ALLMEMORY = f[1];
                    slotRead = new boolean[256];
                    Arrays.fill(SharedPrefsUtil.LOSTMEMORY, 0, 9, 0);
                }
                nextSlot = 1;
                break;
            case AudioFrame.RECORD:
                nextSlot = f[9] + 1;
                if (slotRead[f[9]])
                    return;
                slotRead[f[9]] = true;
                SharedPrefsUtil.READDTT++;
                break;
            default:
                break;
        }
        if (client == null)
            return;
        Message m = Message.obtain(null, MSG.ECODER.ordinal());
        Bundle data = new Bundle();
        data.putIntArray("recData", f);
        m.setData(data);
        send(m);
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
