package evvavik.ui.transfer;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kg.KgRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Glucose meter settings: the unit (a tap switches mg/dL and mmol/L, pref "kgunit"), and the strip
 * code and meal mark, whose rows open their own screens (SET_CODE, SET_ACPC).
 */
public class KgTransfer extends TransferPage {

    /** Row position is the ordinal. */
    public enum INIT_ITEM {
        UNIT, CODE, ACPC
    }

    @Override
    public void initData(ListActivity curActivity, float scaleX) {
        super.initData(curActivity, scaleX);
        SettingRows.show(curActivity, new String[][]{
                {curActivity.getString(R.string.setting_unit), KgRef.unit()},
                {curActivity.getString(R.string.kg_code), String.valueOf(KgRef.getCode(curActivity))},
                {curActivity.getString(R.string.kg_meal), KgRef.acpc(KgRef.loadACPC(curActivity))}});
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        switch (INIT_ITEM.values()[position]) {
            case UNIT:
                ProductRef.KGUNIT = !ProductRef.KGUNIT;
                SharedPrefsUtil.putValue(curActivity, "kgunit", ProductRef.KGUNIT);
                initData(curActivity, 0);
                break;
            case CODE:
                ProductRef.setScreenType(SCREEN_TYPE.SET_CODE);
                break;
            case ACPC:
                ProductRef.setScreenType(SCREEN_TYPE.SET_ACPC);
                break;
        }
    }
}
