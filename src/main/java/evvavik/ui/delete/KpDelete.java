package evvavik.ui.delete;

import android.app.ListActivity;

public class KpDelete extends DeletePage {

    public KpDelete(ListActivity context) {
        super(context);
    }
}
