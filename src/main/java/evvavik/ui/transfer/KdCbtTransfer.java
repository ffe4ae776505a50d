/*
 * Builds and drives a settings list page: initData turns the shared ProductRef.KdRfcType into a
 * CBT_DISPLAY_TYPE, whose item-name list fixes which rows appear and in what order, then fills one
 * AlarmDataBase per item and hands the rows to ListAdapter. The static displayType is read by the
 * adapter, its checkbox listener and onListItemClick, so initData must run before any of them. Row
 * position is the one index shared by the data vector, the item-name list and
 * ProductRef.isSelected. Checkbox states, reminder temperatures, the next-serving time and
 * disinfection minutes are read from and written to SharedPrefsUtil, and click handlers open
 * pickers whose callbacks store the new value and set ProductRef.refashScreen.
 */
package evvavik.ui.transfer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.dialog.DisinfectionTimePickerDialogFragment;
import evvavik.dialog.TimepickerDialogFragment;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KdCbtTransfer extends TransferPage {
    private static boolean isShowUid = false;

    /**
     * Chosen in initData and read from the static adapter and from click handling; it must be set
     * before the adapter is built or a row is clicked.
     */
    private static CBT_DISPLAY_TYPE displayType;

    /**
     * Shared "HH:mm" (24-hour) pattern used to store, parse and rebuild the next-serving time, so
     * all three places agree on the stored text.
     */
    private SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");

    /**
     * Row order comes from displayType.getItemStringList(), and each name adds exactly one row
     * below, so data.get(i) and items.get(i) always describe the same row.
     */
    public void initData(ListActivity curActivity, float scale) {
        super.initData(curActivity, scale);
        Vector<AlarmDataBase> data = new Vector<>();
        this.curActivity = curActivity;

        // The type is reset before it is read, so displayType reflects the current KdRef state
        // rather than a stale value.
        KdRef.resetKdRfcType(this.curActivity);
        displayType = CBT_DISPLAY_TYPE.transKdRefModeToType(ProductRef.KdRfcType);
        ArrayList<String> items = displayType.getItemStringList();
        // Every name found in the five item enums has a case here, so no item is skipped and the
        // data size equals the item count that the adapter and clicks index into.
        for (String item : items) {
            switch (item) {
                case INIT_ITEM.INIT_ITEM_REMINDER_SERVING:
                    data.add(new AlarmDataBase(R.drawable.view_list_alarm, true));
                    break;
                case INIT_ITEM.INIT_ITEM_REMINDER_DIAPER:
                    data.add(new AlarmDataBase(R.drawable.status_humidity_6_1, true));
                    break;
                case INIT_ITEM.INIT_ITEM_REMINDER_TEMPERATURE:
                    data.add(new AlarmDataBase(R.drawable.view_list_alarm, true));
                    break;
                case INIT_ITEM.INIT_ITEM_REMINDER_MAKING:
                    data.add(new AlarmDataBase(R.drawable.view_list_alarm, true));
                    break;
                case INIT_ITEM.INIT_ITEM_NFC_READ_MEM:
                    data.add(new AlarmDataBase(R.drawable.transfer_in, true));
                    break;
                case INIT_ITEM.INIT_ITEM_NFC_CLEAR_MEM:
                    data.add(new AlarmDataBase(R.drawable.clear_mem, true));
                    break;
                case INIT_ITEM.INIT_ITEM_LEFT_HANDED:
                    data.add(new AlarmDataBase(R.drawable.lhand, true));
                    break;
                case INIT_ITEM.INIT_ITEM_DATE:
                    data.add(new AlarmDataBase(R.drawable.view_list_date, time[0]));
                    break;
                case INIT_ITEM.INIT_ITEM_TIME:
                    data.add(new AlarmDataBase(R.drawable.view_list_clock, time[1]));
                    break;
                case INIT_ITEM.INIT_ITEM_UNIT:
                    data.add(new AlarmDataBase(R.drawable.view_list_cf));
                    break;
                case INIT_ITEM.INIT_ITEM_ALARM_NEXT_SERVING:
                    // The stored text is split on ':'; for "07:45" the row gets {7, 45}. On first
                    // use the default is the current time formatted with fmt, so the split always
                    // finds two parts.
                    String[] hm = SharedPrefsUtil.getValue(curActivity, "alarm_next_serving", fmt.format(new Date())).split(":");
                    data.add(new AlarmDataBase(R.drawable.view_list_alarm, new int[]{Integer.parseInt(hm[0]), Integer.parseInt(hm[1])}, true));
                    break;
                case INIT_ITEM.INIT_ITEM_DISINFECT:
                    data.add(new AlarmDataBase(R.drawable.view_list_clock, true));
                    break;
            }
        }

        // The stored alarm status (default 0) is copied into the shared ProductRef field before
        // the adapter is created.
        ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(curActivity, "alarm_status_kd", 0);
        lanAdpter = new ListAdapter(curActivity, data, ProductRef.ALARM_ON_OFF_KD);
        curActivity.setListAdapter(lanAdpter);
    }

    /**
     * Renders each row by looking up its item name at the same position and switching on it;
     * checkbox state lives in the shared ProductRef.isSelected map keyed by row position.
     */
    static class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private Vector<AlarmDataBase> data;

        Activity activity;

        /**
         * Seeds ProductRef.isSelected with one entry for every row index, so the later
         * isSelected.get(position) in getView always finds a value to unbox.
         */
        public ListAdapter(Context context, Vector<AlarmDataBase> d, int alarmOnOff) {
            mInflater = LayoutInflater.from(context);
            data = d;
            activity = (Activity) context;
            int index = 0;
            ArrayList<String> items = displayType.getItemStringList();
            for (String item : items) {
                switch (item) {
                    case INIT_ITEM.INIT_ITEM_NFC_CLEAR_MEM:
                        // Keys for the NFC and left-hand flags carry ProductRef.select_type as a
                        // suffix, so each select type keeps its own flag; the reminder, serving
                        // and disinfect flags are shared across types.
                        ProductRef.isSelected.put(index, SharedPrefsUtil.getValue(curActivity, "clear_mem" + ProductRef.select_type, false));
                        break;
                    case INIT_ITEM.INIT_ITEM_NFC_READ_MEM:
                        ProductRef.isSelected.put(index, SharedPrefsUtil.getValue(curActivity, "read_mem" + ProductRef.select_type, true));
                        break;
                    case INIT_ITEM.INIT_ITEM_REMINDER_SERVING:
                        ProductRef.isSelected.put(index, SharedPrefsUtil.getValue(curActivity, "reminder_serving_checked", true));
                        break;
                    case INIT_ITEM.INIT_ITEM_LEFT_HANDED:
                        ProductRef.isSelected.put(index, SharedPrefsUtil.getValue(curActivity, "left_hamd" + ProductRef.select_type, true));
                        break;
                    case INIT_ITEM.INIT_ITEM_ALARM_NEXT_SERVING:
                        ProductRef.isSelected.put(index, SharedPrefsUtil.getValue(curActivity, "alarm_next_serving_checked", true));
                        break;
                    case INIT_ITEM.INIT_ITEM_DISINFECT:
                        ProductRef.isSelected.put(index, SharedPrefsUtil.getValue(curActivity, "disinfect_checked", true));
                        break;
                    case INIT_ITEM.INIT_ITEM_REMINDER_DIAPER:
                        ProductRef.isSelected.put(index, SharedPrefsUtil.getValue(curActivity, "reminder_diaper_checked", true));
                        break;
                    case INIT_ITEM.INIT_ITEM_REMINDER_TEMPERATURE:
                        ProductRef.isSelected.put(index, SharedPrefsUtil.getValue(curActivity, "reminder_temperature_checked", true));
                        break;
                    case INIT_ITEM.INIT_ITEM_REMINDER_MAKING:
                        ProductRef.isSelected.put(index, SharedPrefsUtil.getValue(curActivity, "reminder_making_checked", true));
                        break;
                    // DATE, TIME and UNIT rows have no visible select box, so they are seeded
                    // false.
                    default:
                        ProductRef.isSelected.put(index, false);
                }
                index++;
            }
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

        /**
         * One listener serves every row; it relies on getView having set each select box's id to
         * its row position before any check change can fire.
         */
        CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ProductRef.isSelected.put(buttonView.getId(), isChecked); // a rebound row keeps the change
                // The id doubles as an index into the item-name list, so the name found here picks
                // the preference key that mirrors the checkbox; names without a case, such as
                // DATE, only update the map.
                switch (displayType.getItemStringList().get(buttonView.getId())) {
                    case INIT_ITEM.INIT_ITEM_NFC_CLEAR_MEM:
                        SharedPrefsUtil.putValue(curActivity, "clear_mem" + ProductRef.select_type, isChecked);
                        break;
                    case INIT_ITEM.INIT_ITEM_NFC_READ_MEM:
                        SharedPrefsUtil.putValue(curActivity, "read_mem" + ProductRef.select_type, isChecked);
                        break;
                    case INIT_ITEM.INIT_ITEM_ALARM_NEXT_SERVING:
                        SharedPrefsUtil.putValue(curActivity, "alarm_next_serving_checked", isChecked);
                        break;
                    case INIT_ITEM.INIT_ITEM_DISINFECT:
                        SharedPrefsUtil.putValue(curActivity, "disinfect_checked", isChecked);
                        break;
                    case INIT_ITEM.INIT_ITEM_LEFT_HANDED:
                        SharedPrefsUtil.putValue(curActivity, "left_hamd" + ProductRef.select_type, isChecked);
                        break;
                    case INIT_ITEM.INIT_ITEM_REMINDER_SERVING:
                        SharedPrefsUtil.putValue(curActivity, "reminder_serving_checked", isChecked);
                        break;
                    case INIT_ITEM.INIT_ITEM_REMINDER_DIAPER:
                        SharedPrefsUtil.putValue(curActivity, "reminder_diaper_checked", isChecked);
                        break;
                    case INIT_ITEM.INIT_ITEM_REMINDER_TEMPERATURE:
                        SharedPrefsUtil.putValue(curActivity, "reminder_temperature_checked", isChecked);
                        break;
                    case INIT_ITEM.INIT_ITEM_REMINDER_MAKING:
                        SharedPrefsUtil.putValue(curActivity, "reminder_making_checked", isChecked);
                        break;
                }
            }
        };

        /**
         * Reuses a recycled view through its ViewHolder, then reconfigures labels, values and
         * visibility for this position's item kind.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            AlarmDataBase bean = data.get(position);
            // Children are looked up, sized and given their shared drawables only once per
            // inflated view; recycled views skip this block.
            if (view == null) {
                view = mInflater.inflate(R.layout.kp_view_list_alarm_item, null);
                holder = new ViewHolder();
                holder.textViewAlarmTime = (TextView) view.findViewById(R.id.TextViewAlarmTime);
                holder.selectCheck = (CheckBox) view.findViewById(R.id.checkBoxSelect);
                holder.unitCheck = (CheckBox) view.findViewById(R.id.checkBoxCF);
                holder.titelImageView = (ImageView) view.findViewById(R.id.imageViewTitle);
                holder.dataTextView = (TextView) view.findViewById(R.id.textViewData);
                holder.kPaTextView = (TextView) view.findViewById(R.id.textViewUnit);
                holder.background = (RelativeLayout) view.findViewById(R.id.itemList);
                // Both row backgrounds are cached in the holder so alternating rows need no
                // resource lookup per bind.
                holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);    //背景1
                holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);    //背景2

                // Text sizes and the title image size come from ProductRef and are applied only at
                // inflation, so later changes to those fields reach only newly inflated rows.
                holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
                holder.dataTextView.setTextSize(ProductRef.litTitleSize);
                holder.kPaTextView.setTextSize(ProductRef.litTitleSize);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]);
                holder.titelImageView.setLayoutParams(lp);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.titelImageView.setImageResource(bean.getResId());
            holder.dataTextView.setTextColor(Color.BLUE);
            // Even positions use the first background and odd positions the second, giving striped
            // rows.
            holder.background.setBackgroundDrawable((position % 2) == 0 ? holder.dr1 : holder.dr2);

            // Each case sets the visibility of all five widgets, because a recycled view may have
            // been showing a different kind of row.
            switch (displayType.getItemStringList().get(position)) {
                case INIT_ITEM.INIT_ITEM_NFC_CLEAR_MEM:
                case INIT_ITEM.INIT_ITEM_NFC_READ_MEM:
                    // NFC clear and read rows share one layout; this inner switch only picks their
                    // label.
                    switch (displayType.getItemStringList().get(position)) {
                        case INIT_ITEM.INIT_ITEM_NFC_CLEAR_MEM:
                            holder.dataTextView.setText("CLEAR DATA:");
                            break;
                        case INIT_ITEM.INIT_ITEM_NFC_READ_MEM:
                            holder.dataTextView.setText("READ DATA:");
                            break;
                    }
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case INIT_ITEM.INIT_ITEM_LEFT_HANDED:
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    holder.dataTextView.setText("LEFT HAND:");
                    break;
                case INIT_ITEM.INIT_ITEM_ALARM_NEXT_SERVING:
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    holder.dataTextView.setText("NEXT SERVING :");
                    // Shows the stored hour and minute that initData placed in the row, in 12- or
                    // 24-hour form per ProductRef.is24Hour.
                    holder.textViewAlarmTime.setText(bean.alarmString(ProductRef.is24Hour));
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    break;
                case INIT_ITEM.INIT_ITEM_DISINFECT:
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    holder.dataTextView.setText("DISINFECT :");
                    // Uses the same 30-minute default as the disinfection picker, so the row and
                    // the dialog agree before anything is stored.
                    holder.textViewAlarmTime.setText(SharedPrefsUtil.getValue(curActivity, "disinfect", 30) + " minutes");
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    break;
                case INIT_ITEM.INIT_ITEM_REMINDER_SERVING:
                case INIT_ITEM.INIT_ITEM_REMINDER_TEMPERATURE:
                case INIT_ITEM.INIT_ITEM_REMINDER_MAKING:
                    // Each reminder kind has its own Celsius and Fahrenheit keys and defaults,
                    // kept in tenths of a degree; the shared code below reads, clamps, stores and
                    // shows them.
                    String nowSetTitle = "";
                    String nowSetKey = "";
                    String nowSetFahrenheitKey = "";
                    int nowSetDefalutTemp = 0;
                    int nowSetDefalutTempF = 0;
                    switch (displayType.getItemStringList().get(position)) {
                        case INIT_ITEM.INIT_ITEM_REMINDER_SERVING:
                            nowSetTitle = "SERVING :";
                            nowSetKey = "reminder_serving";
                            nowSetFahrenheitKey = "reminder_serving_f";
                            // Stored as tenths: 370 is shown as "37.0 ℃" and 986 as "98.6 ℉".
                            nowSetDefalutTemp = 370;
                            nowSetDefalutTempF = 986;
                            break;

                        case INIT_ITEM.INIT_ITEM_REMINDER_TEMPERATURE:
                            nowSetTitle = "REMINDER :";
                            nowSetKey = "reminder_temperature";
                            nowSetFahrenheitKey = "reminder_temperature_f";
                            nowSetDefalutTemp = 375;
                            nowSetDefalutTempF = 995;
                            break;

                        case INIT_ITEM.INIT_ITEM_REMINDER_MAKING:
                            nowSetTitle = "MAKING :";
                            nowSetKey = "reminder_making";
                            nowSetFahrenheitKey = "reminder_making_f";
                            nowSetDefalutTemp = 700;
                            nowSetDefalutTempF = 1580;
                            break;
                    }
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    holder.dataTextView.setText(nowSetTitle);


                    // ProductRef.Scale true means Celsius. The limits written here are shared
                    // fields and stay holding the range of whichever reminder row was bound last.
                    int nowSet = 0;
                    if (ProductRef.Scale) {
                        nowSet = SharedPrefsUtil.getValue(activity, nowSetKey, nowSetDefalutTemp);
                        // Oral mode allows 32.0 to 43.9 ℃.
                        if (KdRef.SelectMode == KdRef.MODE.ORAL.ordinal()) {
                            ProductRef.maxtmp = 439;
                            ProductRef.mintmp = 320;
                            ProductRef.defaultTmp = 375;
                        } else {
                            // Other modes allow 0.0 to 100.0 ℃.
                            ProductRef.maxtmp = 1000;
                            ProductRef.mintmp = 0;
                            ProductRef.defaultTmp = 375;
                        }
                    } else {
                        nowSet = SharedPrefsUtil.getValue(activity, nowSetFahrenheitKey, nowSetDefalutTempF);

                        if (KdRef.SelectMode == KdRef.MODE.ORAL.ordinal()) {
                            // Oral mode allows 89.6 to 111.0 ℉.
                            ProductRef.maxtmp = 1110;
                            ProductRef.mintmp = 896;
                            ProductRef.defaultTmp = 995;
                        } else {
                            // Other modes allow 32.0 to 212.0 ℉, the same span as 0 to 100.0 ℃.
                            ProductRef.maxtmp = 2120;
                            ProductRef.mintmp = 320;
                            ProductRef.defaultTmp = 995;
                        }
                    }
                    // Out-of-range values are pinned to the nearest bound; for example, MAKING in
                    // Fahrenheit oral mode with its default 1580 becomes 1110, shown as "111.0 ℉".
                    if (nowSet > ProductRef.maxtmp) {
                        nowSet = ProductRef.maxtmp;
                    } else if (nowSet < ProductRef.mintmp) {
                        nowSet = ProductRef.mintmp;
                    }
                    // The clamped value is written back, so merely drawing the row persists the
                    // correction for later reads.
                    if (ProductRef.Scale) {
                        SharedPrefsUtil.putValue(activity, nowSetKey, nowSet);
                        holder.textViewAlarmTime.setText((nowSet / 10.0 + " ℃"));
                    } else {
                        SharedPrefsUtil.putValue(activity, nowSetFahrenheitKey, nowSet);
                        holder.textViewAlarmTime.setText((nowSet / 10.0 + " ℉"));
                    }
                    break;
                case INIT_ITEM.INIT_ITEM_REMINDER_DIAPER:
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    holder.dataTextView.setText("REMINDER :");
                    break;
                case INIT_ITEM.INIT_ITEM_DATE:
                    holder.textViewAlarmTime.setText(bean.dateString());
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.dataTextView.setText("DATE :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case INIT_ITEM.INIT_ITEM_TIME:
                    holder.textViewAlarmTime.setText(bean.alarmString(ProductRef.is24Hour));
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.dataTextView.setText("TIME :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case INIT_ITEM.INIT_ITEM_UNIT:
                    holder.dataTextView.setText("SCALE :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.INVISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    // Only shows the current scale; toggling it is done in onListItemClick.
                    if (ProductRef.Scale) {
                        holder.textViewAlarmTime.setText("℃");
                    } else {
                        holder.textViewAlarmTime.setText("℉");
                    }
                    break;
            }

            // Listener and id are set before setChecked so that the change fired by setChecked
            // reaches this row's own index, rewriting the value just read instead of one from the
            // view's previous position.
            holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
            holder.selectCheck.setId(position);

            holder.unitCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
            holder.unitCheck.setId(position + 10);

            // Restores the checkbox from the shared map, because a recycled CheckBox still shows
            // the state of the row it last displayed.
            holder.selectCheck.setChecked(ProductRef.isSelected.get(position));
            return view;
        }

        /**
         * Holds a row's child views and its two alternating backgrounds so getView can skip
         * findViewById on recycled views.
         */
        private class ViewHolder {
            TextView textViewAlarmTime;
            TextView dataTextView;
            ImageView titelImageView;
            CheckBox selectCheck;
            CheckBox unitCheck;
            TextView kPaTextView;
            RelativeLayout background;
            Drawable dr1;
            Drawable dr2;
        }
    }

    /**
     * Maps the clicked position to its item name through the same list the adapter uses; items
     * without a case, such as DATE, TIME and the checkbox rows, do nothing on click.
     */
    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        String tmpString = displayType.getItemStringList().get(position);
        switch (tmpString) {
            case INIT_ITEM.INIT_ITEM_UNIT:
                // Flips between ℃ and ℉, stores it under "kdunit" and flags the screen for refresh
                // so the rows rebind with the other scale.
                ProductRef.Scale = !ProductRef.Scale;
                SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
                ProductRef.refashScreen = true;
                break;

            case INIT_ITEM.INIT_ITEM_REMINDER_TEMPERATURE:
            case INIT_ITEM.INIT_ITEM_REMINDER_SERVING:
            case INIT_ITEM.INIT_ITEM_REMINDER_MAKING:
                // The clicked item name is stored in the shared field before the dialog request,
                // so it is already in place when DialogSwitch.info runs.
                ProductRef.KdRfcDialogSwitchRequest = tmpString;
                DialogSwitch.info((EvvaVikActivity) curActivity, POP.SET_TEMP_VALUE.ordinal());
                break;

            case INIT_ITEM.INIT_ITEM_ALARM_NEXT_SERVING:
                // All three calendars start at today's date, so the picker can be limited to a
                // single day.
                Calendar chooseTime = Calendar.getInstance();
                Calendar minTime = Calendar.getInstance();
                Calendar maxTime = Calendar.getInstance();
                int year = chooseTime.get(Calendar.YEAR);
                int month = chooseTime.get(Calendar.MONTH);
                int day = chooseTime.get(Calendar.DAY_OF_MONTH);
                Date d;
                try {
                    // Parses the stored "HH:mm" text; if it cannot be parsed, the current time is
                    // used instead.
                    d = fmt.parse(SharedPrefsUtil.getValue(TransferPage.curActivity, "alarm_next_serving", fmt.format(new Date())));
                } catch (ParseException e) {
                    d = new Date();
                }

                // Today's date with the stored hour and minute preselects the picker; the bounds
                // span today from 00:00:00 to 23:59:59.
                chooseTime.set(year, month, day, d.getHours(), d.getMinutes(), 0);
                minTime.set(year, month, day, 0, 0, 0);
                maxTime.set(year, month, day, 23, 59, 59);

                // The callback stores the chosen time and flags a refresh, which is how the row's
                // displayed time gets updated.
                TimepickerDialogFragment.newInstance(chooseTime, minTime, maxTime, new TimepickerDialogFragment.OnPickTimeListener() {
                    @Override
                    public void onPickTime(Calendar time) {
                        // Only hour and minute are copied into the current date, and fmt keeps
                        // only those, so picking 18:05 stores "18:05".
                        Date picked = new Date();
                        picked.setHours(time.get(Calendar.HOUR_OF_DAY));
                        picked.setMinutes(time.get(Calendar.MINUTE));
                        SharedPrefsUtil.putValue(TransferPage.curActivity, "alarm_next_serving", fmt.format(picked));
                        ProductRef.refashScreen = true;
                    }
                }).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
                break;

            case INIT_ITEM.INIT_ITEM_DISINFECT:
                // The current stored minutes, or 30 when none are stored, open the picker, and the
                // chosen value replaces them.
                int defaultDisinfectionTime = 30;
                int disinfectionTime = SharedPrefsUtil.getValue(TransferPage.curActivity, "disinfect", defaultDisinfectionTime);
                DisinfectionTimePickerDialogFragment.newInstance(disinfectionTime, new DisinfectionTimePickerDialogFragment.OnPickDisinfectionTimeListener() {
                    @Override
                    public void onPickDisinfectionTime(int time) {
                        SharedPrefsUtil.putValue(TransferPage.curActivity, "disinfect", time);
                        ProductRef.refashScreen = true;
                    }
                }).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
                break;
        }
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
    }

    @Override
    public void doDraw(Canvas canvas) {
    }

    @Override
    public void busIdelFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        // Idle-bus handling is delegated entirely to KdFunc.
        KdFunc.busIdelFunction(activity, sendMsg, msg);
    }

    @Override
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger sendMs, Message msg) throws RemoteException {
    }

    /**
     * Each display type selects one nested item enum, and that enum's constant order becomes the
     * row order of the page.
     */
    public enum CBT_DISPLAY_TYPE implements INIT_ITEM {
        STANDARD,     // 0
        AMBIENT,      // 1
        AXILLARY,     // 2
        FOREHEAD,     // 3
        LIQUID,       // 4
        ANIMMAL;      // 5

        /**
         * STANDARD has no case and returns -1, which transKdRefModeToType maps back to STANDARD,
         * so the two methods round-trip.
         */
        public int transTypeToKdRefMode() {
            switch (this) {
                case AMBIENT:
                    return KdRef.MODE.AMBIENT.ordinal();
                case AXILLARY:
                    return KdRef.MODE.AXILLARY.ordinal();
                case FOREHEAD:
                    return KdRef.MODE.FOREHEAD.ordinal();
                case LIQUID:
                    return KdRef.MODE.LIQUID.ordinal();
                case ANIMMAL:
                    return KdRef.MODE.ANIMMAL.ordinal();
            }
            return -1;
        }

        /**
         * Negative modes yield STANDARD. Non-negative modes must be below the number of KdRef.MODE
         * constants because they index its values array; modes without a case, ORAL among them,
         * also fall back to STANDARD.
         */
        public static CBT_DISPLAY_TYPE transKdRefModeToType(int mode) {
            if (mode < 0) {
                return CBT_DISPLAY_TYPE.STANDARD;
            }

            KdRef.MODE selectMode = KdRef.MODE.values()[mode];
            switch (selectMode) {
                case AMBIENT:
                    return AMBIENT;
                case AXILLARY:
                    return AXILLARY;
                case FOREHEAD:
                    return FOREHEAD;
                case LIQUID:
                    return LIQUID;
                case ANIMMAL:
                    return ANIMMAL;
            }
            return CBT_DISPLAY_TYPE.STANDARD;
        }

        /**
         * Each of the six constants has a case; AXILLARY and FOREHEAD share the temperature-alarm
         * list.
         */
        Enum[] getInitItem() {

            switch (this) {
                case AMBIENT:
                    // The INIT_ITEM qualifier is needed because inside this enum a bare AMBIENT or
                    // LIQUID names its own constant, not the nested item enum.
                    return INIT_ITEM.AMBIENT.values();
                case AXILLARY:
                case FOREHEAD:
                    return TEMPERATURE_ALARM.values();
                case LIQUID:
                    return INIT_ITEM.LIQUID.values();
                case ANIMMAL:
                    return DIAPER.values();
                case STANDARD:
                    return KD_15693.values();
            }
            return null;
        }

        /**
         * Builds a new list on each call; an enum constant's toString is its name, so each entry
         * equals the matching INIT_ITEM string constant, and this is what lets the string switches
         * in this class work.
         */
        @Override
        public ArrayList<String> getItemStringList() {
            ArrayList<String> result = new ArrayList<>();
            Enum[] enums = this.getInitItem();
            for (Enum item : enums) {
                result.add(item.toString());
            }
            return result;
        }
    }

    /**
     * The string constants must match the nested enum constant names exactly; a constant with no
     * matching string would reach none of the switch cases in this class.
     */
    public interface INIT_ITEM {
        String INIT_ITEM_NFC_CLEAR_MEM = "NFC_CLEAR_MEM";
        String INIT_ITEM_NFC_READ_MEM = "NFC_READ_MEM";
        String INIT_ITEM_LEFT_HANDED = "LEFT_HANDED";
        String INIT_ITEM_DATE = "DATE";
        String INIT_ITEM_TIME = "TIME";
        String INIT_ITEM_UNIT = "UNIT";
        String INIT_ITEM_REMINDER_TEMPERATURE = "REMINDER_TEMPERATURE";
        String INIT_ITEM_REMINDER_SERVING = "REMINDER_SERVING";
        String INIT_ITEM_REMINDER_MAKING = "REMINDER_MAKING";
        String INIT_ITEM_ALARM_NEXT_SERVING = "ALARM_NEXT_SERVING";
        String INIT_ITEM_DISINFECT = "DISINFECT";
        String INIT_ITEM_REMINDER_DIAPER = "REMINDER_DIAPER";


        /**
         * Constant order here is the row order; for example, LIQUID yields seven rows, DATE at
         * position 0 through DISINFECT at position 6.
         */
        enum TEMPERATURE_ALARM {DATE, TIME, UNIT, REMINDER_TEMPERATURE}

        enum DIAPER {DATE, TIME, UNIT, REMINDER_DIAPER}

        enum KD_15693 {DATE, TIME, UNIT, LEFT_HANDED, NFC_READ_MEM, NFC_CLEAR_MEM}

        enum LIQUID {DATE, TIME, UNIT, REMINDER_MAKING, REMINDER_SERVING, ALARM_NEXT_SERVING, DISINFECT}

        enum AMBIENT {DATE, TIME, UNIT}

        /**
         * Implemented by CBT_DISPLAY_TYPE; callers use this list's indices as row positions.
         */
        ArrayList<String> getItemStringList();
    }
}
