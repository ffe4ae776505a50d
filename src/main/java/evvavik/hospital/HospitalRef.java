package evvavik.hospital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Hospital station (DCC-7800) state: the station's data version, the card type of the session, and
 * the DCC measure mode in which another app starts this one (action "com.evvavik.dcc.MEASURE") to
 * get one measurement back.
 */
public class HospitalRef {
    private static int version;
    private static int dataVersion;
    private static int cardType;
    private static boolean dccMeasureMode;

    /** Loads the last station version (stored by the BLE task as "7800Version"). */
    public static void init() {
        if (ProductRef.cur_activity != null) {
            version = SharedPrefsUtil.getValue(ProductRef.cur_activity, "7800Version", 0);
        }
        dataVersion = version;
        cardType = 0;
    }

    public static int getVersion() {
        return version;
    }

    public static void setVersion(int v) {
        version = v;
    }

    /** Version of the stored record shown on HISTORY_TO_RESULT. */
    public static int getDataVersion() {
        return dataVersion;
    }

    /** Set by the history page from the card type of the record it opens (1 or 2). */
    public static void setDataVersion(int v) {
        dataVersion = v;
    }

    /** 0 none, 1 insurance card, 2 health card (DdcRecord.TYPE_*). */
    public static int getCardType() {
        return cardType;
    }

    public static void setCardType(int type) {
        cardType = type;
    }

    public static void setDccMeasureMode(boolean on) {
        dccMeasureMode = on;
    }

    public static boolean isDccMeasureMode() {
        return dccMeasureMode;
    }

    /** In DCC measure mode, hands the record's readings back to the calling app as the activity result. */
    public static void setResultToDccMeasureCaller(Context context, DdcRecord record) {
        if (!dccMeasureMode || !(context instanceof Activity)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("dccSn", record.getDccSn());
        if (record.getMeasuredAt() != null) {
            data.putExtra("measuredAt", record.getMeasuredAt().getTime());
        }
        data.putExtra("sys", record.getSysP());
        data.putExtra("dia", record.getDiaP());
        data.putExtra("pulse", record.getPulse());
        data.putExtra("ipd", record.getIpd());
        data.putExtra("temp", record.getTemp());
        data.putExtra("weight", record.getWeight());
        data.putExtra("glucose", record.getGlucose());
        data.putExtra("acpc", record.getAcpc());
        ((Activity) context).setResult(Activity.RESULT_OK, data);
    }

    /** In DCC measure mode the measurement is done: return to the calling app. */
    public static void finishAfterDccMeasureDone(Context context) {
        if (dccMeasureMode && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
