package evvavik.kw;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The watch hub's product list (screen PRODUCT_SELECTOR): a tick marks each product whose records
 * the hub reads (KwRef.getSelectedProduct()).
 */
public class ProductSelectorPage {
    /** Comma-separated KwRef.PRODUCT names; KwRef.init loads it. */
    public static final String KEY = "kw_select_product";

    public static void setView(EvvaVikActivity activity) {
        KwRef.PRODUCT[] all = KwRef.PRODUCT.values();
        String[] names = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            names[i] = all[i].toString();
        }
        activity.setListAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_multiple_choice, names));
        ListView l = activity.getListView();
        l.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (int i = 0; i < names.length; i++) {
            l.setItemChecked(i, KwRef.getSelectedProduct().contains(names[i]));
        }
    }

    /** The list has toggled the row; store the ticked products and reload KwRef. */
    public static void onListItemClick(ListView l, View v, int position, long id) {
        SparseBooleanArray checked = l.getCheckedItemPositions();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getCount(); i++) {
            if (checked.get(i)) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(l.getItemAtPosition(i));
            }
        }
        SharedPrefsUtil.putValue(l.getContext(), KEY, sb.toString());
        KwRef.init(l.getContext());
    }
}
