package evvavik.kw;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evvavik.PID;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.SharedPrefsUtil;

/** Watch hub (OUWATCH): the products whose records it reads, and the product of the record shown. */
public class KwRef {
    public enum PRODUCT { KP, BBT, CBT, KI, KG, KB }

    private static List<String> selected = new ArrayList<String>();
    private static PRODUCT curProduct;

    /** Loads the ticked products (ProductSelectorPage.KEY); all of them until the user picks. */
    public static void init(Context context) {
        StringBuilder all = new StringBuilder();
        for (PRODUCT p : PRODUCT.values()) {
            all.append(all.length() > 0 ? "," : "").append(p);
        }
        String s = SharedPrefsUtil.getValue(context, ProductSelectorPage.KEY, all.toString());
        selected = new ArrayList<String>(Arrays.asList(s.split(",")));
    }

    public static List<String> getSelectedProduct() {
        return selected;
    }

    public static PRODUCT getCurProduct() {
        return curProduct;
    }

    /** The product of the record the hub shows (a history tap). */
    public static void setCurProduct(PRODUCT product) {
        curProduct = product;
    }

    /** Database of a product's records, without the user id (as its device path stores them). */
    public static String dbName(PRODUCT product) {
        switch (product) {
            case BBT:
            case CBT:
                return "kd_" + product.name().toLowerCase() + "_result_data_db_";
            default:
                return SaveResult.dbName(PID.valueOf(product.name()));
        }
    }

    /** PID of the current product, or null when none. */
    public static PID getCurPid() {
        if (curProduct == null) {
            return null;
        }
        switch (curProduct) {
            case KP:
                return PID.KP;
            case BBT:
            case CBT:
                return PID.KD;
            case KI:
                return PID.KI;
            case KG:
                return PID.KG;
            default:
                return PID.KB;
        }
    }
}
