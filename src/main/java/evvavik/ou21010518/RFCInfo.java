/*
 * Builds an EPromInfo from a single product-type byte instead of a raw frame, filling in a device
 * mode and a model name. A valid code also makes the instance a KD device and updates the shared
 * static product selection.
 */
package evvavik.ou21010518;

import android.util.Log;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class RFCInfo extends EPromInfo {
    private String productName = null;
    private int productPageType;

    public RFCInfo() {
        setValided(false);
    }

    /**
     * Codes 1, 2, 3 and 5 each pick their own mode, while 4 and 7 both map to liquid. Any other
     * code leaves device type 0, PID NULL and the instance invalid.
     */
    public RFCInfo(byte productType) {
        setValided(true);
        switch (productType) {
            case 1:
                setDevice_type(KdRef.MODE.AMBIENT.ordinal());
                setProductName("KD-3000");
                break;
            case 2:
                setDevice_type(KdRef.MODE.AXILLARY.ordinal());
                setProductName("KD-3120");
                break;
            case 3:
                setDevice_type(KdRef.MODE.FOREHEAD.ordinal());
                setProductName("KD-3110");
                break;
            case 5:
                setDevice_type(KdRef.MODE.ANIMMAL.ordinal());
                setProductName("KD-3130");
                break;
            case 4:
            case 7:
                setDevice_type(KdRef.MODE.LIQUID.ordinal());
                setProductName("KD-3020");
                break;
            default:
                setValided(false);
                break;
        }

        Log.d("ROCKY", "RFCInfo: " + productType + " " + this.isValided());
        if (this.isValided()) {
            setCurPID(PID.KD);
            // The page type is always ORAL, whichever mode matched above.
            setProductPageType(KdRef.MODE.ORAL.ordinal());
            // Writes a shared static field, so constructing a valid instance changes the global
            // selection even if the instance is then discarded.
            ProductRef.select_type = PID.KD.ordinal();
        }
    }

    public void setProductName(String name) {
        productName = name;
    }

    public void setProductPageType(int pageType) {
        productPageType = pageType;
    }

    public int getProductPageType() {
        return productPageType;
    }
}
