package evvavik.ki;

import android.app.Activity;

import com.evvavik.dev.R;

import evvavik.ou21010518.SharedPrefsUtil;

/** Infrared thermometer (KI) measuring mode. */
public class KiRef {
    public enum MODE { FOREHEAD, EAR, OBJECT }

    /** KiRef.MODE ordinal; also indexes itemResid. */
    public static int SelectMode;
    public static final int[] itemResid = {R.drawable.ki_mode_forehead, R.drawable.ki_mode_ear, R.drawable.ki_mode_object};

    /** Steps to the next mode and stores it. */
    public static void rotateMode(Activity activity) {
        SelectMode = (SelectMode + 1) % MODE.values().length;
        SharedPrefsUtil.putValue(activity, "temper_view_mode", SelectMode);
    }
}
