package evvavik.ui.measure;

import android.app.ListActivity;

public class KdMeasure extends MeasurePage {

    public KdMeasure(ListActivity context) {
        super(context);
    }
}
