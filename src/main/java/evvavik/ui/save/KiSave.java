package evvavik.ui.save;

import android.app.ListActivity;

import evvavik.ki.KiRef;

/** Saves the KI reading on screen for a user from the list. */
public class KiSave extends SavePage {

    public KiSave(ListActivity context) {
        super(context);
    }

    @Override
    public void initData(float scaleX) {
        showUsers(KiRef.itemResid[KiRef.SelectMode]);
    }
}
