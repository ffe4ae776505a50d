package evvavik.ui.save;

import android.app.ListActivity;

public class KpSave extends SavePage {

    public KpSave(ListActivity context) {
        super(context);
    }
}
