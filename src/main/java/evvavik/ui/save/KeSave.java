package evvavik.ui.save;

import android.app.ListActivity;

public class KeSave extends SavePage {

    public KeSave(ListActivity context) {
        super(context);
    }
}
