/*
 * Builds and posts one notification through a fluent API: build creates the instance with a
 * default title, text, channel identity and priority, the chained setters overwrite those fields,
 * and show copies them into the builder and posts the result. On Android O and later, show first
 * registers a notification channel with lights and a vibration pattern. On older versions it sets
 * the builder priority instead. Each post uses notification id 0, so a later show replaces the
 * earlier notification.
 */
package evvavik.com.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class BeeNotify {

    private Context context;
    /**
     * Created once per instance and reused by every show call, so each show reapplies the current
     * field values to the same builder.
     */
    private NotificationCompat.Builder builder;
    private long time = 0;
    private String title = "Notify";
    private String text = "Notification test";
    private int oreoImportance;
    private int importance;
    private int smallIcon;
    /**
     * Android vibration pattern: the first value is the delay before starting, then vibrate and
     * pause lengths alternate, in milliseconds.
     */
    private long[] vibrationPattern = new long[]{0, 250, 250, 250};
    private String channelId;
    private String channelName;
    private String channelDescription;

    private BeeNotify(Context context) {
        this.context = context;
        channelId = "NotifyAndroid";
        channelName = "NotifyAndroidChannel";
        channelDescription = "Default notification android channel";
        setDefaultPriority();
        builder = new NotificationCompat.Builder(context, channelId);
    }

    public static BeeNotify build(Context context) {
        return new BeeNotify(context);
    }

    public void show() {
        // A null context or a missing notification service makes show return quietly without
        // posting.
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager == null) return;
        /** 通知內容 */
        builder
                .setAutoCancel(true)
                .setWhen(time)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, oreoImportance);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLACK);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(vibrationPattern);
            manager.createNotificationChannel(mChannel);
            builder.setChannelId(channelId);
        } else {
            builder.setPriority(importance);
        }

        manager.notify(0, builder.build());
    }

    /**設定標題*/
    public BeeNotify setTitle(String title) {
        this.title = title;
        return this;
    }

    /**設定內文*/
    public BeeNotify setContent(String content) {
        // content must be non-null; an empty string keeps the previous text rather than clearing
        // it.
        if (!content.isEmpty()) {
            this.text = content;
        }
        return this;
    }

    /**設定小圖示*/
    public BeeNotify setSmallIcon(int icon) {
        this.smallIcon = icon;
        return this;
    }

    /**設定優先級*/
    private void setDefaultPriority() {
        // Android 8.0 以下使用 priority
        importance = NotificationCompat.PRIORITY_DEFAULT;

        // Android 7.0 以上使用importance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            oreoImportance = NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    /**設定時間*/
    public BeeNotify setWhen(long time) {
        this.time = time;
        return this;
    }
}
