package evvavik.ui.trend;

import android.app.Activity;

import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.ProductRef;
import evvavik.ui.history.HistoryPage;

/**
 * Blood-pressure trend: systolic, diastolic (mmHg or kPa, as ProductRef.is_mmHg) and pulse of
 * the current user's readings, oldest first.
 */
public class KpTrendWithMpa extends TrendPage {

    /** The chart fills the list area but its lowest eighth, which typePOS keeps for the icon row. */
    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        int h = listHight / 8;
        typePOS[0] = (int) (FrameRef.BackGroundWH[orientation][2][0] * scaleX);
        typePOS[1] = (int) (FrameRef.BackGroundWH[orientation][2][1] * scaleY) + listHight - h;
        typePOS[2] = h;
        typePOS[3] = h;
    }

    @Override
    public void initData(Activity activity) {
        final float unit = ProductRef.is_mmHg ? 1f : 7.5f;
        chart(HistoryPage.readRecords(activity, HistoryPage.dbName(), false),
                b -> b.getSystonic() / unit, b -> b.getDiastonic() / unit, b -> b.getHeartrate());
    }
}
