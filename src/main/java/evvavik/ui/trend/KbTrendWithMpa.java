package evvavik.ui.trend;

import android.app.Activity;

import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DataBank;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KbHistory;

/**
 * The scale's trend: the weight in the unit shown (TREND_LINE, TREND_BAR), or the BMI, fat or
 * visceral fat (TREND_LINE_BMI, _FAT, _VISFAT), of the current user's records.
 */
public class KbTrendWithMpa extends TrendPage {

    /** The chart ends where a product-icon strip (typePOS) starts, at the bottom of the list area. */
    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        int size = listHight / 8;
        typePOS[0] = (int) (FrameRef.BackGroundWH[orientation][2][0] * scaleX);
        typePOS[1] = (int) (FrameRef.BackGroundWH[orientation][2][1] * scaleY) + listHight - size;
        typePOS[2] = size;
        typePOS[3] = size;
    }

    @Override
    public void initData(Activity activity) {
        Vector<DataBank> rows = KbHistory.readScale(activity, HistoryPage.dbName(), false);
        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case TREND_LINE_BMI:
                chart(rows, b -> (float) b.getBmi() / 10);
                break;
            case TREND_LINE_FAT:
                rows.removeIf(b -> b.getFat() == 0);        // not measured: no point
                chart(rows, b -> (float) b.getFat() / 10);
                break;
            case TREND_LINE_VISFAT:
                rows.removeIf(b -> b.getVisfat() == 0);
                chart(rows, b -> (float) b.getVisfat() / 10);
                break;
            default:
                chart(rows, b -> (float) ProductRef.getWeight(b.getWeight()) / 10);
                break;
        }
    }
}
