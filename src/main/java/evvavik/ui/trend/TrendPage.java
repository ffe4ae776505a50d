package evvavik.ui.trend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Vector;

import evvavik.TREND_TYPE;
import evvavik.pub.DataBank;

/**
 * A product's trend chart (TREND_* screens). The shared chart view draws the page's series,
 * filled by the page's initData, as lines (LINE) or bars (BAR) over the records' dates.
 */
public abstract class TrendPage {

    /** Product-icon box under the chart: x, y, width, height. */
    public static int[] typePOS = new int[4];
    /** Chart type of each series, for ChartFactory.getCombinedXYChartView. */
    public static String[] lineType;

    protected TREND_TYPE trendType = TREND_TYPE.LINE;
    /** Dates of the points, oldest first, and the values of each series at those points. */
    protected String[] labels = new String[0];
    protected float[][] series = new float[0][];
    /** Colour of each series. */
    protected int[] colors = {Color.RED, Color.BLUE, Color.rgb(0, 150, 0)};

    /** The value of one series at a record. */
    public interface Series {
        float value(DataBank bank);
    }

    public void setTrendType(TREND_TYPE type) {
        trendType = type;
    }

    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
    }

    public void paintInit(Typeface font) {
    }

    /** Loads the records to chart. */
    public void initData(Activity activity) {
    }

    /** Fills the chart from records listed newest first: one series per getter, oldest point first. */
    protected void chart(Vector<DataBank> newestFirst, Series... getters) {
        int n = newestFirst.size();
        labels = new String[n];
        series = new float[getters.length][n];
        for (int i = 0; i < n; i++) {
            DataBank bank = newestFirst.get(n - 1 - i);
            labels[i] = bank.getDate();
            for (int s = 0; s < getters.length; s++)
                series[s][i] = getters[s].value(bank);
        }
    }

    /** The chart view; it draws the series that initData sets, also when that runs after. */
    public View getView(Activity activity, int width, int height) {
        return new ChartView(activity);
    }

    public XYMultipleSeriesDataset getBarChartDataset() {
        return null;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return null;
    }

    /** Lines or bars of each series between the lowest and the highest value, dates below. */
    class ChartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ChartView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight(), pad = 40, text = Math.max(12, h / 25);
            paint.setTextSize(text);
            paint.setColor(Color.BLACK);
            canvas.drawLine(pad, h - pad, w - 10, h - pad, paint);
            canvas.drawLine(pad, 10, pad, h - pad, paint);
            int n = labels.length;
            if (n == 0)
                return;
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (float[] s : series)
                for (float v : s) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            if (max == min)
                max = min + 1;
            canvas.drawText(String.valueOf(max), 2, 10 + text, paint);
            canvas.drawText(String.valueOf(min), 2, h - pad, paint);
            canvas.drawText(labels[0], pad, h - pad + text + 4, paint);
            if (n > 1)
                canvas.drawText(labels[n - 1], w - 10 - paint.measureText(labels[n - 1]), h - pad + text + 4, paint);
            float step = (w - pad - 20) / Math.max(1, n), barW = step / (series.length + 1);
            for (int s = 0; s < series.length; s++) {
                paint.setColor(colors[s % colors.length]);
                paint.setStrokeWidth(3);
                float px = 0, py = 0;
                for (int i = 0; i < n; i++) {
                    float x = pad + 10 + step * i, y = h - pad - (series[s][i] - min) / (max - min) * (h - pad - 20);
                    if (trendType == TREND_TYPE.BAR) {
                        canvas.drawRect(x + barW * s, y, x + barW * (s + 1), h - pad, paint);
                    } else {
                        canvas.drawCircle(x, y, 4, paint);
                        if (i > 0)
                            canvas.drawLine(px, py, x, y, paint);
                    }
                    px = x;
                    py = y;
                }
            }
        }
    }
}
