package evvavik.com.frame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvavik.dev.databinding.SelectdayLayoutBinding;

import java.util.Date;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.WheelView;

/**
 * The one dialog the app shows at a time: a title (typeTxt), a message (msgTxt), optional extra
 * views and Cancel/OK buttons. Both buttons close it until a caller sets its own listeners.
 */
public class MyDialog {
    public static Dialog dialog;
    public static TextView typeTxt, msgTxt;
    public static Button btnOK, btnCancel;
    /** The user form's fields while that form is open, else null. */
    public static EditText uidEdit, birthdayEdit, firstNameEdit, lastNameEdit;
    /** The wheel's choice, from 0 (the first value). */
    public static int currentDay;

    public static void show(Context context, String type, String msg, View... extra) {
        cancel();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        typeTxt = new TextView(context);
        typeTxt.setTextSize(20);
        typeTxt.setText(type);
        msgTxt = new TextView(context);
        msgTxt.setTextSize(16);
        msgTxt.setText(msg);
        box.addView(typeTxt);
        box.addView(msgTxt);
        for (View v : extra)
            box.addView(v);
        LinearLayout buttons = new LinearLayout(context);
        btnCancel = new Button(context);
        btnCancel.setText(android.R.string.cancel);
        btnOK = new Button(context);
        btnOK.setText(android.R.string.ok);
        View.OnClickListener close = new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        };
        btnCancel.setOnClickListener(close);
        btnOK.setOnClickListener(close);
        buttons.addView(btnCancel);
        buttons.addView(btnOK);
        box.addView(buttons);
        final Dialog d = new AlertDialog.Builder(context).setView(box).create();
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface di) {
                if (dialog == d)
                    cancel();
            }
        });
        dialog = d;
        d.show();
    }

    public static void cancel() {
        uidEdit = birthdayEdit = firstNameEdit = lastNameEdit = null;
        if (dialog != null) {
            Dialog d = dialog;
            dialog = null;
            d.dismiss();
        }
    }

    /** An alert picture with a message and OK (the one caller passes 0 as the last argument). */
    public static void showErrMsgAlert(int drawableRes, String msg, int unused) {
        Context context = EvvaVikActivity.activity;
        ImageView img = new ImageView(context);
        img.setImageResource(drawableRes);
        show(context, "", msg, img);
        btnCancel.setVisibility(View.GONE);
    }

    /** A dialog that shows a turning wheel while some work runs; setProgressPercent updates its text. */
    public static void showProgress(Context context, String type) {
        show(context, type, "", new ProgressBar(context));
        btnOK.setVisibility(View.GONE);
    }

    public static void setProgressPercent(String text) {
        if (msgTxt != null)
            msgTxt.setText(text);
    }

    /** Ends the current work: its result replaces the progress, and only OK is left. */
    public static void getResultSuccessfully(String result) {
        if (dialog == null) {
            show(EvvaVikActivity.activity, "", result);
        } else {
            msgTxt.setText(result);
            btnOK.setVisibility(View.VISIBLE);
        }
        btnCancel.setVisibility(View.GONE);
    }

    /** The user form whose fields NFCWriteUid and User read: ID, birthday, first and last name. */
    public static void showUser(Context context, String type) {
        EditText[] fields = {edit(context, "ID"), edit(context, DateFormat.getMediumDateFormat(context).format(new Date())),
                edit(context, "First name"), edit(context, "Last name")};
        show(context, type, "", fields);
        uidEdit = fields[0];
        birthdayEdit = fields[1];
        firstNameEdit = fields[2];
        lastNameEdit = fields[3];
    }

    /**
     * The selectday dialog: a wheel of the values start..limitDay, starting at index currentIdx,
     * beside an icon; currentDay follows the wheel. Yes and No are btnOK and btnCancel.
     */
    public static void setWheelDay(Context context, int limitDay, int start, int currentIdx, int iconResId) {
        cancel();
        SelectdayLayoutBinding b = SelectdayLayoutBinding.inflate(LayoutInflater.from(context));
        b.imageViewType.setImageResource(iconResId);
        b.date1.setViewAdapter(new NumericWheelAdapter(context, start, limitDay));
        b.date1.setCurrentItem(currentIdx);
        currentDay = b.date1.getCurrentItem();
        b.date1.addChangingListener(new WheelView.OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                currentDay = newValue;
            }
        });
        btnOK = b.buttonYes;
        btnCancel = b.buttonNo;
        View.OnClickListener close = new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        };
        btnOK.setOnClickListener(close);
        btnCancel.setOnClickListener(close);
        final Dialog d = new AlertDialog.Builder(context).setView(b.getRoot()).create();
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface di) {
                if (dialog == d)
                    dialog = null;
            }
        });
        dialog = d;
        d.show();
    }

    private static EditText edit(Context context, String hint) {
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setSingleLine();
        return e;
    }
}
