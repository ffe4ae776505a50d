package evvavik.kd;

import android.content.Context;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/** Thermometer (KD) product, measuring mode and RFC sensor type state. */
public class KdRef {
    public enum PRODUCT { CBT, BBT, DTT, NFC }

    /** Measuring modes; ordinal 0 is the plain body mode, so KdRfcType > 0 marks an RFC sensor type. */
    public enum MODE { ORAL, BASAL, AXILLARY, FOREHEAD, AMBIENT, LIQUID, ANIMMAL }

    public enum TYPE { NORMAL, BATH }

    /** KdRef.MODE ordinal of the KD screens. */
    public static int SelectMode;

    private static final MODE[] RFC_TYPES = {MODE.AMBIENT, MODE.AXILLARY, MODE.FOREHEAD, MODE.LIQUID, MODE.ANIMMAL};
    private static final int[] RFC_ICONS = {R.drawable.kd_rfc_ambient, R.drawable.kd_rfc_axillary,
            R.drawable.kd_rfc_forehead, R.drawable.kd_rfc_liquid, R.drawable.kd_rfc_animal};
    private static final int[] HUMIDITY_ICONS = {R.drawable.status_humidity_1_1, R.drawable.status_humidity_2_1,
            R.drawable.status_humidity_3_1, R.drawable.status_humidity_4_1, R.drawable.status_humidity_5_1,
            R.drawable.status_humidity_6_1};

    private static Context context;
    private static PRODUCT product = PRODUCT.BBT;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static PRODUCT getProduct() {
        return product;
    }

    public static void setProduct(PRODUCT p) {
        product = p;
    }

    /** The product that records of a measuring mode belong to: basal readings are BBT, all others CBT. */
    public static PRODUCT getProduct(MODE mode) {
        return mode == MODE.BASAL ? PRODUCT.BBT : PRODUCT.CBT;
    }

    /** A liquid-sensor reading is a bath reading. */
    public static TYPE getType() {
        return ProductRef.KdRfcType == MODE.LIQUID.ordinal() ? TYPE.BATH : TYPE.NORMAL;
    }

    /** Database of the current product's records; the caller appends ProductRef.userId. */
    public static String getDatabaseName() {
        return "kd_" + product.name().toLowerCase() + "_result_data_db_";
    }

    public static int getIconResId() {
        switch (product) {
            case BBT:
                return R.drawable.main_kd;
            case DTT:
                return R.drawable.main_dtt;
            default:
                return R.drawable.main_kd122;
        }
    }

    /** Icon of ProductRef.KdRfcType; with next, first steps KdRfcType to the next RFC type (and stores it). */
    public static int getKdRfcTypeDrawableRes(boolean next) {
        int i = rfcIndex(ProductRef.KdRfcType);
        if (next) {
            i = (i + 1) % RFC_TYPES.length;
            ProductRef.KdRfcType = RFC_TYPES[i].ordinal();
            if (context != null) {
                SharedPrefsUtil.putValue(context, "kd_rfc_type", ProductRef.KdRfcType);
            }
        }
        return i < 0 ? getIconResId() : RFC_ICONS[i];
    }

    /** Humidity in tenths of a percent to one of six level icons. */
    public static int getHumidityDrawableRes(int humidity) {
        int level = humidity * HUMIDITY_ICONS.length / 1000;
        return HUMIDITY_ICONS[Math.max(0, Math.min(HUMIDITY_ICONS.length - 1, level))];
    }

    /** Brings back the last RFC type chosen when no reading has set a valid one. */
    public static void resetKdRfcType(Context c) {
        if (rfcIndex(ProductRef.KdRfcType) < 0) {
            ProductRef.KdRfcType = SharedPrefsUtil.getValue(c, "kd_rfc_type", -1);
        }
    }

    private static int rfcIndex(int type) {
        for (int i = 0; i < RFC_TYPES.length; i++) {
            if (RFC_TYPES[i].ordinal() == type) {
                return i;
            }
        }
        return -1;
    }
}
