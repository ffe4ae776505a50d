/*
 * Keeps the scale's height unit in memory and in shared preferences under "kb_height_unit".
 */
package evvavik.kb;

import android.content.Context;

import evvavik.ou21010518.SharedPrefsUtil;

/** Scale (KB) settings: the height unit (0 = cm, 1 = inch). */
public class KbRef {
    private static Context context;
    private static int heightUnit;

    public static void init(Context c) {
        context = c.getApplicationContext();
        // Falls back to 0 (cm) when nothing is stored.
        heightUnit = SharedPrefsUtil.getValue(context, "kb_height_unit", 0);
    }

    public static int getHeightUnit() {
        return heightUnit;
    }

    public static void setHeightUnit(int unit) {
        heightUnit = unit;
        // Before init, a change is held only in memory and is not stored.
        if (context != null) {
            SharedPrefsUtil.putValue(context, "kb_height_unit", unit);
        }
    }

    public static CharSequence getHeightUnitText() {
        // Any value other than 0 reads as inch.
        return heightUnit == 0 ? "cm" : "inch";
    }
}
