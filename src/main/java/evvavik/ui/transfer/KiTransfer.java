/*
 * The page has a single row, so any tap toggles the shared ProductRef.Scale flag, stores it, and
 * rebuilds the list through initData.
 */
package evvavik.ui.transfer;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/** Infrared thermometer settings: the scale (a tap switches \u2103 and \u2109, pref "ki_unit"). */
public class KiTransfer extends TransferPage {

    @Override
    public void initData(ListActivity curActivity, float scaleX) {
        super.initData(curActivity, scaleX);
        SettingRows.show(curActivity, new String[][]{
                {curActivity.getString(R.string.setting_unit), ProductRef.Scale ? "\u2103" : "\u2109"}});
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The KD and KE pages flip this same flag, but each page stores it under its own
        // preference key.
        ProductRef.Scale = !ProductRef.Scale;
        SharedPrefsUtil.putValue(curActivity, "ki_unit", ProductRef.Scale);
        initData(curActivity, 0);
    }
}
