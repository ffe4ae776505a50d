/*
 * Builds the eight-row settings list for this transfer page: user, date, time, temperature scale,
 * reminder, clock switch and the read and clear data switches. initData fills one AlarmDataBase
 * per INIT_ITEM in enum order, loads the packed alarm status from preferences and installs
 * ListAdapter, so a row position equals an enum ordinal throughout. Taps and checkbox changes edit
 * shared ProductRef state and preferences only while ProductRef.isAdvanced is set, except the user
 * row, which opens its dialog in every mode. Reminder and clock on/off are bits 3 and 7 of
 * ProductRef.ALARM_ON_OFF_KD, mirrored per row in ProductRef.isSelected.
 */
package evvavik.ui.transfer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Canvas;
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

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KdBbtTransfer extends TransferPage {

	/**
	 * Row order; REMINDER1 sitting at ordinal 4 is what makes time[ordinal - 2] in initData pick
	 * time[2].
	 */
	public enum INIT_ITEM {
			USER_ID, DATE, TIME, UNIT, REMINDER1, CLOCK, NFC_READ_MEM, NFC_CLEAR_MEN
	};

	@Override
	public void initData(ListActivity curActivity, float screenSize) {
		super.initData(curActivity, screenSize);

		Vector<AlarmDataBase> element = new Vector<AlarmDataBase>();
		this.curActivity = curActivity;

		// Loads the stored alarm hour and minute into time[2], the slot the reminder row reads.
		time[2][0] = ProductRef.ALARM_HR;
		time[2][1] = ProductRef.ALARM_MIN;
		for (INIT_ITEM var : INIT_ITEM.values()) {
			switch (var) {
			case USER_ID:
				// The label numbers users from one, e.g. userId 0 and name "A" give "(1) A";
				// getView shows ProductRef.userName instead.
				element.add(new AlarmDataBase(R.drawable.title_user, ProductRef.userId, "(" + (ProductRef.userId + 1) + ") " + ProductRef.userName));
				break;
			case DATE:
				element.add(new AlarmDataBase(R.drawable.view_list_date, time[0]));
				break;
			case TIME:
				element.add(new AlarmDataBase(R.drawable.view_list_clock, time[1]));
				break;
			case REMINDER1:
				// REMINDER1 has ordinal 4, so this takes time[2], the alarm time set just above.
				element.add(new AlarmDataBase(R.drawable.view_list_alarm, time[var.ordinal() - 2], true));
				break;
			case UNIT:
				element.add(new AlarmDataBase(R.drawable.view_list_cf));
				break;
			case CLOCK:
				element.add(new AlarmDataBase(R.drawable.view_list_lcd, true));
				break;
			case NFC_READ_MEM:
				element.add(new AlarmDataBase(R.drawable.transfer_in, true));
				break;
			case NFC_CLEAR_MEN:
				element.add(new AlarmDataBase(R.drawable.clear_mem, true));
				break;
			}
		}

		// Packed switch byte, 0 when nothing is stored; the adapter constructor unpacks bits 3 and
		// 7 from it.
		ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(curActivity, "alarm_status_kd", 0);

		lanAdpter = new ListAdapter(curActivity, element, ProductRef.ALARM_ON_OFF_KD);
		curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The user row works in every mode; the other rows below act only when
		// ProductRef.isAdvanced is set.
		if (INIT_ITEM.values()[position] == INIT_ITEM.USER_ID) {
			// The user list where a tag touched while this dialog is open takes the identity.
			ProductRef.setScreenType(SCREEN_TYPE.TOP_USERID);
			EvvaVikActivity.activity.errDialog(POP.USERID_SETTING.ordinal());
		}

		INIT_ITEM item = INIT_ITEM.values()[position];
		if (ProductRef.isAdvanced) {
			switch (item) {
			case REMINDER1:
				// Opens the reminder dialog; curActivity must be an EvvaVikActivity, or this cast
				// throws ClassCastException.
				DialogSwitch.info((EvvaVikActivity) curActivity, POP.REMINDER.ordinal());
				break;
			case UNIT:
				// Toggles the scale that getView shows as ℃ when true and ℉ when false, saves it
				// under "kdunit" and sets refashScreen.
				ProductRef.Scale = !ProductRef.Scale;
				SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
				ProductRef.refashScreen = true;
				break;
			default:
				break;
			}

		}
	}

	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> data;
		Activity activity;

		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Outside advanced mode every change is ignored, including ones fired by
				// setChecked while binding, so isSelected and preferences stay as loaded.
				if (ProductRef.isAdvanced) {
					ProductRef.isSelected.put(buttonView.getId(), isChecked); // a rebound row keeps the change
					INIT_ITEM item = INIT_ITEM.values()[buttonView.getId()];
					switch (item) {
					case REMINDER1:
						// bit 3 of the alarm status holds the reminder switch
						if (isChecked) {
							// Sets bit 3, e.g. 0x80 becomes 0x88.
							ProductRef.ALARM_ON_OFF_KD |= (1 << 3);
						}
						else {
							// Clears bit 3 with the mask 0xf7, e.g. 0x88 becomes 0x80; the mask
							// also zeroes any bits above bit 7.
							ProductRef.ALARM_ON_OFF_KD &= 0xf7;
						}
						// Saved at once, so the next initData reloads the same byte.
						SharedPrefsUtil.putValue(activity, "alarm_status_kd", ProductRef.ALARM_ON_OFF_KD);
						break;
					case CLOCK:
						// bit 7 of the alarm status holds the clock switch
						if (isChecked) {
							// Sets bit 7, e.g. 0x08 becomes 0x88.
							ProductRef.ALARM_ON_OFF_KD |= (1 << 7);
						}
						else {
							// Clears bit 7 with the mask 0x7f, e.g. 0x88 becomes 0x08.
							ProductRef.ALARM_ON_OFF_KD &= 0x7f;
						}
						SharedPrefsUtil.putValue(activity, "alarm_status_kd", ProductRef.ALARM_ON_OFF_KD);
						break;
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

			}
		};

		/**
		 * Unpacks the status byte into isSelected by ordinal: with 0x88 both REMINDER1 and CLOCK
		 * start checked, and with 0x08 only REMINDER1 does. Read data defaults to true and clear
		 * data to false when unset, and every other row gets false, so get(position) in getView
		 * finds a value for each row.
		 */
		public ListAdapter(Context context, Vector<AlarmDataBase> list, int ALARM_ON_OFF_KD) {
			mInflater = LayoutInflater.from(context);
			data = list;
			activity = (Activity) context;
			for (INIT_ITEM item : INIT_ITEM.values()) {
				boolean check = false;
				switch (item) {
				case REMINDER1:
					check = (ALARM_ON_OFF_KD & (1 << 3)) == (1 << 3);
					break;
				case CLOCK:
					check = (ALARM_ON_OFF_KD & (1 << 7)) == (1 << 7);
					break;
				case NFC_READ_MEM:
					check = SharedPrefsUtil.getValue(curActivity, "read_mem" + ProductRef.select_type, true);
					break;
				case NFC_CLEAR_MEN:
					check = SharedPrefsUtil.getValue(curActivity, "clear_mem" + ProductRef.select_type, false);
					break;
				default:
					check = false;
					break;
				}
				ProductRef.isSelected.put(item.ordinal(), check);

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

		/**
		 * Rebuilds the reminder part of the status from isSelected: 8 (bit 3) when REMINDER1 is
		 * checked, otherwise 0; no other row adds to the count.
		 */
		public int getAlarmSelect() {
			int count = 0;
			for (INIT_ITEM var : INIT_ITEM.values()) {
				switch (var) {
				case REMINDER1:
					if (ProductRef.isSelected.get(var.ordinal()))
						count += 1 << 3;
					break;
				default:
					break;
				}
			}
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			AlarmDataBase item = data.get(position);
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

				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);

				holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);
				holder.kPaTextView.setTextSize(ProductRef.litTitleSize);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]);
				holder.titelImageView.setLayoutParams(lp);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titelImageView.setImageResource(item.getResId());
			// Colours are reset on every bind so a recycled row that was greyed before starts from
			// blue and black.
			holder.dataTextView.setTextColor(Color.BLUE);
			holder.textViewAlarmTime.setTextColor(Color.BLACK);

			// Outside advanced mode every row but the user row is greyed.
			if (!ProductRef.isAdvanced && INIT_ITEM.values()[position] != INIT_ITEM.USER_ID) {
				holder.dataTextView.setTextColor(Color.GRAY);
				holder.textViewAlarmTime.setTextColor(Color.GRAY);
			}

			// Alternating backgrounds by parity: even rows history_bg1, odd rows history_bg2.
			if (position % 2 == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			}
			else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}

			// Each branch sets the visibility of every view it uses, because a recycled row may
			// still carry another row's layout.
			INIT_ITEM var = INIT_ITEM.values()[position];
			switch (var) {
			case REMINDER1:
				holder.dataTextView.setText("REMINDER:");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				// Shows the row's stored time, time[2], formatted by its AlarmDataBase with
				// ProductRef.is24Hour.
				holder.textViewAlarmTime.setText(item.alarmString(ProductRef.is24Hour));
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				break;
			case TIME:
				holder.textViewAlarmTime.setText(item.alarmString(ProductRef.is24Hour));
				holder.dataTextView.setText("TIME :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			case UNIT:
				holder.dataTextView.setText("SCALE :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				if (ProductRef.Scale) {
					holder.textViewAlarmTime.setText("℃");
				}
				else {
					holder.textViewAlarmTime.setText("℉");
				}
				break;
			case DATE:
				holder.textViewAlarmTime.setText(item.dateString());
				holder.dataTextView.setText("DATE :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			case USER_ID:
				// Reads the name at bind time rather than the label stored in the row, so a
				// renamed user shows on the next redraw.
				holder.textViewAlarmTime.setText(ProductRef.userName);
				holder.dataTextView.setText("NAME :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			case CLOCK:
			case NFC_READ_MEM:
			case NFC_CLEAR_MEN:

				switch (var) {
				case CLOCK:
					holder.dataTextView.setText("CLOCK ON:");
					break;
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
				holder.selectCheck.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}

			// Taps reach the switch only in advanced mode; the listener checks the same flag.
			holder.selectCheck.setClickable(ProductRef.isAdvanced);

			// The listener goes on before setChecked, so a recycled box whose state differs fires
			// it; in advanced mode that rewrites the stored value for this row.
			holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			// Using the row position as id lets the listener index INIT_ITEM and isSelected.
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


	/**
	 * Draws nothing; all content of this page comes from the list rows.
	 */
	@Override
	public void doDraw(Canvas canvas) {
	}

}
