package evvavik.ui.result;

import android.app.ListActivity;

public class KdNfcBathResult extends ResultPage {

    public KdNfcBathResult(ListActivity context) {
        super(context);
    }

    /** Called by the activity when the screen changes: back to the first page... */
    public static void resetPage() {
    }

    /** ... and no button selected. */
    public static void resetBtnIndex() {
    }
}
