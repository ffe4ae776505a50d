package evvavik.pub;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * E-mail contacts list: CONTACTS rows, each the address stored under KEY + row + user id; a row
 * opens POP.EMAIL_SETTING. A result sent by e-mail goes to all of them.
 */
public class Email {
    public static final String KEY = "email_contact";
    public static final int CONTACTS = 5;

    public static void initData(EvvaVikActivity activity) {
        fill(activity, KEY);
    }

    /** The list of the contacts stored under key. */
    static void fill(EvvaVikActivity activity, String key) {
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < CONTACTS; i++)
            rows.add("(" + (i + 1) + ") " + SharedPrefsUtil.getValue(activity, key + i + ProductRef.userId, ""));
        activity.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
    }

    /** The stored contacts under key, joined by separator ("" when none). */
    public static String contacts(Context context, String key, String separator) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < CONTACTS; i++) {
            String c = SharedPrefsUtil.getValue(context, key + i + ProductRef.userId, "");
            if (!c.isEmpty())
                all.append(all.length() == 0 ? "" : separator).append(c);
        }
        return all.toString();
    }
}
