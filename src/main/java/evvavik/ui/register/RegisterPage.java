/*
 * Shows each stored registration field as "label: value" and edits it in place. Gender flips
 * between "0" and "1", the model row asks the server for the model name, and the other rows open a
 * text dialog. The server is reached only through send, which builds a small XML body from the
 * stored preferences.
 */
package evvavik.ui.register;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.evvavik.dev.R;

import java.util.ArrayList;

import evvavik.HTTP_CMD;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.RegHttpTask;

/**
 * The REG_PAGE list: one row per registration field (prefs SharedPrefsUtil.REG_*). A row opens
 * an edit dialog; the model row asks the server for the device's model name; the gender row
 * toggles. Entering the e-mail queries the server for a registration under it.
 */
public class RegisterPage {
    /** Row order; the labels are R.array.REG_ITEMS. */
    private static final String[] KEYS = {SharedPrefsUtil.REG_EMAIL, SharedPrefsUtil.REG_FIRST_NAME,
            SharedPrefsUtil.REG_LAST_NAME, SharedPrefsUtil.REG_GANDER_BOOL, SharedPrefsUtil.REG_COUNTRY,
            SharedPrefsUtil.REG_BIRTH, SharedPrefsUtil.REG_PRODUCT_MODEL, SharedPrefsUtil.REG_PRODUCT_SN,
            SharedPrefsUtil.REG_PURCHASE};

    private ListActivity activity;

    /**
     * The activity is kept for onListItemClick and its OK listener, so initData must run before
     * any click.
     */
    public void initData(ListActivity activity) {
        this.activity = activity;
        String[] labels = activity.getResources().getStringArray(R.array.REG_ITEMS);
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < KEYS.length; i++) {
            String value = SharedPrefsUtil.getValue(activity, KEYS[i], null);
            // A stored "0" shows the second gender label, and anything else, including no value,
            // shows the first.
            if (KEYS[i].equals(SharedPrefsUtil.REG_GANDER_BOOL))
                value = activity.getResources().getStringArray(R.array.REG_GENDER)["0".equals(value) ? 1 : 0];
            rows.add(labels[i] + ": " + (value == null ? "" : value));
        }
        activity.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        // The stored registration is read once per e-mail (getRegAcount is set by the reply).
        if (!ProductRef.getRegAcount && SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_EMAIL, null) != null)
            send(activity, HTTP_CMD.QUERY);
    }

    /**
     * position indexes KEYS directly, so R.array.REG_ITEMS must list its labels in the same order.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        final String key = KEYS[position];
        if (key.equals(SharedPrefsUtil.REG_GANDER_BOOL)) {
            // An unset gender reads as "1", so the first tap stores "0".
            SharedPrefsUtil.putValue(activity, key, "0".equals(SharedPrefsUtil.getValue(activity, key, "1")) ? "1" : "0");
            ProductRef.refashScreen = true;
            return;
        }
        if (key.equals(SharedPrefsUtil.REG_PRODUCT_MODEL)) {
            send(activity, HTTP_CMD.GET_MODEEL_NAME);
            return;
        }
        final EditText edit = new EditText(activity);
        edit.setSingleLine();
        edit.setText(SharedPrefsUtil.getValue(activity, key, ""));
        MyDialog.show(activity, activity.getResources().getStringArray(R.array.REG_ITEMS)[position], "", edit);
        MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = edit.getText().toString().trim();
                // Trimmed empty text stores null, and the row then shows an empty value.
                SharedPrefsUtil.putValue(activity, key, text.isEmpty() ? null : text);
                MyDialog.cancel();
                // A changed e-mail clears the flag, so the next initData queries the server for
                // that address.
                if (key.equals(SharedPrefsUtil.REG_EMAIL))
                    ProductRef.getRegAcount = false;
                ProductRef.refashScreen = true;
            }
        });
    }

    /** Sends cmd to the registration server with the stored fields as its XML body. */
    public static void send(Context context, HTTP_CMD cmd) {
        // REGISTER sends every field, and every other command sends only the e-mail.
        String[] keys = cmd == HTTP_CMD.REGISTER ? KEYS : new String[]{SharedPrefsUtil.REG_EMAIL};
        // The root tag is the command's name in lower case, for example <query> for QUERY.
        StringBuilder xml = new StringBuilder("<" + cmd.name().toLowerCase() + ">");
        for (String key : keys) {
            String value = SharedPrefsUtil.getValue(context, key, null);
            // Unset fields are left out, and values are HTML-escaped so that characters such as <
            // and & don't break the XML.
            if (value != null)
                xml.append('<').append(key).append('>').append(TextUtils.htmlEncode(value)).append("</").append(key).append('>');
        }
        xml.append("</").append(cmd.name().toLowerCase()).append('>');
        // The thread pool lets this request run alongside other AsyncTasks instead of queueing
        // behind them.
        new RegHttpTask(context, cmd).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, xml.toString());
    }
}
