package evvavik.ui.result;

import android.app.ListActivity;

public class AvgResult extends ResultPage {

    public AvgResult(ListActivity context) {
        super(context);
    }
}
