package evvavik.ui.save;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

/**
 * A list page of the SAVE and FILTER screens. Built in the activity's field initialisers, so the
 * constructor only keeps the activity.
 */
public abstract class SavePage {

    protected ListActivity context;

    public SavePage(ListActivity context) {
        this.context = context;
    }

    /** Builds the rows and sets the list adapter. */
    public void initData(float scaleX) {
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
