package evvavik.pub;

import evvavik.com.mainpage.EvvaVikActivity;

/** LINE contacts list; not filled yet. */
public class LINE {

    public static void initData(EvvaVikActivity activity) {
    }
}
