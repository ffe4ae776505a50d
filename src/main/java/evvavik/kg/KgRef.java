package evvavik.kg;

import android.content.Context;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Glucose meter (KG) values as the screens show them: records hold mg/dL ×10 (SaveResult), shown
 * in mg/dL or mmol/L by ProductRef.KGUNIT (pref "kgunit"); the meal mark (ProductRef.ACPC, 0 before
 * a meal, 1 after) and the strip code are kept in prefs.
 */
public class KgRef {
    /** mg/dL in one mmol/L of glucose. */
    private static final float MG_PER_MMOL = 18f;

    public static String unit() {
        return ProductRef.KGUNIT ? "mg/dL" : "mmol/L";
    }

    /** A stored value (mg/dL ×10) in the unit shown. */
    public static float number(int tenthsMgDl) {
        return ProductRef.KGUNIT ? tenthsMgDl / 10 : tenthsMgDl / 10f / MG_PER_MMOL;
    }

    public static String text(int tenthsMgDl) {
        return ProductRef.KGUNIT ? String.valueOf(tenthsMgDl / 10) : String.format("%.1f", number(tenthsMgDl));
    }

    public static String acpc(int mark) {
        return mark == 1 ? "PC" : "AC";
    }

    public static int getCode(Context context) {
        return SharedPrefsUtil.getValue(context, "kg_code", 1);
    }

    public static void setCode(Context context, int code) {
        SharedPrefsUtil.putValue(context, "kg_code", code);
    }

    /** Reads the stored meal mark into ProductRef.ACPC. */
    public static int loadACPC(Context context) {
        return ProductRef.ACPC = SharedPrefsUtil.getValue(context, "kg_acpc", 0);
    }

    public static void setACPC(Context context, int mark) {
        ProductRef.ACPC = mark;
        SharedPrefsUtil.putValue(context, "kg_acpc", mark);
    }
}
