package evvavik.ui.save;

import android.app.ListActivity;

public class hospitalSave extends SavePage {

    public hospitalSave(ListActivity context) {
        super(context);
    }
}
