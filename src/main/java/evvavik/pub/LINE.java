package evvavik.pub;

import android.widget.ArrayAdapter;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;

/** LINE list: the ways to share by LINE (R.array.LINE_ITEMS); a row opens WEB_LINE, which hands the reading to LINE's web page. */
public class LINE {

    public static void initData(EvvaVikActivity activity) {
        activity.setListAdapter(ArrayAdapter.createFromResource(activity, R.array.LINE_ITEMS, android.R.layout.simple_list_item_1));
    }
}
