/*
 * A started service runs a background loop that checks the stored menses and ovulation reminder
 * settings once a second and posts a notification once a stored time has passed. onCreate sets up
 * the notification channel and foreground state and starts a handler thread. Each start request
 * queues a message, and its handler loops until both reminder switches are off. NotifyTask reads
 * and rewrites the time and count entries in shared preferences, moving the next due time forward
 * and lowering the count after each reminder.
 */
package evvavik.ou21010518;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import evvavik.com.notify.BeeNotify;

public class NotifyService extends Service {
    private final String notifyMenses = "Menses will come after ";
    private final String notifyOvulation = "Ovulation will come after ";
    private Looper serviceLooper;
    private ServiceHandler serviceHandler;
    private NotificationManager mManager;
    private Context contextService;

    enum Task {
        mensesTask, ovulationTask
    }

    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    @Override
    public void onCreate() {
        contextService = this;

        // From API 28 a high-importance channel named after the package is created, and the
        // service goes foreground with an empty notification built on that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NotificationChannel channel = new NotificationChannel(getChannelId(this), getChannelName(this),
                    NotificationManager.IMPORTANCE_HIGH);
            getManager().createNotificationChannel(channel);
            Notification notification =
                    new Notification.Builder(getApplicationContext(), getChannelId(this)).build();
            startForeground(333, notification);
        }

        // The polling loop and its sleeps run on this thread, so they never block the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler.
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("CurryService", "service starting");

        // For each start request, send a message to start a job and deliver the
        // start ID so we know which request we're stopping when we finish the job.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        serviceHandler.sendMessage(msg);

        // START_STICKY asks the system to restart the service after killing it, and each restart
        // queues another loop message.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("CurryService", "service done");
    }

    // Handler receive messages from the thread.
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // The loop holds the handler thread, so later start messages wait in the queue until
            // it breaks. Its only exit is both switches being off.
            for (; ; ) {
                try {
                    // The defaults 7 and 2 both have bit 4 clear, so with nothing stored both
                    // reminders are off and the service stops. A stored 0x17 turns the menses
                    // reminder on.
                    int mensesStatus = SharedPrefsUtil.getValue(contextService, "menses", 7);
                    int ovulationStatus = SharedPrefsUtil.getValue(contextService, "ovulation", 2);

                    boolean isMensesNotifyOn = (mensesStatus & 0x10) == 16;// isNotify bit4
                    boolean isOvulationNotifyOn = (ovulationStatus & 0x10) == 16;// isNotify bit4

                    if (!isMensesNotifyOn && !isOvulationNotifyOn) {
                        // stopSelf(startId) stops the service only when this startId is the most
                        // recent one delivered.
                        stopSelf(msg.arg1);
                        break;
                    }

                    if (isMensesNotifyOn) {
                        String dateMenses = SharedPrefsUtil.getValue(contextService, "menses_time", "");
                        if (!dateMenses.equals("")) {
                            // between 6 and 84
                            int mensesDay = SharedPrefsUtil.getValue(contextService, "menses_count", 42);
                            // Counts outside 6..84 are skipped. Each reminder lowers the count by
                            // one, so a run starting at 42 keeps reminding until the count reaches
                            // 5.
                            if (mensesDay >= 6 && mensesDay <= 84) {
                                NotifyTask(dateMenses, mensesDay, Task.mensesTask);
                            }
                        }
                    }

                    if (isOvulationNotifyOn) {
                        String dateOvulation = SharedPrefsUtil.getValue(contextService, "ovulation_time", "");
                        if (!dateOvulation.equals("")) {
                            // between 6 and 84
                            int ovulationDay = SharedPrefsUtil.getValue(contextService, "ovulation_count", 12);
                            if (ovulationDay >= 6 && ovulationDay <= 84) {
                                NotifyTask(dateOvulation, ovulationDay, Task.ovulationTask);
                            }
                        }
                    }

                    Thread.sleep(1000);
                } catch (Exception e) {
                    Log.d("CurryService", "InterruptedException: " + e);
                }
            }
        }
    }

    /**
     * A reminder is due from midnight after the stored time, in the default time zone. A stored
     * 10:30 is due at the next 00:00.
     */
    private void NotifyTask(String strDate, int taskDay, Task taskDef) {
        // Parsing uses the default time zone. A malformed stored time throws, is caught below and
        // writes nothing, so the next loop pass tries again.
        Date date = null;
        String storeDate = null;
        Date execDate = null;

        try {
            SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            date = formatterDate.parse(strDate);//date: menses time
            Log.d("CurryService", "MensesDay: " + taskDay);
            Log.d("CurryService", "dateMenses: " + formatterDate.format(date));

            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            // ca keeps the stored hour and minute; only the copy date24 is moved to midnight, and
            // the next due time written later is built from ca.
            ca.add(Calendar.DATE, 1);
            Date date24 = ca.getTime();
            date24.setHours(00);
            date24.setMinutes(00);
            storeDate = formatterDate.format(date24);
            Log.d("CurryService", "storeDate: " + storeDate);

            Date mnow = new Date();
            String strNow = formatterDate.format(mnow);
            Log.d("CurryService", "now: " + strNow);

            if (!mnow.before(date24)) { // a minute missed while asleep still counts
                Log.d("CurryService", "---------------------------------");
                Log.d("CurryService", "Last " + 60 + " seconds...");
                // This countdown blocks the handler thread for about 60 seconds before the
                // notification is shown.
                int delayRange = 60;
                while (delayRange > 0) {
                    delayRange--;
                    Log.d("CurryService", "Last " + delayRange + " seconds...");
                    Thread.sleep(1000);
                }

                // The count is divided by 6 and rounded up: 42 gives 7, and 13 gives 2 + 1 = 3.
                int weaks = (taskDay / 6) + ((taskDay % 6) > 0 ? 1 : 0);// rounded up
                BeeNotify.build(getApplicationContext())
                        .setContent((taskDef == Task.mensesTask? notifyMenses : notifyOvulation) + weaks + " days.")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .show();

                // A stored 10:30 becomes 10:30 the next day in ca, and adding 4 hours writes
                // 14:30. The next reminder then falls due at the following midnight, so reminders
                // come about once a day while the count falls.
                ca.add(Calendar.HOUR, 4);
                execDate = ca.getTime();

                switch (taskDef) {
                    case mensesTask:
                        SharedPrefsUtil.putValue(contextService, "menses_time", formatterDate.format(execDate));
                        SharedPrefsUtil.putValue(contextService, "menses_count", taskDay-1);
                        break;
                    case ovulationTask:
                        SharedPrefsUtil.putValue(contextService, "ovulation_time", formatterDate.format(execDate));
                        SharedPrefsUtil.putValue(contextService, "ovulation_count", taskDay-1);
                        break;
                }

                Log.d("CurryService", "---------------------------------");
            }
        } catch (Exception e) {
            Log.d("CurryService", "Exception :" + e);
        }
    }

    /**
     * The package name serves as the channel id, and getChannelName builds the label from it.
     */
    private static String getChannelId(Context context) {
        return context.getPackageName();
    }

    public static String getChannelName(Context context) {
        return String.format("%s Service", getChannelId(context));
    }
}
