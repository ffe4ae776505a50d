package evvavik.ui.save;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;

/**
 * A list page of the SAVE and FILTER screens. Built in the activity's field initialisers, so the
 * constructor only keeps the activity. On SAVE the shared part lists the users (name editable,
 * one checked) and OK stores the reading on screen (ProductRef.RESULT_ID) for the checked user.
 */
public abstract class SavePage {

    protected ListActivity context;
    /** The user the reading is saved for; -1 while none is checked. */
    protected int selectedUser = -1;

    public SavePage(ListActivity context) {
        this.context = context;
    }

    /** Builds the rows and sets the list adapter. */
    public void initData(float scaleX) {
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        selectedUser = selectedUser == position ? -1 : position;
        ((BaseAdapter) context.getListAdapter()).notifyDataSetChanged();
    }

    /** OK on the screen; returns whether something was stored. */
    public boolean save() {
        if (selectedUser < 0)
            return false;
        String dbName = SaveResult.dbName(PID.values()[ProductRef.select_type]);
        DBConnection from = new DBConnection(context, dbName + ProductRef.userId);
        DBConnection to = new DBConnection(context, dbName + selectedUser);
        try {
            Cursor c = from.getReadableDatabase().query("resultdata", null, "id=?",
                    new String[]{String.valueOf(ProductRef.RESULT_ID)}, null, null, null);
            ContentValues row = new ContentValues();
            boolean found = c.moveToFirst();
            if (found)
                DatabaseUtils.cursorRowToContentValues(c, row);
            c.close();
            row.remove("id");
            return found && to.getWritableDatabase().insert("resultdata", null, row) >= 0;
        } finally {
            from.close();
            to.close();
        }
    }

    /** The users as rows of the product's icon, number, editable name and select box. */
    protected void showUsers(final int iconRes) {
        selectedUser = -1;
        final LayoutInflater inflater = LayoutInflater.from(context);
        context.setListAdapter(new BaseAdapter() {
            public int getCount() {
                return User.getUserCount(context);
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = inflater.inflate(R.layout.view_list_savedata_item, parent, false);
                ((ImageView) v.findViewById(R.id.imageViewTitle)).setImageResource(iconRes);
                ((TextView) v.findViewById(R.id.textViewData)).setText(String.valueOf(position + 1));
                ((CheckBox) v.findViewById(R.id.checkBoxSelect)).setChecked(position == selectedUser);
                EditText name = (EditText) v.findViewById(R.id.editTextInput);
                name.setText(SharedPrefsUtil.getValue(context, SharedPrefsUtil.USERNAME + position, ""));
                name.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int a, int b, int c) {
                    }

                    public void onTextChanged(CharSequence s, int a, int b, int c) {
                    }

                    public void afterTextChanged(Editable s) {
                        SharedPrefsUtil.putValue(context, SharedPrefsUtil.USERNAME + position, s.toString());
                    }
                });
                return v;
            }
        });
    }
}
