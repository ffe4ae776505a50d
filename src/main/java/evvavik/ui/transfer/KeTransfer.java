/*
 * Shows two label-and-value rows through SettingRows. A tap changes the setting at the row's
 * INIT_ITEM position, stores it, and rebuilds the list by calling initData again.
 */
package evvavik.ui.transfer;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ke.KeRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * KE settings: the scale (a tap switches \u2103 and \u2109, pref "keunit") and the measuring type
 * (a tap steps KeRef.SelectMode, pref "ke_type").
 */
public class KeTransfer extends TransferPage {

    /** Row position is the ordinal. */
    public enum INIT_ITEM {
        UNIT, TYPE
    }

    @Override
    public void initData(ListActivity curActivity, float scaleX) {
        super.initData(curActivity, scaleX);
        // The type is shown counting from one, so SelectMode 0 reads as 1.
        SettingRows.show(curActivity, new String[][]{
                {curActivity.getString(R.string.setting_unit), ProductRef.Scale ? "\u2103" : "\u2109"},
                {curActivity.getString(R.string.ke_type), String.valueOf(KeRef.SelectMode + 1)}});
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        switch (INIT_ITEM.values()[position]) {
            case UNIT:
                ProductRef.Scale = !ProductRef.Scale;
                SharedPrefsUtil.putValue(curActivity, "keunit", ProductRef.Scale);
                break;
            case TYPE:
                // The mode wraps at the length of KeRef.itemResid: with 3 entries, 2 steps to 0.
                KeRef.SelectMode = (KeRef.SelectMode + 1) % KeRef.itemResid.length;
                SharedPrefsUtil.putValue(curActivity, "ke_type", KeRef.SelectMode);
                break;
        }
        // Rebuilding the adapter is what refreshes the shown values. The scale argument is not
        // used by initData.
        initData(curActivity, 0);
    }
}
