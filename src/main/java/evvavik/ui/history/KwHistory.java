package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;
import evvavik.pub.DataBank;
import evvavik.ui.result.KsResult;

/**
 * The watch hub's (OUWATCH) history: the records of the products it reads
 * (KwRef.getSelectedProduct()), which its device path stores in each product's own database,
 * newest first, each with its value and unit and the product's name. A tap opens the record on
 * its product's result page (KwRef.getCurPid()).
 */
public class KwHistory extends HistoryPage {

    /** The product of each listed record. */
    protected final Map<DataBank, KwRef.PRODUCT> products = new IdentityHashMap<DataBank, KwRef.PRODUCT>();
    protected final RecordAdapter.Row row = row(products);

    public KwHistory(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        showRecords(false, row, context.getString(R.string.kw_products));
    }

    @Override
    protected Vector<DataBank> records(boolean filtered) {
        return readAll(context, filtered, products);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        open(resultData.get(position), products.get(resultData.get(position)));
    }

    /** Shows a record on its product's result page. */
    static void open(DataBank bank, KwRef.PRODUCT product) {
        KwRef.setCurProduct(product);
        KsResult.record = bank;
        showResult(bank);
    }

    /** Rows of the record's value and its product's name. */
    public static RecordAdapter.Row row(final Map<DataBank, KwRef.PRODUCT> products) {
        return bank -> new String[]{record(bank, products.get(bank)), products.get(bank).name()};
    }

    /**
     * The current user's records of the ticked products, newest first (filtered: in ProductRef's
     * start to end range); products gets the product of each.
     */
    public static Vector<DataBank> readAll(Context context, boolean filtered, Map<DataBank, KwRef.PRODUCT> products) {
        products.clear();
        Vector<DataBank> all = new Vector<DataBank>();
        for (KwRef.PRODUCT p : KwRef.PRODUCT.values()) {
            if (!KwRef.getSelectedProduct().contains(p.toString()))
                continue;
            String db = KwRef.dbName(p) + ProductRef.userId;
            for (DataBank bank : p == KwRef.PRODUCT.KB ? KbHistory.readScale(context, db, filtered)
                    : readRecords(context, db, filtered)) {
                all.add(bank);
                products.put(bank, p);
            }
        }
        final SimpleDateFormat f = new SimpleDateFormat(ProductRef.DATE_FORMAT + " " + ProductRef.TIME_FORMAT);
        Collections.sort(all, (a, b) -> Long.compare(time(f, b), time(f, a)));
        return all;
    }

    private static long time(SimpleDateFormat f, DataBank bank) {
        try {
            return f.parse(bank.getDate() + " " + bank.getTime()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The reading of a record as its product's pages show it, with its unit. */
    static String record(DataBank b, KwRef.PRODUCT p) {
        switch (p) {
            case KP:
                return ProductRef.is_mmHg ? String.format("%d/%d mmHg %d bpm", b.getSystonic(), b.getDiastonic(), b.getHeartrate())
                        : String.format("%.1f/%.1f kPa %d bpm", b.getSystonic() / 7.5, b.getDiastonic() / 7.5, b.getHeartrate());
            case KG:
                return ProductRef.KGUNIT ? String.format("%d mg/dL", b.getSystonic() / 10)
                        : String.format("%.1f mmol/L", b.getSystonic() / 180.0);
            case KB:
                return String.format("%.1f %s", ProductRef.getWeight(b.getWeight()) / 10, ProductRef.WeiUnit[ProductRef.iWeiUnitShow]);
            default:
                return String.format(p == KwRef.PRODUCT.BBT ? "%.2f %s" : "%.1f %s", value(b, p),
                        ProductRef.Scale ? "\u2103" : "\u2109");
        }
    }

    /** The main value of a record: systolic, temperature (in the unit shown), glucose or weight. */
    public static float value(DataBank b, KwRef.PRODUCT p) {
        switch (p) {
            case KP:
                return b.getSystonic();
            case KG:
                return b.getSystonic() / 10f;
            case KB:
                return (float) ProductRef.getWeight(b.getWeight()) / 10;
            default:
                // thermometers: hundredths in basal (BBT) records, tenths otherwise
                return (ProductRef.Scale ? b.getSystonic() : b.getDiastonic()) / (p == KwRef.PRODUCT.BBT ? 100f : 10f);
        }
    }
}
