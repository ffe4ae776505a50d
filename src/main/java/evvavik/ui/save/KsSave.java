package evvavik.ui.save;

import android.app.ListActivity;

import com.evvavik.dev.R;

/** Saves the scale record on screen for the user checked in the list. */
public class KsSave extends SavePage {

    public KsSave(ListActivity context) {
        super(context);
    }

    @Override
    public void initData(float scaleX) {
        showUsers(R.drawable.main_kb);
    }
}
