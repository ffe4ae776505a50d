package evvavik.ui.measure;

import android.app.ListActivity;

public class KpMeasure extends MeasurePage {

    public KpMeasure(ListActivity context) {
        super(context);
    }
}
