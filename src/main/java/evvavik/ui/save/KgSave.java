package evvavik.ui.save;

import android.app.ListActivity;

public class KgSave extends SavePage {

    public KgSave(ListActivity context) {
        super(context);
    }
}
