/*
 * Reads and writes typed values in the private preference file "data" through three getValue and
 * three putValue overloads, each reopening the file from the Context it is given. The string
 * constants are keys that callers pass to these methods, sometimes with a suffix added. The other
 * public static fields are plain process-wide state that other classes read and assign directly;
 * they are never written to the preference file and last only as long as the process.
 */
package evvavik.ou21010518;

import android.content.Context;
import android.content.SharedPreferences;

/** Preference helpers over the app's "data" preferences, plus shared runtime flags. */
public class SharedPrefsUtil {
    /**
     * Every helper opens this one file in MODE_PRIVATE, so the keys below share a single namespace
     * whatever their type.
     */
    private static final String PREFS_NAME = "data";

    // preference keys
    public static final String REG_FIRST_NAME = "first_name";
    public static final String REG_LAST_NAME = "last_name";
    public static final String REG_GANDER_BOOL = "gender";
    public static final String REG_COUNTRY = "country";
    public static final String REG_BIRTH = "birth";
    public static final String REG_BIRTH_BE_SET = "birth_be_set";
    public static final String REG_EMAIL = "email";
    public static final String REG_EMAIL_CONFIRED = "email_confirmed";
    /**
     * DialogSwitch's DEVICE_MODEL dialog stores ProductRef.modelName_str under this key when OK is
     * pressed.
     */
    public static final String REG_PRODUCT_MODEL = "product_model";
    public static final String REG_PRODUCT_SN = "product_sn";
    public static final String REG_PURCHASE = "purchase";
    // per-user keys, suffixed with the user position
    public static final String USER_TYPE = "user_type";
    public static final String UID = "uid";
    public static final String USERNAME = "username";
    public static final String DOB = "dob";
    public static final String SEX = "sex";
    public static final String HEIGHT = "height";
    public static final String USER_COUNT = "user_count";
    public static final int DEFAULT_USER_COUNT = 4;
    /** Select flags of the five notification contacts, suffixed with the user id. */
    public static final String[] notifi_select = {"notifi_select0", "notifi_select1", "notifi_select2",
            "notifi_select3", "notifi_select4"};

    // phone model quirks
    public static String device, model;
    public static String PHONENAME = "";
    public static int SMN;
    public static int Threshold;
    public static int MEMORYRANGE3;

    // audio-jack memory read
    public static int READDTT, ALLMEMORY, READBACKLOST, WAIT50, FIRST50, FIND58, FIRST54, RESAVE;
    /**
     * Ten slots allocated at class load; AudioCmdTaskGrad takes index 9 as the slot number for a
     * ReadspecificMemory command.
     */
    public static int[] LOSTMEMORY = new int[10];
    public static int CF;
    public static int DialogOpen;
    public static int EMAIL_SENT_IMG;
    public static boolean isTouchingViewMeasureIcon;
    public static boolean isNoDataFromKi8271;
    public static boolean isShowDataFromKi8271;

    // KP / DDC records to upload
    public static String KPCID2 = " ";
    /**
     * These arrays stay null until some caller assigns them, so readers must not index them before
     * that.
     */
    public static String[] KPCID;
    public static String[] TIME;
    public static int[] SYS, DIA, Pulse, IPD;
    public static int HISTORYCOUNT;
    public static String CARDID;
    public static String BIRTHDAY;
    public static int KP_7800_KG_MANUAL;
    public static boolean ONLY_MEASURE_UPDLOAD;

    // MAT alarms and notifications
    public static boolean LOWBAT;
    public static String ID = "";
    public static String secret = "";
    public static String sourceName = "";
    public static boolean status404;
    public static boolean WATEREBACK;
    public static String T = "";
    public static boolean READY;
    public static int AFT_TIME;
    public static boolean FIVEMIN, FIVTYSEC, THREESEC;
    public static boolean isMoveAbnormal;
    public static boolean isBackground;
    public static boolean isMATAlarmPlaying;
    public static int DIALOG_MSG;
    public static boolean AFT_ON, AFM_ON, AFH_ON, AFT_H_ON, AFT_L_ON;
    public static boolean AFT_REMUSIC, AFM_REMUSIC, AFH_REMUSIC;
    public static boolean BLE_RECONNECTING_FAILED;
    public static int UNNET;
    /**
     * Fixed at 100 entries, allocated once; callers index them directly, so an index of 100 or
     * more throws.
     */
    public static String[] MAT_DATE = new String[100];
    public static String[] MAT_MSG = new String[100];
    public static String MAT_HISTRY_ID = "";
    public static String[] MATDATE_TREND;

    /**
     * Android returns the same SharedPreferences instance for a name within a process, so opening
     * it on every call does not reload the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type's putValue makes
     * getBoolean throw ClassCastException.
     */
    public static boolean getValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * Same type rule: read an int key only with this overload.
     */
    public static int getValue(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * A String key with no stored value yields defValue, which callers here pass as "".
     */
    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * apply updates the in-memory map at once, so a getValue right after sees the new value; the
     * disk write happens later and its result is not reported.
     */
    public static void putValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        // Same apply behaviour for int values.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putValue(Context context, String key, String value) {
        // Same apply behaviour for String values.
        prefs(context).edit().putString(key, value).apply();
    }
}
