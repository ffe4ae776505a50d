package evvavik.ui.save;

import android.app.ListActivity;

import com.evvavik.dev.R;

/** Saves the KG reading on screen for a user from the list. */
public class KgSave extends SavePage {

    public KgSave(ListActivity context) {
        super(context);
    }

    @Override
    public void initData(float scaleX) {
        showUsers(R.drawable.main_kg);
    }
}
