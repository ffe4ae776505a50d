package evvavik.pub;

import evvavik.com.mainpage.EvvaVikActivity;

/** User-ID settings list; not filled yet. */
public class UserId {

    public static void initData(EvvaVikActivity activity) {
    }
}
