package evvavik.ui.result;

import android.app.ListActivity;

public class KsResult extends ResultPage {

    public KsResult(ListActivity context) {
        super(context);
    }
}
