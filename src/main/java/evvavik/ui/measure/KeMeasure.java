package evvavik.ui.measure;

import android.app.ListActivity;

public class KeMeasure extends MeasurePage {

    public KeMeasure(ListActivity context) {
        super(context);
    }
}
