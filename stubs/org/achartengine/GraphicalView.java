// Stand-in for org.achartengine.GraphicalView (AChartEngine): draws the series as bars or lines.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private static final int PAD = 20;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String[] types;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Axis ranges: the renderer's where set, else the data's (y always includes 0).
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = 0;
        int most = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            most = Math.max(most, series.getItemCount());
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (most == 0) {
            return;
        }
        minX = pick(renderer.getXAxisMin(), minX);
        maxX = pick(renderer.getXAxisMax(), maxX);
        minY = pick(renderer.getYAxisMin(), minY);
        maxY = pick(renderer.getYAxisMax(), maxY);
        float left = PAD, top = PAD, right = getWidth() - PAD, bottom = getHeight() - PAD;
        double spanX = maxX > minX ? maxX - minX : 1;
        double spanY = maxY > minY ? maxY - minY : 1;
        float barW = Math.max(2, (right - left) / (most * 2 + 1));

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            if (s < renderer.getSeriesRendererCount()) {
                XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
                paint.setColor(r.getColor());
                paint.setStrokeWidth(r.getLineWidth());
            } else {
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(2);
            }
            boolean bar = types != null && s < types.length && "Bar".equalsIgnoreCase(types[s]);
            float zeroY = (float) (bottom - (0 - minY) / spanY * (bottom - top));
            float prevX = 0, prevY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + barW + (series.getX(i) - minX) / spanX * (right - left - 2 * barW));
                float y = (float) (bottom - (series.getY(i) - minY) / spanY * (bottom - top));
                if (bar) {
                    canvas.drawRect(x - barW / 2, Math.min(y, zeroY), x + barW / 2, Math.max(y, zeroY), paint);
                } else if (i > 0) {
                    canvas.drawLine(prevX, prevY, x, y, paint);
                }
                prevX = x;
                prevY = y;
            }
        }
    }

    private static double pick(double set, double data) {
        return Double.isNaN(set) ? data : set;
    }
}
