package evvavik.ui.measure;

import android.app.ListActivity;

public class KgMeasure extends MeasurePage {

    public KgMeasure(ListActivity context) {
        super(context);
    }
}
