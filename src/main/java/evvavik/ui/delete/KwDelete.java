package evvavik.ui.delete;

import android.app.ListActivity;

public class KwDelete extends DeletePage {

    public KwDelete(ListActivity context) {
        super(context);
    }
}
