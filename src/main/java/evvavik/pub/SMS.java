package evvavik.pub;

import evvavik.com.mainpage.EvvaVikActivity;

/** SMS contacts list; not filled yet. */
public class SMS {

    public static void initData(EvvaVikActivity activity) {
    }
}
