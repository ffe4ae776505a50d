package evvavik.ui.result;

import android.app.ListActivity;

public class KeResult extends ResultPage {

    public KeResult(ListActivity context) {
        super(context);
    }
}
