package evvavik.ui.transfer;

import android.app.ListActivity;
import android.widget.SimpleAdapter;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

/** A settings list of label and current value rows, for pages whose rows only show a value. */
class SettingRows {

    /** Lists rows of {label, value} on the activity. */
    static void show(ListActivity activity, String[][] rows) {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        for (String[] r : rows) {
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("label", r[0]);
            m.put("value", r[1]);
            data.add(m);
        }
        activity.setListAdapter(new SimpleAdapter(activity, data, R.layout.list_item_filter,
                new String[]{"label", "value"}, new int[]{R.id.textViewData, R.id.textViewDate}));
    }
}
