package evvavik.ui.transfer;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Blood-pressure settings (INIT_SETTING), in the rows of KbTransfer: the pressure unit, the
 * spoken result, and the device-memory choices that the device links read ("read_mem" and
 * "clear_mem" + select_type). A tap on a row changes its setting and stores it at once.
 */
public class KpTransfer extends TransferPage {

	/** The rows these pages can show; each keeps its icon and label. */
	public enum INIT_ITEM {
		UNIT(R.drawable.view_list_cf, "UNIT :"), VOICE(R.drawable.kp_voice, "VOICE :"),
		RESTART(R.drawable.view_list_clock, "RESTART :"), NFC_READ_MEM(R.drawable.transfer_in, "READ DATA:"),
		NFC_CLEAR_MEM(R.drawable.clear_mem, "CLEAR DATA:");

		final int resId;
		final String label;

		INIT_ITEM(int resId, String label) {
			this.resId = resId;
			this.label = label;
		}
	}

	/** The restart choices, in the order of the number wheel on the KIDENY and DENTIST screens. */
	private static final int[] RESTART_VALUES = {0, 1, 5, 10, 15, 20, 25, 30};

	/** The rows of this page, top to bottom; a row's position indexes it and ProductRef.isSelected. */
	protected INIT_ITEM[] items = {INIT_ITEM.UNIT, INIT_ITEM.VOICE, INIT_ITEM.NFC_READ_MEM, INIT_ITEM.NFC_CLEAR_MEM};

	@Override
	public void initData(ListActivity curActivity, float screenSize) {
		super.initData(curActivity, screenSize);
		ProductRef.is_mmHg = SharedPrefsUtil.getValue(curActivity, "kpunit", ProductRef.is_mmHg);
		ProductRef.voiceStatus = SharedPrefsUtil.getValue(curActivity, "voice_status" + ProductRef.userId, true);
		ProductRef.KIDNEY_RESTART = SharedPrefsUtil.getValue(curActivity, "kidney_restart", ProductRef.KIDNEY_RESTART);
		// The boxes show isSelected by position; the row taps keep it and the preferences alike.
		ProductRef.isSelected.clear();
		for (int i = 0; i < items.length; i++) {
			switch (items[i]) {
			case VOICE:
				ProductRef.isSelected.put(i, ProductRef.voiceStatus);
				break;
			case NFC_READ_MEM:
				ProductRef.isSelected.put(i, SharedPrefsUtil.getValue(curActivity, "read_mem" + ProductRef.select_type, true));
				break;
			case NFC_CLEAR_MEM:
				ProductRef.isSelected.put(i, SharedPrefsUtil.getValue(curActivity, "clear_mem" + ProductRef.select_type, false));
				break;
			default:
				break;
			}
		}
		lanAdpter = new ListAdapter(curActivity, items);
		curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		boolean checked = !ProductRef.isSelected.get(position);
		switch (items[position]) {
		case UNIT:
			ProductRef.is_mmHg = !ProductRef.is_mmHg;
			SharedPrefsUtil.putValue(curActivity, "kpunit", ProductRef.is_mmHg);
			break;
		case RESTART:
			// The next choice, after the last one back to 0 (off).
			int next = 0;
			for (int i = 0; i < RESTART_VALUES.length - 1; i++)
				if (RESTART_VALUES[i] == ProductRef.KIDNEY_RESTART)
					next = RESTART_VALUES[i + 1];
			ProductRef.KIDNEY_RESTART = next;
			SharedPrefsUtil.putValue(curActivity, "kidney_restart", next);
			break;
		case VOICE:
			ProductRef.voiceStatus = checked;
			SharedPrefsUtil.putValue(curActivity, "voice_status" + ProductRef.userId, checked);
			ProductRef.isSelected.put(position, checked);
			break;
		case NFC_READ_MEM:
			SharedPrefsUtil.putValue(curActivity, "read_mem" + ProductRef.select_type, checked);
			ProductRef.isSelected.put(position, checked);
			break;
		case NFC_CLEAR_MEM:
			SharedPrefsUtil.putValue(curActivity, "clear_mem" + ProductRef.select_type, checked);
			ProductRef.isSelected.put(position, checked);
			break;
		}
		lanAdpter.notifyDataSetChanged();
	}

	/** The rows: icon, label, the value text (unit, restart) or a box (on / off settings). */
	static class ListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final INIT_ITEM[] items;

		ListAdapter(Context context, INIT_ITEM[] items) {
			mInflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** Every field is set on each call, because convertView may hold another row. */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kp_view_list_alarm_item, parent, false);
				ImageView icon = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				icon.setLayoutParams(new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]));
				((TextView) convertView.findViewById(R.id.textViewData)).setTextSize(ProductRef.litTitleSize);
				((TextView) convertView.findViewById(R.id.TextViewAlarmTime)).setTextSize(ProductRef.litTitleSize);
			}
			INIT_ITEM item = items[position];
			convertView.findViewById(R.id.itemList).setBackgroundResource(position % 2 == 0 ? R.drawable.history_bg1 : R.drawable.history_bg2);
			((ImageView) convertView.findViewById(R.id.imageViewTitle)).setImageResource(item.resId);
			TextView label = (TextView) convertView.findViewById(R.id.textViewData);
			label.setText(item.label);
			label.setTextColor(Color.BLUE);
			TextView value = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
			CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
			convertView.findViewById(R.id.checkBoxCF).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.textViewUnit).setVisibility(View.INVISIBLE);
			boolean text = item == INIT_ITEM.UNIT || item == INIT_ITEM.RESTART;
			value.setVisibility(text ? View.VISIBLE : View.INVISIBLE);
			box.setVisibility(text ? View.INVISIBLE : View.VISIBLE);
			if (item == INIT_ITEM.UNIT)
				value.setText(ProductRef.is_mmHg ? "mmHg" : "kPa");
			else if (item == INIT_ITEM.RESTART)
				value.setText(ProductRef.KIDNEY_RESTART == 0 ? "OFF" : String.valueOf(ProductRef.KIDNEY_RESTART));
			// The row tap sets the box; the box itself only shows it.
			box.setClickable(false);
			box.setChecked(ProductRef.isSelected.get(position));
			return convertView;
		}
	}
}
