package evvavik.kg;

import android.view.View;

import evvavik.com.mainpage.EvvaVikActivity;

/** Glucose before/after-meal (AC/PC) setting page body; empty for now. */
public class KG_ACPC {

    public static View setView(EvvaVikActivity activity, int width, int height, int[] pos) {
        return new View(activity);
    }
}
