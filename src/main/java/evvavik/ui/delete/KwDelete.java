/*
 * The watch hub's delete list. It gathers records from several products' databases in one list and
 * remembers, for each record, which product it came from. deleteSelected uses that mapping to open
 * the correct database for each checked row, then reloads the list.
 */
package evvavik.ui.delete;

import android.app.ListActivity;

import java.util.IdentityHashMap;
import java.util.Map;

import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KwHistory;

/** The watch hub's records with a select box each; OK deletes the checked ones from their products' databases. */
public class KwDelete extends DeletePage {

    /**
     * Keyed by object identity, so each DataBank that readAll returns finds its own product even
     * if two records compare equal.
     */
    private final Map<DataBank, KwRef.PRODUCT> products = new IdentityHashMap<DataBank, KwRef.PRODUCT>();

    public KwDelete(ListActivity context) {
        super(context);
    }

    @Override
    public void initData() {
        resultData = KwHistory.readAll(context, false, products);
        ProductRef.isSelected.clear();
        ProductRef.resultDataAdpter = new HistoryPage.RecordAdapter(context, resultData, KwHistory.row(products), true);
        context.setListAdapter(ProductRef.resultDataAdpter);
    }

    @Override
    public int deleteSelected() {
        if (resultData == null)
            return 0;
        int n = 0;
        for (int i = 0; i < resultData.size(); i++) {
            if (!ProductRef.isSelected.get(i))
                continue;
            DataBank bank = resultData.get(i);
            // Each checked record opens its own product's database for the current user, so
            // checked rows from different products are removed in one pass.
            DBConnection helper = new DBConnection(context, KwRef.dbName(products.get(bank)) + ProductRef.userId);
            db = helper.getWritableDatabase();
            n += db.delete("resultdata", "id=?", new String[]{String.valueOf(bank.getId())});
            helper.close();
        }
        ProductRef.isSelected.clear();
        // Reloading rebuilds both resultData and products, so positions match the freshly cleared
        // isSelected again.
        initData();
        return n;
    }
}
