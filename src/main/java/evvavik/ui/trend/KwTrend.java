/*
 * Shows one titled chart per product that has records, stacked in the box that getView makes.
 * initData needs that box first; it reads every record with its product, groups the records and
 * charts each group through a throwaway TrendPage. A tap leaves one box visible, and
 * restoreMutiTrend shows them all again.
 */
package evvavik.ui.trend;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;
import evvavik.pub.DataBank;
import evvavik.ui.history.KwHistory;

/**
 * The watch hub's trend: one chart per ticked product that has records (the multi-trend). A tap
 * on a chart shows that product's alone; Back brings the multi-trend back.
 */
public class KwTrend extends TrendPage {

    private LinearLayout charts;

    /** The box of the charts; initData fills it. */
    @Override
    public View getView(Activity activity, int width, int height) {
        charts = new LinearLayout(activity);
        charts.setOrientation(LinearLayout.VERTICAL);
        return charts;
    }

    @Override
    public void initData(Activity activity) {
        // Keyed by identity, so the lookups below only find the very record objects that readAll
        // returned.
        Map<DataBank, KwRef.PRODUCT> products = new IdentityHashMap<DataBank, KwRef.PRODUCT>();
        Vector<DataBank> all = KwHistory.readAll(activity, false, products);
        // Clears earlier boxes so that running initData again doesn't stack duplicates.
        charts.removeAllViews();
        for (final KwRef.PRODUCT p : KwRef.PRODUCT.values()) {
            Vector<DataBank> rows = new Vector<DataBank>();
            for (DataBank bank : all)
                if (products.get(bank) == p)
                    rows.add(bank);
            if (rows.isEmpty())
                continue;
            // TrendPage is abstract, so an empty subclass is enough to reuse its chart and its
            // default ChartView.
            TrendPage page = new TrendPage() {
            };
            // Set before chart so each small chart draws bars or lines as this page does.
            page.setTrendType(trendType);
            page.chart(rows, b -> KwHistory.value(b, p));
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(activity);
            name.setText(p.name());
            name.setTextSize(ProductRef.litTitleSize);
            box.addView(name);
            View chart = page.getView(activity, 0, 0);
            // Zero height with weight 1 lets the chart take what the title leaves.
            box.addView(chart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            final View shown = box;
            chart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the tapped chart's box stays visible; with the others GONE it takes the
                    // whole height.
                    for (int i = 0; i < charts.getChildCount(); i++)
                        charts.getChildAt(i).setVisibility(charts.getChildAt(i) == shown ? View.VISIBLE : View.GONE);
                }
            });
            charts.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /** Back key on the trend: true when it left a single-device trend for the multi-device one. */
    public boolean restoreMutiTrend() {
        boolean single = false;
        for (int i = 0; charts != null && i < charts.getChildCount(); i++) {
            // Any hidden box means a single chart was showing. With three boxes and two GONE this
            // returns true; with none hidden it returns false, and a null charts also gives false.
            single |= charts.getChildAt(i).getVisibility() == View.GONE;
            charts.getChildAt(i).setVisibility(View.VISIBLE);
        }
        return single;
    }
}
