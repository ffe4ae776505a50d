package evvavik;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/** Reads the system screen brightness and applies a brightness (0-255) to an activity window. */
public class Brightness {
    public static int brightness = 255;
    private final Context context;

    // Only keeps the context: it is built before the activity is attached.
    public Brightness(Context context) {
        this.context = context;
    }

    public int getScreenBrightness() {
        brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        return brightness;
    }

    public void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Math.max(1, Math.min(255, value)) / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
