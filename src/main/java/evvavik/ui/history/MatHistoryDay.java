package evvavik.ui.history;

import android.app.Activity;
import android.app.ListActivity;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public class MatHistoryDay extends HistoryPage {

    public MatHistoryDay(ListActivity context) {
        super(context);
    }

    /** The HISTORY_DAY pager's pages, one view per day, each sized by params. */
    public ArrayList<View> getListView(Activity activity, AbsoluteLayout.LayoutParams params) {
        return new ArrayList<View>();
    }
}
