/*
 * Builds the five-row contacts list and keeps ProductRef.NOTIFY in step with its boxes. Each row
 * reads its stored name and selection under keys that end in ProductRef.userId, so the list always
 * shows the user who is current when a row is drawn. Ticking a box stores the choice and then
 * recomputes NOTIFY through update. Pair goes through pair, whose OK leaves the typed values in
 * static fields of SharedPrefsUtil and ProductRef for the frame to pick up later.
 */
package evvavik.pub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * MAT notification contacts list: five rows, each the paired contact's name (NOTIFI_NAME), a box
 * that selects it for alarms (SharedPrefsUtil.notifi_select) and a Pair button. Pair asks for the
 * contact's name, ID and secret and raises WATEREBACK; the activity's frame then checks the pairing
 * with the server (waitRecord) and stores the contact.
 */
public class Notification {
    /**
     * The list's row count and the bound of update's loop; every position below it indexes
     * SharedPrefsUtil.notifi_select, so that array must hold at least this many keys.
     */
    private static final int CONTACTS = 5;

    public static void initData(final EvvaVikActivity activity) {
        activity.setListAdapter(new BaseAdapter() {
            public int getCount() {
                return CONTACTS;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            // convertView is never reused, so each call builds a new row and reads the prefs
            // again, and a changed name or box shows on the next redraw.
            public View getView(final int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(activity);
                // Blocks focus on the box and the button so the row itself can still take the
                // list's focus.
                row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                TextView name = new TextView(activity);
                // Position 0 shows as "(1) " plus the name stored under NOTIFI_NAME0 and the user
                // id; a slot that was never paired shows only its number.
                name.setText("(" + (position + 1) + ") " + activity.getSharedPreferences("data", Context.MODE_PRIVATE)
                        .getString("NOTIFI_NAME" + position + ProductRef.userId, ""));
                CheckBox select = new CheckBox(activity);
                select.setId(R.id.checkBox);
                // The key is the position's entry in notifi_select with the user id appended, so
                // each user keeps their own five selections.
                select.setChecked(SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_select[position] + ProductRef.userId, false));
                select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.notifi_select[position] + ProductRef.userId, isChecked);
                        // NOTIFY is recomputed straight after the write, so alarms follow the box
                        // at once.
                        update(activity);
                    }
                });
                Button pair = new Button(activity);
                pair.setId(R.id.record);
                pair.setText(R.string.NOTIFI_PAIR);
                pair.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        pair(activity, position);
                    }
                });
                row.addView(select);
                // Zero width with weight 1 gives the name all the space left between the box and
                // the button.
                row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                row.addView(pair);
                return row;
            }
        });
        // Sets NOTIFY for the current user as soon as the list opens, before any box is touched.
        update(activity);
    }

    /** The pairing form of contact row position. */
    static void pair(final EvvaVikActivity activity, final int position) {
        final EditText name = edit(activity, R.string.NOTIFI_NAME), id = edit(activity, R.string.NOTIFI_ID),
                secret = edit(activity, R.string.NOTIFI_SECRET);
        MyDialog.show(activity, activity.getString(R.string.NOTIFI_PAIR), "", name, id, secret);
        MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is closed first; the three EditTexts are still held by this listener,
                // so their text can be read afterwards.
                MyDialog.cancel();
                // Records which row the pairing is for, so the later pairing step knows where to
                // store the contact.
                ProductRef.pos = position;
                // Trimming drops spaces around the typed values; an empty field gives an empty
                // string, not null.
                SharedPrefsUtil.sourceName = name.getText().toString().trim();
                SharedPrefsUtil.ID = id.getText().toString().trim();
                SharedPrefsUtil.secret = secret.getText().toString().trim();
                // Raised last, once name, ID, secret and position are all set, because this flag
                // is the signal that they are ready.
                SharedPrefsUtil.WATEREBACK = true;
            }
        });
    }

    private static EditText edit(Context context, int hint) {
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setSingleLine();
        return e;
    }

    /** Alarms notify (ProductRef.NOTIFY) while the current user has a contact selected. */
    public static void update(Context context) {
        // NOTIFY starts false and each slot's stored value is ORed in, so it ends true only if at
        // least one of the five boxes is ticked for this user; with nothing stored it stays false.
        ProductRef.NOTIFY = false;
        for (int i = 0; i < CONTACTS; i++)
            ProductRef.NOTIFY |= SharedPrefsUtil.getValue(context, SharedPrefsUtil.notifi_select[i] + ProductRef.userId, false);
    }
}
