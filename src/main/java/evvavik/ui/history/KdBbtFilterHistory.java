/*
 * Loads the temperature records whose mydatetime falls between ProductRef.startCalendar and
 * ProductRef.endCalendar, from the user's own database, newest first. It shows them in a list and
 * builds a plain-text report that goes into ProductRef.email_message. initData fills a Vector of
 * DataBank rows and installs the nested ListAdapter, which it also stores in the static
 * ProductRef.resultDataAdpter. onListItemClick later reads that shared adapter, so initData must
 * run before any click is handled. A click copies the chosen row into ProductRef statics and
 * switches the screen type to HISTORY_TO_RESULT.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KdBbtFilterHistory extends HistoryPage {

	/**
	 * Report header lines: the ℃ one is used when ProductRef.Scale is true and the ℉ one
	 * otherwise, matching the column that each branch below prints.
	 */
	public String Massage_C = "Record(\u2103)     \tDate          \tTime\n";
	public String Massage_F = "Record(\u2109)     \tDate          \tTime\n";
	public String endMassage = "\nEvvaVik wish you good health!!";

	public KdBbtFilterHistory(ListActivity _context) {
		super(_context);
	}

	public void initData() {

		System.out.println("BBT ==========  ");

		Date startDate = ProductRef.startCalendar.getTime();
		Date endDate = ProductRef.endCalendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// The range is compared as text against values formatted as "yyyy-MM-dd HH:mm", so it only
		// works if stored mydatetime strings sort in the same layout. BETWEEN includes both ends.
		String whereArgs = "mydatetime BETWEEN " + "'" + dateFormat.format(startDate) + "'" + " AND " + "'" + dateFormat.format(endDate) + "'";

		// The database file name is KdRef.getDatabaseName() with ProductRef.userId appended, so
		// each user's records live in a separate database.
		db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
		// Newest first; rows in the same minute are ordered by the higher id first.
		Cursor cursor = db.query("resultdata", null, whereArgs, null, null, null, "mydatetime DESC , id DESC");

		// A new Vector is made on every call, so a repeated filter replaces the old rows rather
		// than adding to them.
		resultData = new Vector<DataBank>();
		int data[] = new int[5]; // 0:rid 1:sys 2:dia 3:pal 4:bit
		String date[] = new String[2]; // 0:Date 1:Time
		// The report text is built up through setDataStr/getDataStr, so it is cleared here to keep
		// an earlier run's lines out of the new report.
		setDataStr("");
		while (cursor.moveToNext()) {

			// Date and time both come from the single mydatetime column, formatted with the two
			// ProductRef patterns.
			date[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			date[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);

			data[0] = cursor.getInt(cursor.getColumnIndex("id"));
			data[1] = cursor.getInt(cursor.getColumnIndex("systonic"));
			data[2] = cursor.getInt(cursor.getColumnIndex("diastonic"));
			data[4] = cursor.getInt(cursor.getColumnIndex("ipd"));

			resultData.add(new DataBank(date, data, DataBank.TYPE.DEFAULT));

			// Scale picks the column and the unit: systonic when Scale is set (℃ header),
			// diastonic otherwise (℉ header). Basal values are hundredths, so 3652 prints as
			// "36.52"; other modes store tenths, as the list shows them.
			if (ProductRef.Scale) {

				setDataStr(getDataStr() + String.format("%4.2f        \t%s     \t%s\n", ((double) data[1]) / (KdRef.SelectMode == KdRef.MODE.BASAL.ordinal() ? 100 : 10), date[0], date[1]));
			} else
				setDataStr(getDataStr() + String.format("%5.2f       \t%s     \t%s\n", ((double) data[2]) / (KdRef.SelectMode == KdRef.MODE.BASAL.ordinal() ? 100 : 10), date[0], date[1]));

		}

		// The rows are already copied into resultData, so the cursor and database can be closed
		// before the adapter is built.
		cursor.close();
		db.close();

		// The message is the user name, the unit header, one line per row and the closing line.
		if (ProductRef.Scale) {
			ProductRef.email_message = ProductRef.userName + "\n" + Massage_C + getDataStr() + endMassage;

		} else {
			ProductRef.email_message = ProductRef.userName + "\n" + Massage_F + getDataStr() + endMassage;
		}

		// Stored in a static so onListItemClick and other screens can reach the same row list.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
		// DialogSwitch.dataCount receives the number of rows the filter matched.
		DialogSwitch.dataCount = ProductRef.resultDataAdpter.getCount();
		System.out.println(ProductRef.email_message);

		// When ProductRef.showFilterResult is set, the NO_DATA info dialog is raised through
		// DialogSwitch.
		if (ProductRef.showFilterResult) {
			// The cast requires context to be an EvvaVikActivity.
			DialogSwitch.info((EvvaVikActivity) context, POP.NO_DATA.ordinal());
		}

	}

	/**
	 * Adapter over the filtered DataBank rows, drawn with the list_item_bbt layout; item ids are
	 * just positions.
	 */
	static class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Vector<DataBank> data;

		public ListAdapter(Context context, Vector<DataBank> _data) {
			// Cache the LayoutInflate to avoid asking for new one each time.
			mInflater = LayoutInflater.from(context);
			data = _data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView through the ViewHolder in its tag, so findViewById runs only for
		 * newly inflated rows. The value shown depends on mode and scale: in BASAL, 3652 shows as
		 * "36.52"; in other modes, 985 shows as " 98.5".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			DataBank bank = data.get(position);

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_item_bbt, null);

				holder.textViewResult = (TextView) convertView.findViewById(R.id.textViewSys);
				holder.dataDate = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);

				// Both stripe drawables are loaded once per inflated row and kept in the holder
				// for reuse.
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);

				holder.SMS = (ImageView) convertView.findViewById(R.id.imageViewSMS);
				holder.Email = (ImageView) convertView.findViewById(R.id.imageViewEmail);
				holder.MENSES = (ImageView) convertView.findViewById(R.id.imageViewMenses);

				holder.SEX = (ImageView) convertView.findViewById(R.id.imageViewSex);

				holder.textViewResult.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// KdRef.SelectMode is used as an ordinal into KdRef.MODE.values(), so it must be a
			// valid index.
			switch (KdRef.MODE.values()[KdRef.SelectMode]) {

			case BASAL:

				if (ProductRef.Scale) {
					holder.textViewResult.setText(String.format("%5.2f", ((double) bank.getSystonic()) / 100));
				} else
					holder.textViewResult.setText(String.format("%5.2f", ((double) bank.getDiastonic()) / 100));

				break;

			default:
				if (ProductRef.Scale) {
					holder.textViewResult.setText(String.format("%4.1f", ((double) bank.getSystonic()) / 10));
				} else
					holder.textViewResult.setText(String.format("%4.1f", ((double) bank.getDiastonic()) / 10));

				break;

			}

			holder.dataDate.setText(bank.getDate());
			holder.dataTime.setText(bank.getTime());

			// Even positions get dr1 and odd positions get dr2, giving alternating stripes.
			if (position % 2 == 0) {

				holder.background.setBackgroundDrawable(holder.dr1);

			} else {

				holder.background.setBackgroundDrawable(holder.dr2);

			}

			// Each ipd bit drives one icon: 0x04 SMS, 0x02 Email, 0x08 MENSES, 0x10 SEX. For
			// example, ipd 0x0C shows SMS and MENSES. INVISIBLE rather than GONE keeps the row
			// layout fixed, and every icon is set both ways so recycled rows do not keep old
			// state.
			if ((bank.getIpd() & 0x04) == 0x04) {
				holder.SMS.setVisibility(View.VISIBLE);
			} else
				holder.SMS.setVisibility(View.INVISIBLE);

			if ((bank.getIpd() & 0x02) == 0x02) {
				holder.Email.setVisibility(View.VISIBLE);
			} else
				holder.Email.setVisibility(View.INVISIBLE);

			if ((bank.getIpd() & 0x08) == 0x08) {
				holder.MENSES.setVisibility(View.VISIBLE);

			} else
				holder.MENSES.setVisibility(View.INVISIBLE);

			if ((bank.getIpd() & 0x10) == 0x10) {
				holder.SEX.setVisibility(View.VISIBLE);

			} else
				holder.SEX.setVisibility(View.INVISIBLE);

			return convertView;
		}

		private class ViewHolder {
			TextView textViewResult;
			TextView dataDate;
			TextView dataTime;

			ImageView SMS;
			ImageView Email;
			ImageView MENSES;
			ImageView SEX;

			Drawable dr1;
			Drawable dr2;

			LinearLayout background;
		}
	}

	/**
	 * position indexes the shared adapter directly, since item ids equal positions. The row's id,
	 * both readings, date, time and ipd are published to ProductRef for the result screen.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		DataBank bank = (DataBank) ProductRef.resultDataAdpter.getItem(position);
		ProductRef.RESULT_ID = bank.getId();
		ProductRef.Systolic = bank.getSystonic();
		ProductRef.Diastolic = bank.getDiastonic();
		ProductRef.resultDate = bank.getDate();
		ProductRef.resultTime = bank.getTime();
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
		ProductRef.INFO = bank.getIpd();

		// Only BASAL and ORAL modes trigger resultSpeaker with VOICE_RESULT_AGO. A RemoteException
		// is printed and not rethrown.
		switch (KdRef.MODE.values()[KdRef.SelectMode]) {
		case BASAL:
		case ORAL:

			try {
				((EvvaVikActivity) context).resultSpeaker(STATUS.VOICE_RESULT_AGO);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

}
