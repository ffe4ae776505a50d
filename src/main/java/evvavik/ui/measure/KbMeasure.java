package evvavik.ui.measure;

import android.app.ListActivity;

public class KbMeasure extends MeasurePage {

    public KbMeasure(ListActivity context) {
        super(context);
    }
}
