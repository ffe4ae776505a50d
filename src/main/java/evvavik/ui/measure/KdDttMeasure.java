package evvavik.ui.measure;

import android.app.ListActivity;

import evvavik.com.mainpage.ProductRef;

/** DTT thermometer MEASURE screen: as KdMeasure, with the date and time the device gave the reading. */
public class KdDttMeasure extends KdMeasure {

    public KdDttMeasure(ListActivity context) {
        super(context);
    }

    @Override
    protected String[] lines() {
        String[] l = super.lines();
        if (ProductRef.Systolic <= 0 || ProductRef.resultDate == null || ProductRef.resultTime == null)
            return l;
        return new String[]{l[0], l[1], ProductRef.resultDate + " " + ProductRef.resultTime, l[2]};
    }
}
