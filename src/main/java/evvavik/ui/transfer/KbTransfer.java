/*
 * Builds a four-row settings list for the transfer page: height unit, weight unit, and two
 * switches labelled read data and clear data. initData creates one AlarmDataBase per INIT_ITEM in
 * enum order and installs ListAdapter, so a row position doubles as an enum ordinal in every
 * method here. Taps on the unit rows change shared values in KbRef and ProductRef and ask the
 * adapter to redraw, and getView reads those same values back. The two switches keep their shown
 * state in ProductRef.isSelected, which the adapter constructor seeds from preferences and keys by
 * ordinal.
 */
package evvavik.ui.transfer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.kb.KbRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class KbTransfer extends TransferPage {

	/**
	 * Row order of the list; each method turns a position into an entry with values()[position],
	 * so reordering or adding entries changes which row each branch handles.
	 */
	public enum INIT_ITEM {
		H_UNIT, W_UNIT, NFC_READ_MEM, NFC_CLEAR_MEN
	};

	@Override
	public void initData(ListActivity curActivity, float screenSize) {
		super.initData(curActivity, screenSize);
		Vector<AlarmDataBase> element = new Vector<AlarmDataBase>();
		this.curActivity = curActivity;

		// Reloads is_mmHg from the "kpunit" preference, with the current value as the fallback
		// when nothing is stored.
		ProductRef.is_mmHg = SharedPrefsUtil.getValue(curActivity, "kpunit", ProductRef.is_mmHg);
		// Rows are appended in ordinal order, so row 0 is H_UNIT and row 3 is NFC_CLEAR_MEN; the
		// click and bind code relies on this match.
		for (INIT_ITEM var : INIT_ITEM.values()) {
			switch (var) {
			case H_UNIT:
				element.add(new AlarmDataBase(R.drawable.view_height_unit, true));
				break;
			case W_UNIT:
				element.add(new AlarmDataBase(R.drawable.view_weight_unit, true));
				break;
			case NFC_READ_MEM:
				element.add(new AlarmDataBase(R.drawable.transfer_in, true));
				break;
			case NFC_CLEAR_MEN:
				element.add(new AlarmDataBase(R.drawable.clear_mem, true));
				break;
			default:
				break;
			}
		}

		// The adapter constructor reads preferences through curActivity rather than its context
		// argument, which is why curActivity is assigned above before the adapter is built.
		lanAdpter = new ListAdapter(curActivity, element, ProductRef.ALARM_ON_OFF);
		curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		INIT_ITEM item = INIT_ITEM.values()[position];
		switch (item) {
		case H_UNIT:
			// Flips the height unit between 0 and 1: (1 + 1) % 2 gives 0 and (0 + 1) % 2 gives 1;
			// the redraw then shows KbRef.getHeightUnitText().
			KbRef.setHeightUnit((KbRef.getHeightUnit() + 1) % 2);
			lanAdpter.notifyDataSetChanged();
			break;
		case W_UNIT:
			// Cycles the shown weight unit 0 → 1 → 2 → 0, keeping it in 0..2 for the
			// ProductRef.WeiUnit lookup in getView, and stores it per product type under
			// "wei_unit" plus select_type.
			ProductRef.iWeiUnitShow++;
			ProductRef.iWeiUnitShow %= 3;
			SharedPrefsUtil.putValue(curActivity, "wei_unit" + ProductRef.select_type, ProductRef.iWeiUnitShow);
			lanAdpter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> data;
		Activity activity;

		/**
		 * Stores a switch change per product type; the checkbox id is the row position set in
		 * getView, so it maps straight to an INIT_ITEM, and other rows fall to default and store
		 * nothing.
		 */
		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				INIT_ITEM item = INIT_ITEM.values()[buttonView.getId()];
				switch (item) {
				case NFC_READ_MEM:
					SharedPrefsUtil.putValue(curActivity, "read_mem" + ProductRef.select_type, isChecked);
					break;
				case NFC_CLEAR_MEN:
					SharedPrefsUtil.putValue(curActivity, "clear_mem" + ProductRef.select_type, isChecked);
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Seeds ProductRef.isSelected for every entry by ordinal: read data defaults to true and
		 * clear data to false when no preference exists, and every other row gets false. getView
		 * reads these with get(position), so each position has a value before the first bind.
		 */
		public ListAdapter(Context context, Vector<AlarmDataBase> list, int ALARM_ON_OFF) {
			mInflater = LayoutInflater.from(context);
			data = list;
			boolean checked = false;
			activity = (Activity) context;
			for (INIT_ITEM item : INIT_ITEM.values()) {
				switch (item) {
				case NFC_READ_MEM:
					checked = SharedPrefsUtil.getValue(curActivity, "read_mem" + ProductRef.select_type, true);
					break;
				case NFC_CLEAR_MEN:
					checked = SharedPrefsUtil.getValue(curActivity, "clear_mem" + ProductRef.select_type, false);
					break;
				default:
					checked = false;
					break;
				}
				ProductRef.isSelected.put(item.ordinal(), checked);

			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			AlarmDataBase item = data.get(position);
			// Inflates and caches the child views only for a fresh row; a recycled convertView
			// brings its ViewHolder back from the tag and skips the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kp_view_list_alarm_item, null);
				holder = new ViewHolder();
				holder.textViewAlarmTime = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.unitCheck = (CheckBox) convertView.findViewById(R.id.checkBoxCF);
				holder.titelImageView = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.dataTextView = (TextView) convertView.findViewById(R.id.textViewData);
				holder.kPaTextView = (TextView) convertView.findViewById(R.id.textViewUnit);

				holder.background = (RelativeLayout) convertView.findViewById(R.id.itemList);

				// Both stripe backgrounds are loaded once per inflated row and kept in the holder,
				// so binding only swaps them.
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);

				// Sizes the title icon from ProductRef.titleImg, taken as width then height.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]);
				holder.titelImageView.setLayoutParams(lp);

				convertView.setTag(holder);

				holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titelImageView.setImageResource(item.getResId());
			holder.dataTextView.setTextColor(Color.BLUE);

			// Even positions get history_bg1 and odd ones history_bg2, so rows 0 and 2 share one
			// background.
			if (position % 2 == 0)
				holder.background.setBackground(holder.dr1);
			else
				holder.background.setBackground(holder.dr2);

			// Each branch sets the visibility of every view it uses, because a recycled row may
			// still carry another row's layout.
			INIT_ITEM var = INIT_ITEM.values()[position];
			switch (var) {
			case H_UNIT:
				holder.dataTextView.setText("HEIGHT :");
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);

				holder.textViewAlarmTime.setText(KbRef.getHeightUnitText());
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				break;
			case W_UNIT:
				holder.dataTextView.setText("WEIGHT :");
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				// iWeiUnitShow stays within 0..2 because onListItemClick reduces it modulo 3.
				holder.textViewAlarmTime.setText(ProductRef.WeiUnit[ProductRef.iWeiUnitShow]);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				break;
			case NFC_READ_MEM:
			case NFC_CLEAR_MEN:

				switch (var) {
				case NFC_READ_MEM:
					holder.dataTextView.setText("READ DATA:");
					break;
				case NFC_CLEAR_MEN:
					holder.dataTextView.setText("CLEAR DATA:");
					break;
				default:
					break;

				}
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
				// The switch is shown on these rows but takes no taps; with setClickable(false)
				// here and setEnabled(false) below, only setChecked changes it.
				holder.selectCheck.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setAlpha(100);
				holder.selectCheck.setClickable(false);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			holder.dataTextView.setTextColor(Color.BLUE);
			holder.textViewAlarmTime.setTextColor(Color.BLACK);
			holder.titelImageView.setAlpha(1.0f);
			holder.selectCheck.setEnabled(false);

			// The listener is attached before setChecked, so when the stored state differs from a
			// recycled box, the listener fires and writes that value to preferences.
			holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			// Using the row position as id lets the listener find which entry changed.
			holder.selectCheck.setId(position);
			holder.unitCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.unitCheck.setId(position + 10);
			holder.selectCheck.setChecked(ProductRef.isSelected.get(position));

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout background;
			TextView textViewAlarmTime;
			CheckBox selectCheck;
			CheckBox unitCheck;
			ImageView titelImageView;
			TextView dataTextView;
			TextView kPaTextView;

			Drawable dr1;
			Drawable dr2;
		}
	};

}
