/*
 * Backs a three-row settings list with one NFC switch row and one row each for the menses and
 * ovulation alarms. getView inflates the layout for the row's kind and reads each alarm's packed
 * preference value, where bits 0 to 3 hold the day count and bit 4 holds on/off. It then draws an
 * icon, an underlined day number and an on or off slide image for the row. The static btnSwitch
 * map holds each row's switch state by position: getView fills it, and ButtonOnClickListener flips
 * it, writes the preference back and redraws the list. DayOnClickListener opens a wheel dialog and
 * saves the chosen day without changing the on/off bit.
 */
package evvavik.pub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ou21010518.NotifyService;
import evvavik.ou21010518.SharedPrefsUtil;

public class PhoneSET extends BaseAdapter {
    private final String TAG="PhoneSET";

    private final int layout_nfc   = R.layout.phone_setting_item_nfc;
    private final int layout_alarm = R.layout.phone_setting_item_alarm;

        private Context mContext;
        private LayoutInflater mInflater;
		/**
		 * Row order. Positions index this array and also SET.values(); both give the same
		 * constants in the same order, so they agree.
		 */
		private static SET[] data = {SET.NFC,SET.Menses,SET.Ovulation};
        /**
         * Maps a row position to the switch state last drawn or toggled. Being static, it is
         * shared by every adapter instance and outlives any one of them. getView writes a row's
         * entry before that row's switch can be clicked.
         */
        private static HashMap<Integer, Boolean> btnSwitch = new HashMap<Integer, Boolean>();

        /**
         * Screen height from the constructor; each row gets at least a third of it.
         */
        private int high=0;
        private NfcAdapter mAdapter;

        enum SET{
            NFC,
			Menses,Ovulation,
	};

        public PhoneSET(Context context, int screenHighest) {
            super();
            high=screenHighest;
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return data.length;
        }

        public Object getItem(int position) {
            return data[position];
        }

        public long getItemId(int position) {
            return position;
        }

