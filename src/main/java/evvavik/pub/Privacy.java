package evvavik.pub;

import android.view.View;

import evvavik.com.mainpage.EvvaVikActivity;

/** Privacy statement page body; empty for now. */
public class Privacy {

    public static View setView(EvvaVikActivity activity, int width, int height, int[] pos, int lebelH) {
        return new View(activity);
    }
}
