package evvavik.ui.trend;

import android.app.Activity;

import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.ProductRef;
import evvavik.ui.history.HistoryPage;

/** The current user's infrared thermometer readings in the ki_unit scale; the mode icon sits under the chart. */
public class KiTrendWithMpa extends TrendPage {

    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        typeIcon(orientation, scaleX, scaleY, listHight);
    }

    /** typePOS: a square at the list area's lower-left corner, a sixth of its height. */
    static void typeIcon(int orientation, float scaleX, float scaleY, int listHight) {
        int size = listHight / 6;
        typePOS[0] = (int) (FrameRef.BackGroundWH[orientation][2][0] * scaleX);
        typePOS[1] = (int) (FrameRef.BackGroundWH[orientation][2][1] * scaleY) + listHight - size;
        typePOS[2] = typePOS[3] = size;
    }

    @Override
    public void initData(Activity activity) {
        chart(HistoryPage.readRecords(activity, HistoryPage.dbName(), false),
                b -> (ProductRef.Scale ? b.getSystonic() : b.getDiastonic()) / 10f);
    }
}