        // the NFC row and the alarm rows have their own layouts, so a row is only recycled as its own kind
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 (NFC) gives type 0 and positions 1 and 2 give type 1, matching the two
            // layouts counted by getViewTypeCount.
            return SET.values()[position] == SET.NFC ? 0 : 1;
        }

    /**
     * Caches a row's child views so a recycled row skips findViewById. day and text are only
     * looked up for alarm rows, so they stay null in an NFC row's holder.
     */
    private class ViewHolder {
        private TextView text;
        private TextView day;
        private ImageView img1;
        private ImageView img2;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        Log.d(TAG, "position: " + SET.values()[position]);

        // A fresh row inflates the layout for its kind. Both layouts supply image1 and image2, but
        // only the alarm layout supplies the two day texts.
        if (convertView == null) {
            holder = new ViewHolder();
            if(SET.values()[position]==SET.NFC) {
                view = mInflater.inflate(layout_nfc, null);
            }
            if((SET.values()[position]==SET.Menses) | (SET.values()[position]==SET.Ovulation)) {
                view = mInflater.inflate(layout_alarm, null);
                holder.day = (TextView) view.findViewById(R.id.dayText1);
                holder.text = (TextView) view.findViewById(R.id.dayText2);
            }
            holder.img1 = (ImageView) view.findViewById(R.id.image1);
            holder.img2 = (ImageView) view.findViewById(R.id.image2);
            view.setTag(holder);
        }else {
            // getItemViewType keeps the kinds apart, so a recycled view's holder always matches
            // this row's layout.
            holder = (ViewHolder) convertView.getTag();
        }

        // Placeholder day text. Alarm rows replace it below, and the NFC row never shows it.
        Spanned UNDERLINED_DAY = Html.fromHtml("<u>" + 7 + "</u>");
        byte day_byte = 7;
        Bitmap bitmap = null;
        boolean btnOn = false;

        // The NFC row takes its state live from checkNFC. Each alarm row reads its packed byte,
        // defaulting to 7 for menses and 2 for ovulation; both defaults have bit 4 clear, so a
        // never-saved alarm shows as off.
        switch (SET.values()[position]){
            case NFC:
                btnOn = checkNFC();
                bitmap = loadZoomDrawable(EvvaVikActivity.activity, R.drawable.view_nfc, 0.8f);
                break;
			case Menses:
                // The cast keeps the low 8 bits, and only bits 0 to 4 are read below.
                day_byte = (byte) SharedPrefsUtil.getValue(mContext, "menses", 7);
                bitmap = loadZoomDrawable(EvvaVikActivity.activity, R.drawable.menses_alarm, 0.3f);
                break;
            case Ovulation:
                day_byte = (byte) SharedPrefsUtil.getValue(mContext, "ovulation", 2);
                bitmap = loadZoomDrawable(EvvaVikActivity.activity, R.drawable.ovulation_alarm, 0.3f);
                break;
		}
        if((SET.values()[position]==SET.Menses) | (SET.values()[position]==SET.Ovulation)) {
            // bit4 of the saved value holds the ON/OFF state
            if (btnSwitch.containsKey(position)) {
                // Once a row has been drawn, its cached state is used instead of the stored bit.
                btnOn = btnSwitch.get(position);
            } else {
                btnOn = (day_byte & 0x10) == 0x10;
            }
        	// Example: a stored 0x17 (23) has bit 4 set, so it is on, and it shows day 23 & 0xF =
        	// 7 underlined.
        	UNDERLINED_DAY = Html.fromHtml("<u>" + (day_byte & 0xF) + "</u>");
            holder.day.setText(UNDERLINED_DAY);
            holder.text.setText("DAY");
            // The row position replaces the view id so that DayOnClickListener can map the clicked
            // view back to SET.values()[id].
            holder.day.setId(position);
            holder.text.setId(position);
            holder.day.setOnClickListener(DayOnClickListener);
            holder.text.setOnClickListener(DayOnClickListener);
        }
        // Records the state just drawn; ButtonOnClickListener toggles from this value rather than
        // from the preference.
        btnSwitch.put(position, btnOn);

        // The switch image also carries the position as its id for ButtonOnClickListener.
        holder.img2.setId(position);

        Bitmap bitmapBnt = null;
    	if(btnOn) {
    		bitmapBnt = loadZoomDrawable(EvvaVikActivity.activity, R.drawable.slide_on, 0.8f);
    	} else {
    		bitmapBnt = loadZoomDrawable(EvvaVikActivity.activity, R.drawable.slide_off, 0.8f);
    	}

        BitmapDrawable bd1 = new BitmapDrawable(EvvaVikActivity.activity.getResources(), bitmap);
        holder.img1.setImageDrawable(bd1);

        BitmapDrawable bd2 = new BitmapDrawable(EvvaVikActivity.activity.getResources(), bitmapBnt);
        holder.img2.setImageDrawable(bd2);
        holder.img2.setOnClickListener(ButtonOnClickListener);

        view.setClickable(false);
        view.setFocusable(true);
        // For example, a screenHighest of 1920 gives rows at least 640 pixels tall.
        view.setMinimumHeight(high/3);
        return view;
    }

    /**
     * Decodes the resource as RGB_565, which has no alpha and uses two bytes per pixel, then
     * scales both axes by percentage with filtering. A 200x100 image at 0.8 comes out about
     * 160x80. The method is static synchronized, so only one decode runs at a time across all
     * instances.
     */
    private static synchronized Bitmap loadZoomDrawable(Context context, Integer id, float percentage) {
        Bitmap bitmap = null;
        BitmapFactory.Options opt;

        opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeResource(context.getResources(),
                id,opt);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(percentage, percentage);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    View.OnClickListener DayOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The id is the row position that getView set on the day and label views.
            int id = v.getId();
            final int iconId;
            final int defaultValue;
            int limitDay= 14;
            int day = 0;
            int currentDay;
            final String name;
            final String time;
            final String count;
            final boolean isOn;
            // The default branch covers NFC, which gets no day views, so it only runs if an id
            // other than 1 or 2 arrives.
            switch (SET.values()[id]) {
                case Menses:
                    defaultValue = 7;//if can't find saved value, set default 7 days.
                    iconId = R.drawable.menses_alarm;
                    name = "menses";
                    time = "menses_time";
                    count = "menses_count";
                    break;
                case Ovulation:
                    defaultValue = 2;//if can't find saved value, set default 2 days.
                    iconId = R.drawable.ovulation_alarm;
                    name = "ovulation";
                    time = "ovulation_time";
                    count = "ovulation_count";
                    break;
                default:
                    defaultValue = 0;
                    iconId = R.drawable.button_empty;
                    name = "";
                    time = "";
                    count = "";
                    break;
            }
            // Reads the same packed format as getView, splitting it into the day in bits 0 to 3
            // and on/off in bit 4.
            day = SharedPrefsUtil.getValue(mContext, name, defaultValue);
            currentDay = day & 0xF;
            isOn = (day & 0x10) == 0x10;

            // ======== calculate day for wheel ====
            if ( (currentDay > 0) && (currentDay <= limitDay) ) {
                currentDay-- ;
            }

            MyDialog.setWheelDay(EvvaVikActivity.activity, limitDay, 1, currentDay, iconId);
            MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {//cancel
                    MyDialog.cancel();
                }
            });

            // isOn was captured when the dialog opened, so the saved value keeps that on/off bit
            // whatever the wheel selection is.
            MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {//OK
                    MyDialog.cancel();

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = cal.getTime();

                    int newDay = 0;
                    // save day in LSB bit0~bit3, save ON/OFF in MSB bit4
                    newDay = isOn ? ((MyDialog.currentDay+1) | 0x10) : ((MyDialog.currentDay+1) & 0xF);
                    SharedPrefsUtil.putValue(mContext, name, newDay);
                    SharedPrefsUtil.putValue(mContext, time, mSimpleDateFormat.format(date));
                    SharedPrefsUtil.putValue(mContext, count, (MyDialog.currentDay+1)*6);

                    // Redraws the list through the adapter held by UiListFrame, so the row shows
                    // the new day.
                    UiListFrame.phoneSET.notifyDataSetChanged();
                    Log.d("currentDay", "currentDay: " + MyDialog.currentDay);
                }
            });
        }
    };

    View.OnClickListener ButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            boolean isOn = false;
            int id = v.getId();
            // Reads both alarms before anything changes, so the service-start checks below see the
            // other alarm's state as it was before this click.
            int day1 = SharedPrefsUtil.getValue(mContext, "menses", 7);
            int day2 = SharedPrefsUtil.getValue(mContext, "ovulation", 2);
            boolean isMensesOn = (day1 & 0x10) == 0x10;
            boolean isOvulationOn = (day2 & 0x10) == 0x10;

            // Toggles from the cached state that getView stored for this position.
            isOn = btnSwitch.get(id);

            switch (SET.values()[id]) {
                case NFC:

                    // If NFC is on, this opens the system NFC settings and flips the cached state.
                    // If it is off, it rechecks and then sets check_turn_on_nfc. Because the flag
                    // is set after checkNFC runs here, the turn-on-NFC dialog comes from the
                    // checkNFC call in the next getView.
                    if (isOn) {//Open NFC settings
                        EvvaVikActivity.activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        isOn = !isOn;
                    } else {
                        isOn = checkNFC();
                        evvavik.com.mainpage.ProductRef.check_turn_on_nfc = true;
                    }

                    break;
                case Menses:
                    // Rebuilds the byte from the stored day. For example, day1 = 7 switched on
                    // gives 7 | 0x10 = 23, and 23 switched off gives 23 & 0xF = 7.
                    isOn = !isOn;
                    int btnOn_byte = 0x0;

                    if (isOn){
                        btnOn_byte = day1 | 0x10;
                    } else {
                        btnOn_byte = day1 & 0xF;
                    }
                    SharedPrefsUtil.putValue(mContext, "menses", btnOn_byte);
                    if (isOn) {
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date myDate = cal.getTime();
                        String myFmtDate = mSimpleDateFormat.format(myDate);
                        Log.d("AlarmLog", "Menses myFmtDate:" + myFmtDate);
                        SharedPrefsUtil.putValue(mContext, "menses_time", myFmtDate);
                        // Only switching on stamps the time and resets the count to six times the
                        // day count.
                        SharedPrefsUtil.putValue(mContext, "menses_count", (btnOn_byte&0xF)*6);
                    }
                    // NotifyService is started only when this alarm turns on while ovulation was
                    // off. If the other alarm was already on, no start happens here. From Android
                    // P onward it is started as a foreground service.
                    if (isOn && !isOvulationOn) {//start the notification service
                        Intent intent = new Intent(mContext, NotifyService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            mContext.startForegroundService(intent);
                        } else {
                            mContext.startService(intent);
                        }
                    }
                    break;
                case Ovulation:
                    isOn = !isOn;
                    int btnOn_byte2 = 0x0;
                    if (isOn){
                        btnOn_byte2 = day2 | 0x10;
                    } else {
                        btnOn_byte2 = day2 & 0xF;
                    }
                    SharedPrefsUtil.putValue(mContext, "ovulation", btnOn_byte2);
                    Log.d("AlarmLog", "Ovulation is On:" + isOn);
                    if (isOn) {
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date myDate = cal.getTime();
                        String myFmtDate = mSimpleDateFormat.format(myDate);

                        Log.d("AlarmLog", "Ovulation myFmtDate:" + myFmtDate);
                        SharedPrefsUtil.putValue(mContext, "ovulation_time", myFmtDate);
                        // The count is six times the stored days, so 2 days gives 12.
                        SharedPrefsUtil.putValue(mContext, "ovulation_count", (btnOn_byte2&0xF)*6);
                    }
                     // This mirrors the menses branch: the service starts only if menses was off
                     // before this click.
                     if (!isMensesOn & isOn) {//start the notification service
                        Intent intent = new Intent(mContext, NotifyService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            mContext.startForegroundService(intent);
                        } else {
                            mContext.startService(intent);
                        }
                    }
                    break;
            }

            Log.d("AlarmLog", "--------------------------------------------");

            // Stores the new state so the next getView draws it; the alarm rows also have the
            // preference bit written above.
            btnSwitch.put(id, isOn);

            UiListFrame.phoneSET.notifyDataSetChanged();
        }
    };

	/**
	 * Returns true only when the device reports the NFC feature and the default adapter exists and
	 * is enabled, and it keeps that adapter in mAdapter. Otherwise it returns false. If
	 * check_turn_on_nfc was set on an NFC device, it clears the flag and shows the turn-on-NFC
	 * dialog, so one button press yields at most one dialog.
	 */
	private boolean checkNFC(){
		if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            mAdapter = NfcAdapter.getDefaultAdapter(mContext);
            if( mAdapter != null && mAdapter.isEnabled()) {
                return true;
            }

            if(evvavik.com.mainpage.ProductRef.check_turn_on_nfc) {
                evvavik.com.mainpage.ProductRef.check_turn_on_nfc = false;
                EvvaVikActivity.activity.errDialog( POP.TURN_ON_NFC.ordinal() );
            }
		}
		return false;
	}

}
