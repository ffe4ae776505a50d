/*
 * Keeps the app's global state as public static fields, grouped by screen and product, device
 * links, key lock, measurements, alarms, UI and lists, and app flags. They are read and written
 * directly. The only helpers are setScreenType, which stores a screen as its ordinal, and
 * getWeight, which turns a stored weight into the unit picked by iWeiUnitShow. Several fields hold
 * enum ordinals rather than enum values, so a reader must map them back through the enum's
 * values().
 */
package evvavik.com.mainpage;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.nfc.Tag;
import android.util.SparseBooleanArray;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import evvavik.CMD_STATUS;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.data.fromat.MakeCardFormat;

/** App-wide state shared by the activity, pages and device tasks (all static). */
public class ProductRef {
    /** Icon ids of the product picker (index into APP.iconItem_1). */
    public static class func {
        /**
         * KP is the only constant, so its ordinal is 0 and it picks the first icon.
         */
        public enum id { KP }
    }

    // screens and products
    public static int screen_type = SCREEN_TYPE.PRODUCT.ordinal();
    /**
     * -1 matches no ordinal, so it marks that no earlier screen has been recorded yet.
     */
    public static int pre_screen_type = -1;
    /**
     * Holds a PID ordinal, while curPID and prePID hold the enum values themselves; all three
     * start at PID.NULL.
     */
    public static int select_type = PID.NULL.ordinal();
    public static PID curPID = PID.NULL;
    public static PID prePID = PID.NULL;
    public static boolean refashScreen;
    public static boolean autoSwitchScreen;
    public static boolean isActRunning;
    public static boolean isPortrait;
    public static boolean isResumed;
    public static boolean hospitalMode;
    public static boolean stillReading;
    public static Activity cur_activity;
    public static int pos;
    public static int select_other_language;

    // device links
    public static boolean BLEsupport;
    public static boolean bleConnected;
    public static BluetoothDevice bleDevice;
    public static BluetoothDevice connectbleDevice;
    public static int bleInterface;
    public static byte[] bleRecData;
    public static String deviceName;
    public static boolean headsetPlugged;
    public static boolean bleTEST;
    public static boolean isBLE;
    public static boolean isGen2BTModule;
    public static boolean getUARTData;
    public static boolean testUARTBus;
    public static int vscaleStatus;
    public static boolean isNFC;
    public static boolean deviceWithNFC;
    public static boolean check_turn_on_nfc = true;
    public static boolean isReadNFCV;
    public static boolean isReadISODEP;
    public static boolean isInitFinished;
    public static boolean RealtimeTaskRun;
    public static boolean isLogo;
    public static boolean isIC16;
    public static int prorcol_id;
    public static boolean isUsbReadMode;
    public static Tag mTag;
    public static int nfcCmdStatus;
    /**
     * Starts at IDEL, so no command is pending at startup.
     */
    public static CMD_STATUS cmd_status = CMD_STATUS.IDEL;
    public static boolean isTransfer;
    public static boolean errMessage;
    public static int errCode;
    /**
     * The NDEF strings start empty rather than null, so string calls on them work before any tag
     * has been read.
     */
    public static String ndef = "";
    public static String ndefName = "";
    public static boolean ndefClearData;
    public static int KIDNEY_RESTART;

    // lock key
    public static int cmd2Lock;
    public static int pre_cmd2Lock;
    public static int keyType;
    public static boolean isMenual;
    public static String password = "";
    public static String password_menual = "";

