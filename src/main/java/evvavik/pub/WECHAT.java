package evvavik.pub;

import evvavik.com.mainpage.EvvaVikActivity;

/** WeChat contacts list; not filled yet. */
public class WECHAT {

    public static void initData(EvvaVikActivity activity) {
    }
}
