package evvavik.pub;

import evvavik.com.mainpage.EvvaVikActivity;

/** E-mail contacts list; not filled yet. */
public class Email {

    public static void initData(EvvaVikActivity activity) {
    }
}
