package evvavik.pub;

import android.view.View;

import evvavik.com.mainpage.EvvaVikActivity;

/** KL main settings page body; empty for now. */
public class KL_MAIN {

    public static View setView(EvvaVikActivity activity, int width, int height, int[] pos) {
        return new View(activity);
    }
}
