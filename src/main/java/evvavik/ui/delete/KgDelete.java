package evvavik.ui.delete;

import android.app.ListActivity;

public class KgDelete extends DeletePage {

    public KgDelete(ListActivity context) {
        super(context);
    }
}
