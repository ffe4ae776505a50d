/*
 * Turns a POP ordinal into a MyDialog on screen. It records the id in ProductRef.errCode and
 * switches on the enum to show a progress dialog, a message or a small form. Most cases then
 * attach an OK listener right after the dialog is shown, so the listener acts on that dialog. The
 * listener saves preferences, opens NFC settings, sends a registration request or starts a
 * language download. Several listeners set ProductRef.refashScreen so the screen is redrawn with
 * the new values.
 */
package evvavik.pub;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;

import com.evvavik.dev.R;

import java.util.Calendar;
import java.util.Date;

import evvavik.HTTP_CMD;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.language.LangPackDownloadTask;
import evvavik.ui.register.RegisterPage;

/** Shows the dialog for a POP id (errDialog). */
public class DialogSwitch {
    /** Record count for the next "send by e-mail" question. */
    public static int dataCount;

    public static void info(final EvvaVikActivity activity, int popId) {
        // The dialog on screen, so that a task closes only the dialog it opened.
        ProductRef.errCode = popId;
        // popId is an ordinal: a negative or too large id throws ArrayIndexOutOfBoundsException,
        // and reordering POP changes which dialog an id shows.
        POP pop = POP.values()[popId];
        switch (pop) {
            case NULL:
                // NULL closes whatever dialog is showing, and errCode still records NULL's id.
                MyDialog.cancel();
                break;
            case PROGRESS_BAR:
            case PROGRESS_BAR1:
            case PROGRESS_BAR2:
            case NFC_PROGRESS_BAR:
                // All four progress ids share one wait dialog with no OK listener.
                MyDialog.showProgress(activity, "Please wait");
                break;
            case TURN_ON_NFC:
                MyDialog.show(activity, "NFC", "Please turn on NFC.");
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyDialog.cancel();
                        activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    }
                });
                break;
            case USERID_SETTING:
                MyDialog.showUser(activity, "User " + (ProductRef.pos + 1));
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (saveUser(activity)) {
                            MyDialog.cancel();
                            ProductRef.refashScreen = true;
                        }
                    }
                });
                break;
            case EMAIL_SETTING:
            case SMS_SETTING: {
                // The key is prefix + row + user id, the same scheme Email.fill and Email.contacts
                // read; for example, pos 2 and userId 7 give "email_contact27".
                final String key = (pop == POP.EMAIL_SETTING ? Email.KEY : SMS.KEY) + ProductRef.pos + ProductRef.userId;
                final EditText edit = new EditText(activity);
                edit.setSingleLine();
                // The field starts with the stored value, or "" when none is stored.
                edit.setText(SharedPrefsUtil.getValue(activity, key, ""));
                MyDialog.show(activity, (pop == POP.EMAIL_SETTING ? "E-mail " : "SMS ") + (ProductRef.pos + 1), "", edit);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The trimmed text is stored even when empty, so a blank OK clears the
                        // contact, and Email.contacts then skips it.
                        SharedPrefsUtil.putValue(activity, key, edit.getText().toString().trim());
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;
                    }
                });
                break;
            }
            case CHECK_EMAIL:
            case RESEND_EMAIL: {
                // OK asks the server whether the e-mail is confirmed, or sends the e-mail again.
                final HTTP_CMD cmd = pop == POP.CHECK_EMAIL ? HTTP_CMD.REG_CONFIRM : HTTP_CMD.RESEND;
                MyDialog.show(activity, activity.getString(R.string.REGISTERATION),
                        activity.getString(pop == POP.CHECK_EMAIL ? R.string.CHECK_EMAIL_MSG : R.string.RESEND_EMAIL_MSG));
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // The dialog is cancelled first, then RegisterPage.send issues REG_CONFIRM
                        // or RESEND, as chosen above.
                        RegisterPage.send(activity, cmd);
                    }
                });
                break;
            }
            case DEVICE_MODEL:
                MyDialog.show(activity, activity.getString(R.string.REGISTERATION),
                        activity.getString(R.string.DEVICE_MODEL_MSG, ProductRef.modelName_str));
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // The model is stored only on OK; dismissing the dialog leaves the
                        // preference unchanged.
                        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PRODUCT_MODEL, ProductRef.modelName_str);
                        ProductRef.refashScreen = true;
                    }
                });
                break;
            case DOWNLOAD_LANG:
            case DOWNLOAD_TW:
                MyDialog.show(activity, activity.getString(R.string.lang_download_title),
                        activity.getString(R.string.lang_download_ask, activity.itemLanguage.getLanguage()));
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // OK leaves this dialog open; the thread-pool executor runs the download
                        // alongside other AsyncTasks rather than on the serial default.
                        new LangPackDownloadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.itemLanguage);
                    }
                });
                break;
            case SEND_FILTER_BY_EMAIL:
                // Shows dataCount, which callers set before this call; no OK action is attached
                // here.
                MyDialog.show(activity, "E-mail", dataCount + " records");
                break;
            default:
                // The fallback shows the constant's name with underscores as spaces, so A_B reads
                // "A B".
                MyDialog.show(activity, "", pop.name().replace('_', ' '));
                break;
        }
    }

    /** Stores the user form into user slot ProductRef.pos; User.save reports what is missing. */
    private static boolean saveUser(EvvaVikActivity activity) {
        // Loading the existing slot first keeps any stored fields that the form does not set.
        User user = User.load(activity, ProductRef.pos);
        user.setUid(MyDialog.uidEdit.getText().toString().trim());
        user.setFirstName(MyDialog.firstNameEdit.getText().toString().trim());
        user.setLastName(MyDialog.lastNameEdit.getText().toString().trim());
        try {
            // The date is parsed with the device locale's medium date format; an empty or
            // unparseable field falls into the catch.
            Date date = DateFormat.getMediumDateFormat(activity).parse(MyDialog.birthdayEdit.getText().toString().trim());
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            user.setYearOfBirth(String.valueOf(c.get(Calendar.YEAR)));
            user.setMonthOfBirth(String.valueOf(c.get(Calendar.MONTH) + 1));
            user.setDayOfBirth(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        } catch (Exception e) {
            // Only the year is cleared; month and day keep their loaded values, and User.save
            // decides what counts as missing.
            user.setYearOfBirth(null);
        }
        // true closes the dialog and marks the screen for redraw; false leaves the form open for
        // correction.
        return user.save(activity, User.MODE_DIALOG);
    }
}
