package evvavik.pub;

import android.widget.ArrayAdapter;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;

/** WeChat list: the ways to share by WeChat (R.array.WECHAT_ITEMS); a row opens WEB_WECHAT. */
public class WECHAT {

    public static void initData(EvvaVikActivity activity) {
        activity.setListAdapter(ArrayAdapter.createFromResource(activity, R.array.WECHAT_ITEMS, android.R.layout.simple_list_item_1));
    }
}
