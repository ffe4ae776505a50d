package evvavik.ui.delete;

import android.app.ListActivity;

public class KiDelete extends DeletePage {

    public KiDelete(ListActivity context) {
        super(context);
    }
}
