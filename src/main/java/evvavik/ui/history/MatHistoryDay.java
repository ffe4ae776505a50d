/*
 * Groups the ticked products' records by date string and builds one vertical page per day: a date
 * heading above a list of that day's records. readAll returns records newest first and the
 * LinkedHashMap keeps insertion order, so pages run newest day first and each day's records stay
 * newest first. One identity map, filled by readAll, is shared by every page's row text and tap
 * handler to look up each record's product.
 */
package evvavik.ui.history;

import android.app.Activity;
import android.app.ListActivity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;
import evvavik.pub.DataBank;

/**
 * The watch hub's history by day (HISTORY_DAY): one pager page per day, the newest day first, each
 * listing that day's records as KwHistory does. A tap opens the record on its product's result page.
 */
public class MatHistoryDay extends HistoryPage {

    public MatHistoryDay(ListActivity context) {
        super(context);
    }

    /** The HISTORY_DAY pager's pages, one view per day, each sized by params. */
    public ArrayList<View> getListView(Activity activity, AbsoluteLayout.LayoutParams params) {
        // Keyed by identity, so two records with equal contents stay separate entries, each tied
        // to the product it was read from.
        final Map<DataBank, KwRef.PRODUCT> products = new IdentityHashMap<DataBank, KwRef.PRODUCT>();
        Map<String, Vector<DataBank>> days = new LinkedHashMap<String, Vector<DataBank>>();
        // false reads every date, not only the FILTER screen's range.
        for (DataBank bank : KwHistory.readAll(activity, false, products)) {
            if (!days.containsKey(bank.getDate()))
                days.put(bank.getDate(), new Vector<DataBank>());
            days.get(bank.getDate()).add(bank);
        }
        ArrayList<View> pages = new ArrayList<View>();
        for (Map.Entry<String, Vector<DataBank>> day : days.entrySet()) {
            LinearLayout page = new LinearLayout(activity);
            page.setOrientation(LinearLayout.VERTICAL);
            // Each page takes the pager's width and height from params.
            page.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height));
            TextView date = new TextView(activity);
            date.setText(day.getKey());
            date.setTextSize(ProductRef.litTitleSize);
            page.addView(date);
            // Captured by the listener below, so a tap's position indexes this day's records, not
            // the whole merged list.
            final Vector<DataBank> rows = day.getValue();
            ListView list = new ListView(activity);
            list.setAdapter(new RecordAdapter(activity, rows, KwHistory.row(products), false));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    KwHistory.open(rows.get(position), products.get(rows.get(position)));
                }
            });
            page.addView(list);
            pages.add(page);
        }
        return pages;
    }
}
