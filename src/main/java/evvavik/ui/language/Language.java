package evvavik.ui.language;

import evvavik.com.mainpage.EvvaVikActivity;

/** Voice-language list; not filled yet, so no language is offered for download. */
public class Language {
    /** Number of languages in the list (rows past it have no download). */
    public static int tatal_lang;

    public static void initData(EvvaVikActivity activity) {
    }
}
