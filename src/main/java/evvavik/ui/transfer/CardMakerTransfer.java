/*
 * Lists the card profile fields as rows and edits the shared ProductRef.cardinfo object in place.
 * The text rows open an input dialog, the sex row toggles, and the last row starts the card write.
 * Row labels come from LABELS and values from value(), both indexed by INIT_ITEM position. Every
 * change redraws the list through lanAdpter.
 */
package evvavik.ui.transfer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.MakeCardFormat;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;

/**
 * Card maker of the hospital station: the new health card's profile, one row per INIT_ITEM, kept in
 * ProductRef.cardinfo. The station task fills the card's own fields (country, group, serial) when a
 * blank card is put in and waits (WAIT_BLE_CARD_DATA); MAKE_CARD then hands the profile to it
 * (BLE_CARD_MAKER), which registers it on the server when an e-mail is given and writes the card.
 */
public class CardMakerTransfer extends TransferPage {

	/** Row position is the ordinal. */
	public enum INIT_ITEM {
		EMAIL, FIRST_NAME, LAST_NAME, SEX, HEIGHT, BIRTHDAY, PHONE, MAKE_CARD
	};

	/**
	 * LABELS must match INIT_ITEM in count and order, because both the row labels and the dialog
	 * titles index it by position.
	 */
	private static final int[] LABELS = { R.string.card_email, R.string.card_first_name, R.string.card_last_name,
			R.string.card_sex, R.string.card_height, R.string.card_birthday, R.string.card_phone, R.string.card_make };

	@Override
	public void initData(ListActivity curActivity, float scaleX) {
		super.initData(curActivity, scaleX);
		lanAdpter = new ListAdapter(curActivity);
		curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final MakeCardFormat card = ProductRef.cardinfo;
		final INIT_ITEM item = INIT_ITEM.values()[position];
		switch (item) {
		// From unset (0), the first tap gives 1, which value() shows as male. Later taps alternate
		// between 1 and 2.
		case SEX:
			// male and female in turn
			card.setSex(card.getSex() == 1 ? 2 : 1);
			lanAdpter.notifyDataSetChanged();
			break;
		case MAKE_CARD:
			// nfcCmdStatus holds an int, so it is compared by ordinal. The phone prefix is copied
			// in before the status moves to BLE_CARD_MAKER, so the profile is complete when it is
			// handed over.
			if (ProductRef.nfcCmdStatus == NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal()) {
				// the station stores the phone prefix of its client with the client id
				card.setPhonePrefix(SharedPrefsUtil.getValue(curActivity, "country_prefix_phone", ""));
				ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.BLE_CARD_MAKER.ordinal();
			} else {
				// Without a card waiting, the tap only shows a message and changes nothing.
				Toast.makeText(curActivity, R.string.please_insert_the_card, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			final EditText input = new EditText(curActivity);
			// The dialog starts with the row's current text, so OK on an untouched field writes
			// the same value back, trimmed.
			input.setText(value(item));
			// Height gets a digits-only keyboard, phone a phone keypad, and e-mail an address
			// keyboard; the other rows get plain text. Height is still stored as a string.
			input.setInputType(item == INIT_ITEM.HEIGHT ? InputType.TYPE_CLASS_NUMBER
					: item == INIT_ITEM.PHONE ? InputType.TYPE_CLASS_PHONE
					: item == INIT_ITEM.EMAIL ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					: InputType.TYPE_CLASS_TEXT);
			new AlertDialog.Builder(curActivity).setTitle(LABELS[position]).setView(input)
					.setPositiveButton(android.R.string.ok, (d, w) -> {
						// The text is trimmed, so input of only spaces stores an empty string.
						String text = input.getText().toString().trim();
						switch (item) {
						case EMAIL:
							card.setEmail(text);
							break;
						case FIRST_NAME:
							card.setFirstName(text);
							break;
						case LAST_NAME:
							card.setLastName(text);
							break;
						case HEIGHT:
							card.setHeight(text);
							break;
						case BIRTHDAY:
							card.setBirthdayIsoStr(text);
							break;
						case PHONE:
							card.setPhone(text);
							break;
						default:
							break;
						}
						lanAdpter.notifyDataSetChanged();
					}).setNegativeButton(android.R.string.cancel, null).show();
			break;
		}
	}

	/** The row's value as shown. */
	private static String value(INIT_ITEM item) {
		MakeCardFormat card = ProductRef.cardinfo;
		switch (item) {
		case EMAIL:
			return card.getEmail();
		case FIRST_NAME:
			return card.getFirstName();
		case LAST_NAME:
			return card.getLastName();
		case SEX:
			// Sex 0 shows blank, 1 shows male, and any other value shows female.
			return card.getSex() == 0 ? "" : curActivity.getString(card.getSex() == 1 ? R.string.card_male : R.string.card_female);
		case HEIGHT:
			return card.getHeight();
		case BIRTHDAY:
			return card.getBirthdayIsoStr();
		case PHONE:
			return card.getPhone();
		default:
			return "";
		}
	}

	static class ListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public ListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return INIT_ITEM.values().length;
		}

		@Override
		public Object getItem(int position) {
			return INIT_ITEM.values()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so the label and value are set on every call and a reused view
			// never keeps another row's text.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.list_item_card_maker, null);
			((TextView) convertView.findViewById(R.id.textViewItem)).setText(LABELS[position]);
			((TextView) convertView.findViewById(R.id.textViewValue)).setText(value(INIT_ITEM.values()[position]));
			return convertView;
		}
	}
}
