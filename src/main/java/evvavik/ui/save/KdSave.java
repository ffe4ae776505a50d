package evvavik.ui.save;

import android.app.ListActivity;

public class KdSave extends SavePage {

    public KdSave(ListActivity context) {
        super(context);
    }
}
