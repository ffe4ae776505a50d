package evvavik.ui.save;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import evvavik.com.mainpage.ProductRef;

/**
 * FILTER screen: two rows, the start and the end date of the range that the filtered histories
 * read from ProductRef.startCalendar/endCalendar. A tap on a row opens a date picker.
 */
public class FilterPgae extends SavePage {

    public FilterPgae(ListActivity context) {
        super(context);
    }

    @Override
    public void initData(float scaleX) {
        // Whole days: the range opens at 00:00 of the start day and closes at 23:59 of the end day.
        ProductRef.startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        ProductRef.startCalendar.set(Calendar.MINUTE, 0);
        ProductRef.endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        ProductRef.endCalendar.set(Calendar.MINUTE, 59);
        SimpleDateFormat fmt = new SimpleDateFormat(ProductRef.DATE_FORMAT);
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        rows.add(row("START :", fmt.format(ProductRef.startCalendar.getTime())));
        rows.add(row("END :", fmt.format(ProductRef.endCalendar.getTime())));
        context.setListAdapter(new SimpleAdapter(context, rows, R.layout.list_item_filter,
                new String[]{"label", "date"}, new int[]{R.id.textViewData, R.id.textViewDate}));
    }

    private static HashMap<String, String> row(String label, String date) {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("label", label);
        m.put("date", date);
        return m;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final boolean isStart = position == 0;
        final Calendar c = isStart ? ProductRef.startCalendar : ProductRef.endCalendar;
        final Calendar other = isStart ? ProductRef.endCalendar : ProductRef.startCalendar;
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                c.set(year, month, day);
                // A range that would end before it starts moves its other end to the same day.
                if (ProductRef.startCalendar.after(ProductRef.endCalendar))
                    other.set(year, month, day);
                initData(0);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
