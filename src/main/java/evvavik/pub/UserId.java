package evvavik.pub;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

import evvavik.com.mainpage.EvvaVikActivity;

/** User-ID settings list: one row per user slot, "(n) name"; a row opens POP.USERID_SETTING. */
public class UserId {

    public static void initData(EvvaVikActivity activity) {
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < User.getUserCount(activity); i++)
            rows.add("(" + (i + 1) + ") " + User.load(activity, i).getDisplayName());
        activity.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
    }
}
