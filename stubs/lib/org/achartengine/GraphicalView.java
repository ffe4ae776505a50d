// Stand-in for org.achartengine.GraphicalView (AChartEngine), a chart renderer: draws each series of
// the dataset as a plain line in its renderer's colour, over the range of all points.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataset == null)
            return;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX)
            return;
        double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        // A fixed 20-pixel inset and 3-pixel stroke replace the renderer's margins and line width,
        // which the real view reads; no axes, labels, grid or legend are drawn.
        float pad = 20, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        paint.setStrokeWidth(3);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer != null && s < renderer.getSeriesRendererCount()
                    ? renderer.getSeriesRendererAt(s).getColor() : Color.BLUE);
            float px = 0, py = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = pad + (float) ((series.getX(i) - minX) / spanX * w);
                float y = pad + h - (float) ((series.getY(i) - minY) / spanY * h);
                if (i > 0)
                    canvas.drawLine(px, py, x, y, paint);
                else
                    canvas.drawPoint(x, y, paint);
                px = x;
                py = y;
            }
        }
    }
}
