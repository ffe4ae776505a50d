/*
 * Builds a three-row list from INIT_ITEM, and each row takes its icon and label from the parallel
 * arrays at the same index. The product row shows the selected products joined by commas and
 * switches the screen when tapped. The two memory rows show a check box read from a preference
 * keyed by product type, and a tap flips that preference and redraws the list.
 */
package evvavik.ui.transfer;

import android.app.ListActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The watch hub's settings: the products whose records it reads (a tap opens PRODUCT_SELECTOR),
 * and whether a read takes the watch's memory and clears it afterwards.
 */
public class AllTransfer extends TransferPage {

	/** Row position is the ordinal. */
	public enum INIT_ITEM {
		PRODUCTS, NFC_READ_MEM, NFC_CLEAR_MEN
	};

	/**
	 * ICON and LABEL must keep the same length and order as INIT_ITEM, because getView indexes
	 * them by row position.
	 */
	private static final int[] ICON = {R.drawable.main_kw, R.drawable.transfer_in, R.drawable.clear_mem};
	private static final int[] LABEL = {R.string.kw_products, R.string.kw_read_data, R.string.kw_clear_data};

	@Override
	public void initData(ListActivity curActivity, float screenSize) {
		super.initData(curActivity, screenSize);
		final LayoutInflater inflater = LayoutInflater.from(curActivity);
		lanAdpter = new BaseAdapter() {
			public int getCount() {
				return INIT_ITEM.values().length;
			}

			public Object getItem(int position) {
				return INIT_ITEM.values()[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call and convertView is not reused, so nothing
				// carries over from another row.
				View v = inflater.inflate(R.layout.kp_view_list_alarm_item, parent, false);
				((ImageView) v.findViewById(R.id.imageViewTitle)).setImageResource(ICON[position]);
				((TextView) v.findViewById(R.id.textViewData)).setText(LABEL[position]);
				CheckBox box = (CheckBox) v.findViewById(R.id.checkBoxSelect);
				// The box only shows the setting; the row tap is what changes it.
				box.setClickable(false);
				v.findViewById(R.id.checkBoxCF).setVisibility(View.INVISIBLE);
				if (position == INIT_ITEM.PRODUCTS.ordinal()) {
					box.setVisibility(View.INVISIBLE);
					((TextView) v.findViewById(R.id.TextViewAlarmTime)).setText(TextUtils.join(",", KwRef.getSelectedProduct()));
				} else {
					box.setChecked(isOn(INIT_ITEM.values()[position]));
				}
				return v;
			}
		};
		curActivity.setListAdapter(lanAdpter);
	}

	/** The memory settings of the watch, by its product id. */
	private static String key(INIT_ITEM item) {
		// If select_type is 3, NFC_READ_MEM reads "read_mem3" and any other item maps to
		// "clear_mem3". These are the same keys KpTransfer reads and writes.
		return (item == INIT_ITEM.NFC_READ_MEM ? "read_mem" : "clear_mem") + ProductRef.select_type;
	}

	private static boolean isOn(INIT_ITEM item) {
		// An unset key counts as on for reading memory and off for clearing it, the same defaults
		// KpTransfer uses.
		return SharedPrefsUtil.getValue(curActivity, key(item), item == INIT_ITEM.NFC_READ_MEM);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		INIT_ITEM item = INIT_ITEM.values()[position];
		if (item == INIT_ITEM.PRODUCTS) {
			// The product row only changes the screen and stores nothing here.
			ProductRef.setScreenType(SCREEN_TYPE.PRODUCT_SELECTOR);
			return;
		}
		// The current value, default included, is read and its negation is written. So the first
		// tap on an unset read row stores false.
		SharedPrefsUtil.putValue(curActivity, key(item), !isOn(item));
		lanAdpter.notifyDataSetChanged();
	}
}
