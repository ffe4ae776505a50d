/*
 * Lists the names of the static items list and binds each row to the item at the same position. A
 * tap copies that item's name, URL and type into activity.itemLanguage, and then opens the
 * download dialog, which works from that copy.
 */
package evvavik.ui.language;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.pub.POP;

/**
 * List of other downloadable voice languages (OTHER_LANGUAGE), from the index LangIndexDownloadTask
 * fetched; a tap on a row offers its pack for download (POP.DOWNLOAD_LANG).
 */
public class Language_Other {
    /** The languages of the last index fetched. */
    static final List<OtherLangItem> items = new ArrayList<OtherLangItem>();

    public static void initData(final EvvaVikActivity activity) {
        List<String> names = new ArrayList<String>();
        for (OtherLangItem item : items)
            names.add(item.getLanguage());
        // Rows map to items by position alone, so items must keep the order it had when names was
        // built.
        activity.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // getView runs again for recycled rows, and each call sets a new listener with the
                // row's current position.
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        OtherLangItem item = items.get(position);
                        activity.itemLanguage.setLanguage(item.getLanguage());
                        activity.itemLanguage.setUrl(item.getUrl());
                        activity.itemLanguage.setLangType(item.getLangType());
                        activity.errDialog(POP.DOWNLOAD_LANG.ordinal());
                    }
                });
                return row;
            }
        });
    }
}
