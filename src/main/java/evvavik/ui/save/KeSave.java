package evvavik.ui.save;

import android.app.ListActivity;

import com.evvavik.dev.R;

/** Saves the KE reading on screen for a user from the list. */
public class KeSave extends SavePage {

    public KeSave(ListActivity context) {
        super(context);
    }

    @Override
    public void initData(float scaleX) {
        showUsers(R.drawable.main_ke);
    }
}
