package evvavik.pub;

import evvavik.com.mainpage.EvvaVikActivity;

/** MAT notification contacts list; not filled yet. */
public class Notification {

    public static void initData(EvvaVikActivity activity) {
    }
}
