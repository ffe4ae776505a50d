/*
 * One row shows the hand-entered weight, and a tap edits it in a decimal-number dialog. The row
 * and the dialog share one static value: the row divides it by 10, and the dialog multiplies the
 * typed text by 10.
 */
package evvavik.ui.save;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Hospital save page: a weight entered by hand, in kg, kept in tenths in
 * SharedPrefsUtil.KP_7800_KG_MANUAL. The cloud upload sends it with the first record that has no
 * weight of its own.
 */
public class hospitalSave extends SavePage {

	public hospitalSave(ListActivity context) {
		super(context);
	}

	@Override
	public void initData(float scaleX) {
		context.setListAdapter(new ArrayAdapter<String>(context, R.layout.list_item_card_maker, R.id.textViewItem,
				new String[] { context.getString(R.string.manual_weight) }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A stored value of 0 means no weight and shows as an empty value instead of 0.0.
				// Any other value, such as 723, shows as 72.3.
				View v = super.getView(position, convertView, parent);
				((TextView) v.findViewById(R.id.textViewValue)).setText(SharedPrefsUtil.KP_7800_KG_MANUAL == 0 ? ""
						: String.valueOf(SharedPrefsUtil.KP_7800_KG_MANUAL / 10f));
				return v;
			}
		});
	}

	@Override
	public void onListItemClick(final ListView l, View v, int position, long id) {
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Cancel leaves the stored weight as it was. Only OK writes it and redraws the list.
		new AlertDialog.Builder(context).setTitle(R.string.manual_weight).setView(input)
				.setPositiveButton(android.R.string.ok, (d, w) -> {
					try {
						// The text is scaled to tenths and then rounded: 72.35 becomes 723.5, then
						// 724, which shows as 72.4.
						SharedPrefsUtil.KP_7800_KG_MANUAL = Math.round(Float.parseFloat(input.getText().toString()) * 10);
					} catch (NumberFormatException e) {
						// Empty or unparsable text clears the weight to 0, which the row shows
						// blank.
						SharedPrefsUtil.KP_7800_KG_MANUAL = 0;
					}
					((ArrayAdapter<?>) l.getAdapter()).notifyDataSetChanged();
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
