package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DataBank;

/**
 * Blood-pressure history (HISTORY): the current user's readings newest first, systolic and
 * diastolic in mmHg or kPa (ProductRef.is_mmHg, as KpResult shows them) and the pulse with its
 * irregular-pulse mark. A tap opens the reading on the result screen.
 */
public class KpHistory extends HistoryPage {

    /** Row text of a KP record; kPa = mmHg / 7.5 with one decimal, as on the result screen. */
    public static RecordAdapter.Row row(final Context context) {
        return new RecordAdapter.Row() {
            public String[] values(DataBank bank) {
                String unit = ProductRef.is_mmHg ? " mmHg" : " kPa";
                String pulse = bank.getHeartrate() + " " + context.getString(R.string.kp_pulse_unit);
                if ((bank.getIpd() & 0x01) != 0)
                    pulse += " " + context.getString(R.string.kp_ipd);
                return new String[]{pressure(bank.getSystonic()) + unit, pressure(bank.getDiastonic()) + unit, pulse};
            }
        };
    }

    public KpHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(false, row(context), context.getString(R.string.kp_title));
    }

    /** Opens the tapped record on the result screen; KpResult draws the IPD sign from ProductRef.IPD. */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ProductRef.IPD = (resultData.get(position).getIpd() & 0x01) != 0;
        super.onListItemClick(l, v, position, id);
    }

    /** A pressure in mmHg as the current unit shows it. */
    public static String pressure(int mmHg) {
        return ProductRef.is_mmHg ? String.valueOf(mmHg) : String.format("%.1f", mmHg / 7.5);
    }
}
