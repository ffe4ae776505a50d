package evvavik.ui.measure;

import android.app.ListActivity;

public class KdDttMeasure extends MeasurePage {

    public KdDttMeasure(ListActivity context) {
        super(context);
    }
}
