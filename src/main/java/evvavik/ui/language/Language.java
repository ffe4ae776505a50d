package evvavik.ui.language;

import android.widget.ArrayAdapter;

import com.evvavik.dev.R;

import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Voice-language list (LANGUAGE_SET): one row per LANGUAGE, in its order, telling which packs are
 * downloaded and which is in use; the last row (OTHER) fetches the index of other languages.
 */
public class Language {
    /** Number of languages in the list (rows past it have no download). */
    public static int tatal_lang;

    public static void initData(EvvaVikActivity activity) {
        String[] names = activity.getResources().getStringArray(R.array.CONTRTY_NAME);
        int[] ids = activity.getResources().getIntArray(R.array.CONTRTY_ID);
        tatal_lang = names.length;
        int current = SharedPrefsUtil.getValue(activity, languageKey(), LANGUAGE.ENIGISH.ordinal());
        String[] rows = new String[LANGUAGE.values().length];
        for (int i = 0; i < rows.length; i++) {
            if (i >= tatal_lang) {
                rows[i] = activity.getString(R.string.lang_other);
                continue;
            }
            rows[i] = names[i];
            if (OtherLangItem.packDir(activity, ids[i]).isDirectory())
                rows[i] += " \u2014 " + activity.getString(R.string.lang_downloaded);
            if (i == current)
                rows[i] += " \u2014 " + activity.getString(R.string.lang_in_use);
        }
        activity.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
    }

    /** The preference of the voice language: one for the hospital station, else one per user. */
    public static String languageKey() {
        return ProductRef.select_type == PID.HOSPITAL.ordinal() ? "hospital_language" : "language" + ProductRef.userId;
    }
}
