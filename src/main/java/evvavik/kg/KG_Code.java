package evvavik.kg;

import android.graphics.Typeface;
import android.view.View;

import evvavik.com.mainpage.EvvaVikActivity;

/** Glucose strip-code setting page body; empty for now. */
public class KG_Code {

    public static View setView(EvvaVikActivity activity, int width, int height, int[] pos, Typeface font) {
        return new View(activity);
    }
}
