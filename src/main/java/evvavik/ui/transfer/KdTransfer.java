/*
 * Fills its row array from items(), which subclasses override to pick and order rows. The adapter
 * and the click handler both index that array by position. Each row's icon, label and value come
 * from row(). A tap acts on the row's ITEM, changes shared state in ProductRef, KdRef or APP,
 * stores the scale or mode, and then sets ProductRef.refashScreen. The date and time rows show the
 * clock read by TransferPage.initData and do nothing when tapped.
 */
package evvavik.ui.transfer;

import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Thermometer (KD) settings: date and time, the °C/°F scale ("kdunit") and the measuring mode
 * ("kd_type", KdRef.MODE), one row each; a tap on the scale or the mode steps it and stores it.
 */
public class KdTransfer extends TransferPage {

	/** Rows a KD settings page can show. */
	protected enum ITEM {
		DATE, TIME, UNIT, MODE, SENSOR, BATH
	}

	/**
	 * Filled from items() in initData. The adapter reads it, so initData must run before the list
	 * is shown.
	 */
	protected ITEM[] items;

	/** This page's rows, in order. */
	protected ITEM[] items() {
		return new ITEM[]{ITEM.DATE, ITEM.TIME, ITEM.UNIT, ITEM.MODE};
	}

	@Override
	public void initData(ListActivity curActivity, float scaleX) {
		super.initData(curActivity, scaleX);
		items = items();
		lanAdpter = new ListAdapter();
		curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (items[position]) {
		case UNIT:
			ProductRef.Scale = !ProductRef.Scale;
			SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
			break;
		case MODE:
			// the activity takes KdRef.SelectMode from APP on each screen build
			APP.selsectModeForKD = KdRef.SelectMode = (KdRef.SelectMode + 1) % KdRef.MODE.values().length;
			SharedPrefsUtil.putValue(curActivity, "kd_type", KdRef.SelectMode);
			break;
		case SENSOR:
			// The true argument is passed only from this tap. row() calls the same method with
			// false just to get the icon.
			KdRef.getKdRfcTypeDrawableRes(true);
			break;
		case BATH:
			ProductRef.setScreenType(SCREEN_TYPE.INIT_SETTING_INSIDE);
			break;
		default:
			// Date, time and any unhandled row return early, so refashScreen is left alone.
			return;
		}
		// Set only after a tap that changed something.
		ProductRef.refashScreen = true;
	}

	/** Icon, label and value of a row. */
	private Object[] row(ITEM item) {
		switch (item) {
		case DATE:
			// time[0] and time[1] are read in initData, so the date and time shown are those of
			// the page build, not live.
			return new Object[]{R.drawable.view_list_date, "DATE :", new AlarmDataBase(0, time[0]).dateString()};
		case TIME:
			return new Object[]{R.drawable.view_list_clock, "TIME :", new AlarmDataBase(0, time[1]).alarmString(ProductRef.is24Hour)};
		case UNIT:
			// true means Celsius (℃); false means Fahrenheit (℉).
			return new Object[]{R.drawable.view_list_cf, "SCALE :", ProductRef.Scale ? "\u2103" : "\u2109"};
		case MODE:
			return new Object[]{KdRef.getIconResId(), "MODE :", KdRef.MODE.values()[KdRef.SelectMode].name()};
		case SENSOR:
			return new Object[]{KdRef.getKdRfcTypeDrawableRes(false), "SENSOR :",
					ProductRef.KdRfcType < 0 ? "" : KdRef.MODE.values()[ProductRef.KdRfcType].name()};
		default:
			// BATH lands here; its ">" marks a row that opens another screen.
			return new Object[]{R.drawable.view_list_alarm, "BATH :", ">"};
		}
	}

	private class ListAdapter extends BaseAdapter {

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return items[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A convertView is reused as it is. Every shown field is set again below, so nothing
			// of the previous row stays.
			View v = convertView != null ? convertView
					: LayoutInflater.from(curActivity).inflate(R.layout.kp_view_list_alarm_item, parent, false);
			Object[] row = row(items[position]);
			ImageView icon = (ImageView) v.findViewById(R.id.imageViewTitle);
			// The icon is sized on each bind from ProductRef.titleImg, width first and then
			// height.
			icon.setLayoutParams(new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]));
			icon.setImageResource((Integer) row[0]);
			((TextView) v.findViewById(R.id.textViewData)).setText((String) row[1]);
			((TextView) v.findViewById(R.id.TextViewAlarmTime)).setText((String) row[2]);
			v.findViewById(R.id.textViewUnit).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.checkBoxCF).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.checkBoxSelect).setVisibility(View.INVISIBLE);
			// Even and odd rows alternate between two backgrounds.
			v.setBackgroundResource(position % 2 == 0 ? R.drawable.history_bg1 : R.drawable.history_bg2);
			return v;
		}
	}
}
