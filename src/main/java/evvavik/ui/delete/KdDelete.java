package evvavik.ui.delete;

import android.app.ListActivity;

public class KdDelete extends DeletePage {

    public KdDelete(ListActivity context) {
        super(context);
    }
}
