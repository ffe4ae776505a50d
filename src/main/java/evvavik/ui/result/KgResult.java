package evvavik.ui.result;

import android.app.ListActivity;

public class KgResult extends ResultPage {

    public KgResult(ListActivity context) {
        super(context);
    }
}
