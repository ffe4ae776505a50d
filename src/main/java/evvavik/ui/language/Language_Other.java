package evvavik.ui.language;

import evvavik.com.mainpage.EvvaVikActivity;

/** List of other downloadable voice languages; not filled yet. */
public class Language_Other {

    public static void initData(EvvaVikActivity activity) {
    }
}
