package evvavik.ui.save;

import android.app.ListActivity;

public class KsSave extends SavePage {

    public KsSave(ListActivity context) {
        super(context);
    }
}