    // measurement values
    public static int value_pressure;
    public static int noDataTime;
    public static int restTime;
    public static boolean GET_TEMPER;
    public static int RESULT_ID;
    public static int INFO;
    public static int cmdWait;
    public static boolean lowBettary;
    public static int Systolic;
    public static int Diastolic;
    public static int Pulse;
    public static boolean IPD;
    public static int temperatureF;
    public static boolean haveTemp;
    public static int tempMonth, tempDate, tempHour, tempMinute;
    public static int Humidity;
    public static int ACPC;
    public static int Temperature;
    public static int Weight;
    public static int Blood_data;
    public static int Bmi;
    public static int kd_Avg_mode;
    public static int KdRfcType;
    public static String KdRfcDialogSwitchRequest;
    public static boolean KdRFCAlarmEnable;
    public static boolean AlarmBeep8s;
    public static int maxtmp, mintmp, defaultTmp;
    /** true = degrees Celsius. */
    public static boolean Scale = true;
    /**
     * Blood-pressure and weight units default to mmHg and kilograms.
     */
    public static boolean is_mmHg = true;
    public static boolean KGUNIT = true;
    /**
     * Index into WeiUnit and the case chosen in getWeight; the default 0 means kilograms.
     */
    public static int iWeiUnitShow;
    /**
     * The order must match getWeight: index 1 is converted to pounds and index 2 to stones.
     */
    public static final String[] WeiUnit = {"kg", "lb", "st"};
    public static int bmi_history_switch;
    public static int matUseTimeSec, matUseTimeMin, matUseTimeHr;
    public static String resultDate, resultTime;
    public static String uidInDevice;
    public static boolean isCardMode;
    public static String CardID, CardName;
    public static MakeCardFormat cardinfo = new MakeCardFormat();

    // alarms
    public static int ALARM_HR, ALARM_MIN;
    public static int ALARM1_HR, ALARM1_MIN, ALARM2_HR, ALARM2_MIN;
    public static int ALARM3_HR, ALARM3_MIN, ALARM4_HR, ALARM4_MIN;
    public static int ALARM_ON_OFF, ALARM_ON_OFF_KD;
    public static boolean is24Hour;

    // UI and lists
    public static float litTitleSize = 20f;
    public static float listTeatSize = 24f;
    public static int[] titleImg = new int[2];
    public static int[] userImg = new int[2];
    public static int dialogWidth;
    public static BaseAdapter resultDataAdpter;
    /**
     * A SparseBooleanArray returns false for any position never set, so only ticked rows need
     * entries.
     */
    public static SparseBooleanArray isSelected = new SparseBooleanArray();
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String TIME_FORMAT = "HH:mm";
    /**
     * Both formatters are built once, at class initialisation, from DATE_FORMAT and TIME_FORMAT.
     * Assigning a new pattern string later does not change them. They give a four-digit year with
     * two-digit month and day, and a 24-hour time.
     */
    public static SimpleDateFormat myFmtDate = new SimpleDateFormat(DATE_FORMAT);
    public static SimpleDateFormat myFmtTime = new SimpleDateFormat(TIME_FORMAT);
    /**
     * Calendar.getInstance captures the current time when the class loads, so both filter bounds
     * start at that moment until they are set.
     */
    public static Calendar startCalendar = Calendar.getInstance();
    public static Calendar endCalendar = Calendar.getInstance();
    public static boolean showFilterResult;
    public static String email_message;
    public static int userId;
    public static String userName = "";
    public static String userIdstr = "";

    // app flags
    public static boolean isLiteVersion = true;
    public static boolean isAdvanced;
    public static boolean voiceStatus = true;
    public static boolean voiceMode;
    public static boolean VoiceTaskStop;
    public static boolean m_keep_running;
    public static String rawFileDir;
    public static boolean EXTERN_RAW;
    public static boolean exitApp;
    public static boolean getRegAcount;
    public static boolean getRegDataFromServer;
    public static boolean had_show_server_errmsg;
    public static String modelName_str;
    public static boolean RegAgree;
    public static boolean NOTIFY;
    public static String IMAGE_URL;
    public static String LINK;

    /**
     * Only the ordinal is stored. SleepTime.getDelay turns it back into the enum with
     * SCREEN_TYPE.values()[screenType], so the value must stay a valid ordinal.
     */
    public static void setScreenType(SCREEN_TYPE type) {
        screen_type = type.ordinal();
    }

    /** Converts a weight in tenths of a kilogram to tenths of the unit shown (WeiUnit[iWeiUnitShow]). */
    public static double getWeight(double tenthsKg) {
        // For 700 (70.0 kg), index 1 gives 1543.234 (about 154.3 lb) and index 2 gives 110.2311
        // (about 11.0 st). Index 0, or any other index, returns the input unchanged. No rounding
        // is done here.
        switch (iWeiUnitShow) {
            case 1:
                return tenthsKg * 2.20462;
            case 2:
                return tenthsKg * 0.157473;
            default:
                return tenthsKg;
        }
    }
}
