package evvavik.ui.save;

import android.app.ListActivity;

import com.evvavik.dev.R;

/** SAVE screen of a blood-pressure reading: the users to store the shown reading for. */
public class KpSave extends SavePage {

    public KpSave(ListActivity context) {
        super(context);
    }

    @Override
    public void initData(float scaleX) {
        showUsers(R.drawable.main_kp);
    }
}
