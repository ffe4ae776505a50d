/*
 * Lists saved result records from a per-user database, newest first, as checkable rows for
 * deletion. initData reads every row of the resultdata table into DataBank objects, clears
 * ProductRef.isSelected and installs a ListAdapter on the hosting ListActivity. A row tap toggles
 * its checkbox and stores the new state in ProductRef.isSelected under the row position, which
 * getView reads back whenever it draws that row. Which two values each row shows is chosen by
 * ProductRef.bmi_history_switch.
 */
package evvavik.ui.delete;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;

public class KbDelete extends DeletePage{

    public KbDelete(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        // One database per user: the name ends with the stored userid, with 0 passed to
        // SharedPrefsUtil.getValue as the fallback.
        dbCreater = new DBConnection(
                context,
                "kb_result_data_db_"+ SharedPrefsUtil.getValue(context, "userid", 0));
        db = dbCreater.getReadableDatabase();
        // All rows and columns, latest mydatetime first; rows with the same mydatetime come in
        // descending ID order.
        Cursor result = db.query(
                "resultdata", null, null,null, null, null, "mydatetime DESC , ID DESC");
        // mData slots: 0 id, 1 to 6 year through second, 7 systonic, 8 diastonic, 9 ipd; data
        // holds the date string, then the time string.
        double []mData = new double[10];
        String[] data = new String[2];
        resultData = new Vector<DataBank>();
        while(result.moveToNext()) {
            // Date and time both come from the one mydatetime column, formatted with
            // ProductRef.DATE_FORMAT and ProductRef.TIME_FORMAT.
            data[0] = DBConnection.getDateTimeFormat(
                    result.getString(result.getColumnIndex("mydatetime")),ProductRef.DATE_FORMAT);

            data[1] = DBConnection.getDateTimeFormat(
                    result.getString(result.getColumnIndex("mydatetime")),ProductRef.TIME_FORMAT);

            mData[0] = result.getDouble(result.getColumnIndex("id"));
            mData[1] = result.getDouble(result.getColumnIndex("year"));
            mData[2] = result.getDouble(result.getColumnIndex("month"));
            mData[3] = result.getDouble(result.getColumnIndex("day"));
            mData[4] = result.getDouble(result.getColumnIndex("hour"));
            mData[5] = result.getDouble(result.getColumnIndex("minute"));
            mData[6] = result.getDouble(result.getColumnIndex("second"));
            mData[7] = result.getDouble(result.getColumnIndex("systonic"));
            mData[8] = result.getDouble(result.getColumnIndex("diastonic"));
            mData[9] = result.getDouble(result.getColumnIndex("ipd"));
            resultData.add(new DataBank(data,mData,true));
        }
        // Cursor and database are closed before the adapter is built; from here on the list works
        // only from resultData.
        result.close();
        db.close();
        // Selections from an earlier load are dropped, since positions now refer to the newly
        // loaded rows.
        ProductRef.isSelected.clear();
        // The adapter is kept in ProductRef.resultDataAdpter as well as set on the list.
        ProductRef.resultDataAdpter=new ListAdapter(context,resultData);
        context.setListAdapter(ProductRef.resultDataAdpter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Toggling the row's checkbox and storing the result under its position makes
        // ProductRef.isSelected the record that getView restores when rows are recycled.
        ListAdapter.ViewHolder holder = (ListAdapter.ViewHolder)v.getTag();
        holder.select.toggle();
        ProductRef.isSelected.put(position, holder.select.isChecked());
        // Select-all state is refreshed only when the host is an EvvaVikActivity.
        if (context instanceof EvvaVikActivity)
            ((EvvaVikActivity)context).checkSelectAll();
    }

    /**
     * Row adapter for the delete list; ProductRef.bmi_history_switch picks which two values fill
     * the first two columns of each row.
     */
    public static class ListAdapter extends DeleteAdaper {
        private LayoutInflater mInflater;

        public ListAdapter(Context context, Vector<DataBank> data) {
            super(context,data);
            this.mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent){
            DataBank bank = data.get(position);
            ViewHolder holder = null;
            // Drawables, view lookups and text sizes are set only when a row is inflated; a
            // recycled row keeps them and only its contents change below.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.list_item_del_kb, null);
                holder.dataSysotonic=(TextView)convertView.findViewById(R.id.textViewSys);
                holder.dataDiasotonic=(TextView)convertView.findViewById(R.id.textViewDia);
                holder.dataDate=(TextView)convertView.findViewById(R.id.textViewDate);
                holder.dataTime=(TextView)convertView.findViewById(R.id.textViewTime);

                holder.background = (LinearLayout)convertView.findViewById(R.id.itemList);
                holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
                holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
                holder.select = (CheckBox)convertView.findViewById(R.id.checkBoxSelect);

                holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
                holder.dataDiasotonic.setTextSize(ProductRef.listTeatSize);
                // Date and time use 80% of ProductRef.litTitleSize, while the two value columns
                // use ProductRef.listTeatSize.
                holder.dataDate.setTextSize((float) (ProductRef.litTitleSize*0.8));
                holder.dataTime.setTextSize((float) (ProductRef.litTitleSize*0.8));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Stored values are in tenths: 655 shows as 65.5 and a zero shows as ***. Case 0 shows
            // weight (always) and BMI, 1 fat and visceral fat, 2 bone and water, 3 muscle and BMR.
            // BMR is cut to a whole number, so 15234 shows as 1523. Weight and bone go through
            // ProductRef.getWeight first. Any other switch value leaves both columns as the
            // recycled row had them.
            switch (ProductRef.bmi_history_switch) {
                case 0:
                    holder.dataSysotonic.setText(String.format("%4.1f", (float)(ProductRef.getWeight(bank.getWeight())/10.0)));
                    if (bank.getBmi()==0) {
                        holder.dataDiasotonic.setText("***");
                    } else {
                        holder.dataDiasotonic.setText(String.format("%4.1f", (float)(bank.getBmi()/10.0)));
                    }
                    break;
                case 1:
                    if (bank.getFat()==0) {
                        holder.dataSysotonic.setText("***");
                    } else {
                        holder.dataSysotonic.setText(String.format("%4.1f", (float)((bank.getFat())/10.0)));
                    }
                    if (bank.getVisfat()==0) {
                        holder.dataDiasotonic.setText("***");
                    } else {
                        holder.dataDiasotonic.setText(String.format("%4.1f", (float)((bank.getVisfat())/10.0)));
                    }
                    break;
                case 2:
                    if (bank.getBone()==0.0) {
                        holder.dataSysotonic.setText("***");
                    } else {
                        holder.dataSysotonic.setText(String.format("%4.1f", (float)((ProductRef.getWeight(bank.getBone()))/10.0)));
                    }
                    if (bank.getWater()==0) {
                        holder.dataDiasotonic.setText("***");
                    } else {
                        holder.dataDiasotonic.setText(String.format("%4.1f", (float)((bank.getWater())/10.0)));
                    }
                    break;
                case 3:
                    if (bank.getMuscle()==0) {
                        holder.dataSysotonic.setText("***");
                    } else {
                        holder.dataSysotonic.setText(String.format("%4.1f", (float)((bank.getMuscle())/10.0)));
                    }
                    if (bank.getBmr()==0) {
                        holder.dataDiasotonic.setText("***");
                    } else {
                        holder.dataDiasotonic.setText(String.format("%4d", (int)((bank.getBmr())/10.0)));
                    }
                    break;
                default:
                    break;
            }

            holder.dataSysotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            holder.dataDiasotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            holder.dataDate.setText(bank.getDate());
            holder.dataTime.setText(bank.getTime());
            // Even positions get the first background and odd ones the second, giving alternating
            // stripes.
            if(position % 2 == 0){
                holder.background.setBackgroundDrawable(holder.dr1);
            } else {
                holder.background.setBackgroundDrawable(holder.dr2);
            }
            // Checked state is reapplied on every call because a recycled view still carries the
            // checkbox state of the row it last showed.
            holder.select.setChecked(ProductRef.isSelected.get(position));

            return convertView;
        }
        /**
         * Kept in the row's tag so onListItemClick can reach the checkbox; the two background
         * drawables are loaded once per inflated row.
         */
        public class ViewHolder {
            TextView dataSysotonic;
            TextView dataDiasotonic;
            TextView dataDate;
            TextView dataTime;
            Drawable dr1,dr2;
            LinearLayout background;
            CheckBox select;
        }
    }
}
