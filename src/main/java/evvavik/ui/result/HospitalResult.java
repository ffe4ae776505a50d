package evvavik.ui.result;

import android.app.ListActivity;

public class HospitalResult extends ResultPage {

    public HospitalResult(ListActivity context) {
        super(context);
    }
}
