// Stand-in for org.achartengine.GraphicalView (AChartEngine), a chart renderer: a plain view that draws no chart.
package org.achartengine;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {

    GraphicalView(Context context) {
        super(context);
    }
}
