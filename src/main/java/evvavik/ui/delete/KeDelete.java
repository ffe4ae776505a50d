package evvavik.ui.delete;

import android.app.ListActivity;

public class KeDelete extends DeletePage {

    public KeDelete(ListActivity context) {
        super(context);
    }
}
