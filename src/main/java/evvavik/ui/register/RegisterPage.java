package evvavik.ui.register;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

/** The REG_PAGE list. */
public class RegisterPage {

    public void initData(ListActivity activity) {
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
