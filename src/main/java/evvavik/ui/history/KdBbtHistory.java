/*
 * Lists every stored record from the user's database, newest first, and marks rows with ipd bit
 * 0x01 as carrying a saliva result: heartrate holds a ShowSaliva.CIRCLE ordinal and uid a picture
 * id. initData fills the DataBank rows and installs the nested ListAdapter in
 * ProductRef.resultDataAdpter, and onListItemClick reads that shared adapter back, so initData
 * must come first. A click chooses a logo from the row's cid and records the row's index and the
 * list size. It keeps the row in the static MyDataBank, sets KdBbtResult's left and right arrow
 * flags and publishes the row's fields into ProductRef for the result screen.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.ui.camera.ShowSaliva;
import evvavik.ui.result.KdBbtResult;

public class KdBbtHistory extends HistoryPage {

	/**
	 * The last clicked row, with its index and the list count set, kept statically so the result
	 * screen can reach it.
	 */
	public static DataBank MyDataBank;

	public KdBbtHistory(ListActivity _context) {
		super(_context);
	}

	public void initData() {

		db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();

		// No where clause, so every row is read; newest first, with ties broken by the higher ID.
		Cursor cursor = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , ID DESC");

		resultData = new Vector<DataBank>();

		int data[] = new int[5]; // 0:rid 1:sys 2:dia 3:pal 4:bit
		String date[] = new String[2]; // 0:Date 1:Time

		while (cursor.moveToNext()) {

			/** 真實時間 **/
			try {
				// The date is the text before the first space of mydatetime, so "D T" gives "D".
				// If this throws, for example on a null value, the DBConnection formatter is used
				// instead.
				String myDate = cursor.getString(cursor.getColumnIndex("mydatetime"));
				Log.d("CurrySave", "myDate: " + myDate);
				date[0] = myDate.split(" ")[0];
			} catch (Exception e) {
				date[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			}
			// The time always goes through DBConnection.getDateTimeFormat with
			// ProductRef.TIME_FORMAT.
			date[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);

			data[0] = cursor.getInt(cursor.getColumnIndex("id"));
			data[1] = cursor.getInt(cursor.getColumnIndex("systonic"));
			data[2] = cursor.getInt(cursor.getColumnIndex("diastonic"));
			data[4] = cursor.getInt(cursor.getColumnIndex("ipd"));

			String myCid = cursor.getString(cursor.getColumnIndex("cid"));
			Log.d("CurryHistory", "myCid: " + myCid);

			DataBank data1 = null;

			// Bit 0x01 marks a saliva row. Its heartrate goes into data[3] and its uid is passed
			// to the uid constructor; other rows use the TYPE.DEFAULT constructor.
			if ((data[4] & 0x01) == 0x01) {
				data[3] = cursor.getInt(cursor.getColumnIndex("heartrate"));
				String myUid = cursor.getString(cursor.getColumnIndex("uid"));
				data1 = new DataBank(date, data, myUid);
			} else {
				data1 = new DataBank(date, data, DataBank.TYPE.DEFAULT);
			}
			// Every row keeps its cid, which onListItemClick uses to pick the logo.
			data1.setCid(myCid);
			resultData.add(data1);
		}

		cursor.close();
		db.close();

		// Stored statically so onListItemClick can fetch rows by position.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);

	}

	/**
	 * Adapter over all DataBank rows, drawn with the list_item_saliva layout, which adds picture
	 * and circle views; item ids are positions.
	 */
	static class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Vector<DataBank> data;

		public ListAdapter(Context context, Vector<DataBank> _data) {
			mInflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			DataBank bank = data.get(position);

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_item_saliva, null);

				holder.textViewResult = (TextView) convertView.findViewById(R.id.textViewSys);
				holder.dataDate = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.select = (CheckBox) convertView.findViewById(R.id.checkBoxAll);
				holder.SMS = (ImageView) convertView.findViewById(R.id.imageViewSMS);
				holder.Email = (ImageView) convertView.findViewById(R.id.imageViewEmail);
				holder.MENSES = (ImageView) convertView.findViewById(R.id.imageViewMenses);
				holder.picture = (ImageView) convertView.findViewById(R.id.imageViewPicture);
				holder.circle = (ImageView) convertView.findViewById(R.id.imageViewCircle);
				holder.SEX = (ImageView) convertView.findViewById(R.id.imageViewSex);

				holder.textViewResult.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Same value rule as the filter list: BASAL divides by 100 with two decimals, other
			// modes divide by 10 with one decimal, and Scale picks systonic or diastonic.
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

			// Even positions get dr1 and odd positions get dr2.
			if (position % 2 == 0) {

				holder.background.setBackgroundDrawable(holder.dr1);

			} else {

				holder.background.setBackgroundDrawable(holder.dr2);

			}

			// ipd bits 0x04, 0x02, 0x08 and 0x10 toggle the SMS, Email, MENSES and SEX icons, each
			// set both ways for recycled rows.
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

			// Both saliva views are hidden first so a recycled row never keeps the previous row's
			// circle.
			holder.circle.setVisibility(View.INVISIBLE);
			holder.picture.setVisibility(View.INVISIBLE);
			if ((bank.getIpd() & 0x01) == 0x01) {
				// Heartrate -1 means no circle value; otherwise it is an index into
				// ShowSaliva.CIRCLE.
				if (bank.getUid() != null && bank.getHeartrate() != -1) {
					holder.circle.setVisibility(View.VISIBLE);
					holder.picture.setVisibility(View.VISIBLE);
					int image_id = R.drawable.green_ball;
					// Infertility keeps green_ball, Ovulation selects red_ball and Transition
					// selects yellow_ball. Any other constant hides both views again, though the
					// image is still set.
					switch (ShowSaliva.CIRCLE.values()[bank.getHeartrate()]) {

					case Infertility:
						break;
					case Ovulation:
						image_id = R.drawable.red_ball;
						break;
					case Transition:
						image_id = R.drawable.yellow_ball;
						break;
					default:
						holder.circle.setVisibility(View.INVISIBLE);
						holder.picture.setVisibility(View.INVISIBLE);
						break;
					}
					holder.circle.setImageResource(image_id);
				}

			}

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
			ImageView picture;
			ImageView circle;

			Drawable dr1;
			Drawable dr2;

			CheckBox select;

			LinearLayout background;
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// The logo is reset first, so a row with a null cid ends up with no logo.
			UiListFrame.LogoSource = R.drawable.button_empty;
			ProductRef.isLogo = false;
			DataBank data = (DataBank) ProductRef.resultDataAdpter.getItem(position);

			Log.d("CurryHistory", "getCid: " + data.getCid());
			String cid = data.getCid();
			if (cid != null) {
				// Only the two listed cid values select a logo drawable and set isLogo; any other
				// value clears both.
				switch (cid) {
				case "904200":
					UiListFrame.LogoSource = R.drawable.polygreen;
					ProductRef.isLogo = true;
					break;
				case "201800":
					UiListFrame.LogoSource = R.drawable.scala;
					ProductRef.isLogo = true;
					break;
				default:
					UiListFrame.LogoSource = R.drawable.button_empty;
					ProductRef.isLogo = false;
					break;
				}
			}

			// Index and count let the result screen step to neighbouring rows through MyDataBank.
			data.setIndex(position);
			data.setCount(ProductRef.resultDataAdpter.getCount());
			MyDataBank = data;

			int max = data.getCount();
			int now = position;

			// Row 0 (newest) shows only the left arrow, the last row only the right, middle rows
			// both, and a list of zero or one rows neither. For example, with max 5: now 0 shows
			// left only, 2 shows both, 4 shows right only. The max 2 branch gives the same outcome
			// as the general rule.
			if (max <= 1) {
				KdBbtResult.isArrowRightShow = false;
				KdBbtResult.isArrowLeftShow = false;
			} else if (max == 2) {
				if (now == 0) {
					KdBbtResult.isArrowRightShow = false;
					KdBbtResult.isArrowLeftShow = true;
				} else if (now == 1) {
					KdBbtResult.isArrowRightShow = true;
					KdBbtResult.isArrowLeftShow = false;
				}
			} else {
				if (now == 0) {
					KdBbtResult.isArrowRightShow = false;
					KdBbtResult.isArrowLeftShow = true;
				} else if (now == (max - 1)) {
					KdBbtResult.isArrowRightShow = true;
					KdBbtResult.isArrowLeftShow = false;
				} else {
					KdBbtResult.isArrowRightShow = true;
					KdBbtResult.isArrowLeftShow = true;
				}
			}

			// The row's fields are published to ProductRef for the result screen.
			ProductRef.RESULT_ID = data.getId();
			ProductRef.Systolic = data.getSystonic();
			ProductRef.Diastolic = data.getDiastonic();
			ProductRef.resultDate = data.getDate();
			ProductRef.resultTime = data.getTime();
			ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
			ProductRef.INFO = data.getIpd();

			// Rows without bit 0x01 have no photo and no circle.
			if ((ProductRef.INFO & 0x01) == 0x01) {
				// uidInDevice and Pulse carry the picture id and circle index; they are cleared to
				// null and 0 otherwise.
				ProductRef.uidInDevice = data.getUid();
				ProductRef.Pulse = data.getHeartrate();
			} else {
				ProductRef.uidInDevice = null;
				ProductRef.Pulse = 0;
			}

			// Only BASAL and ORAL modes trigger resultSpeaker with VOICE_RESULT_AGO.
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
		} catch (Exception e) {
			// Any exception in the click path is logged under the CurryHistory tag and not
			// rethrown. Fields assigned before it keep their new values.
			Log.d("CurryHistory", "Exception: " + e);
		}

	}

}
