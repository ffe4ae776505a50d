/*
 * Lists hospital station records and opens a tapped one on the result screen. initData loads all
 * DdcRecords, reverses them and gives the same list to a row adapter. The adapter reuses row views
 * through a ViewHolder and binds each row's box to ProductRef.isSelected by position, telling the
 * activity after every change so its select-all box can follow. onListItemClick copies the tapped
 * record's readings into ProductRef fields, converting nulls and units, and then switches the
 * screen.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.hospital.HospitalRef;
import evvavik.misc.NameMask;

/**
 * Hospital station history: the stored DdcRecords, newest first, each with its holder's name (masked
 * for insurance cards), its time and a select box kept in ProductRef.isSelected. A tapped row opens
 * its readings on the result screen.
 */
public class DdcHistory extends HistoryPage {

	/**
	 * Kept so onListItemClick can find a record by position; it is the very list the adapter
	 * shows, so both share one order.
	 */
	private List<DdcRecord> records;

	public DdcHistory(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		// findAll gives the oldest first
		records = DdcRecord.findAll(context);
		// The reversal is done in place on the list the adapter receives, so list position and
		// index in records stay the same.
		Collections.reverse(records);
		ProductRef.resultDataAdpter = new ListAdapter(context, records);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	static class ListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final Context context;
		private final List<DdcRecord> data;

		public ListAdapter(Context context, List<DdcRecord> _data) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			data = _data;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DdcRecord record = data.get(position);

			// Only a new view is inflated and looked up; a recycled view brings its holder back
			// through its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_ddc, null);
				holder.name = (TextView) convertView.findViewById(R.id.textViewName);
				holder.date = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.select = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				// Both stripe drawables are loaded once per holder rather than on every bind.
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.name.setTextSize(ProductRef.listTeatSize);
				// The date is drawn at eight tenths of the title size, e.g. a title size of 20
				// gives 16.
				holder.date.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = record.getName(context);
			// Only insurance-card records have the name masked; any other card type shows the name
			// as stored.
			holder.name.setText(record.getCardType() == DdcRecord.TYPE_INSURANCE_CARD ? new NameMask(name).toString() : name);
			holder.date.setText(new SimpleDateFormat(ProductRef.DATE_FORMAT + " " + ProductRef.TIME_FORMAT)
					.format(record.getMeasuredAt()));
			// Rows alternate backgrounds: even positions get history_bg1, odd ones history_bg2.
			holder.background.setBackgroundDrawable(position % 2 == 0 ? holder.dr1 : holder.dr2);

			// The listener is cleared first, so that showing the row's state does not count as a tap.
			holder.select.setOnCheckedChangeListener(null);
			holder.select.setChecked(ProductRef.isSelected.get(position));
			// Each tap stores the new state for this position and then lets the activity update
			// its select-all box.
			holder.select.setOnCheckedChangeListener((button, isChecked) -> {
				ProductRef.isSelected.put(position, isChecked);
				((EvvaVikActivity) context).checkSelectAll();
			});
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView date;
			CheckBox select;
			LinearLayout background;
			Drawable dr1;
			Drawable dr2;
		}
	}

	/** Shows the record's readings on HISTORY_TO_RESULT, in the units the station reports them. */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DdcRecord r = records.get(position);
		// The record's id is narrowed to an int for RESULT_ID.
		ProductRef.RESULT_ID = r.getId().intValue();
		ProductRef.userName = r.getName(context);
		ProductRef.userIdstr = r.getRocId(context);
		// The card type chooses HospitalRef's data version before the readings are shown.
		HospitalRef.setDataVersion(r.getCardType());
		// A missing reading is shown as 0, here and in the next lines.
		ProductRef.Systolic = r.getSysP() == null ? 0 : r.getSysP();
		ProductRef.Diastolic = r.getDiaP() == null ? 0 : r.getDiaP();
		ProductRef.Pulse = r.getPulse() == null ? 0 : r.getPulse();
		// A missing IPD value counts as false.
		ProductRef.IPD = Boolean.TRUE.equals(r.getIpd());
		// tenths of a degree and of a kilogram, as the station's readings
		ProductRef.Temperature = r.getTemp() == null ? 0 : Math.round(r.getTemp() * 10);
		// Math.round rather than a cast, so a product just under a whole number, such as 652.9999,
		// gives 653 and not 652.
		ProductRef.Weight = r.getWeight() == null ? 0 : Math.round(r.getWeight() * 10);
		ProductRef.Blood_data = r.getGlucose() == null ? 0 : r.getGlucose();
		// the record keeps 1 before and 2 after a meal
		ProductRef.ACPC = r.getAcpc() == null ? 0 : r.getAcpc() - 1;
		// Date and time are formatted separately, in the app's own formats, for the result
		// screen's two fields.
		ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(r.getMeasuredAt());
		ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(r.getMeasuredAt());
		// The screen switches last, once every result field has been set.
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
	}
}
