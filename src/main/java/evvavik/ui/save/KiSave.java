package evvavik.ui.save;

import android.app.ListActivity;

public class KiSave extends SavePage {

    public KiSave(ListActivity context) {
        super(context);
    }
}
