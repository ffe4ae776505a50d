package evvavik.ui.measure;

import android.app.ListActivity;

public class KiMeasure extends MeasurePage {

    public KiMeasure(ListActivity context) {
        super(context);
    }
}
