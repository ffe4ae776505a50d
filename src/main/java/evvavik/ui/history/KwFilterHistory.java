package evvavik.ui.history;

import android.app.ListActivity;

import com.evvavik.dev.R;

/** The watch hub's history between the dates chosen on the FILTER screen, kept as e-mail text too. */
public class KwFilterHistory extends KwHistory {

    public KwFilterHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(true, row, context.getString(R.string.kw_products));
    }
}
