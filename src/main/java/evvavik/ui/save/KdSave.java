package evvavik.ui.save;

import android.app.ListActivity;

import evvavik.kd.KdRef;

/** Saves the thermometer reading on screen for a chosen user. */
public class KdSave extends SavePage {

    public KdSave(ListActivity context) {
        super(context);
    }

    @Override
    public void initData(float scaleX) {
        showUsers(KdRef.getIconResId());
    }
}
