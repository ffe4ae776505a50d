package evvavik.ui.delete;

import android.app.ListActivity;

public class KdNfcBathDelete extends DeletePage {

    public KdNfcBathDelete(ListActivity context) {
        super(context);
    }
}
