package evvavik.ui.measure;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.ui.history.KdHistory;

/**
 * Thermometer (KD) MEASURE screen: the live reading (placeholder until one comes) in the unit
 * and scale of the measuring mode, the mode, and whether a thermometer is linked. Device data go
 * to KdFunc; the activity itself hands the idle ticks to KdFunc.
 */
public class KdMeasure extends MeasurePage {

    public KdMeasure(ListActivity context) {
        super(context);
    }

    /** A new measure screen shows no reading (another screen's Systolic) until the thermometer gives one. */
    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        super.POSInit(orientation, scaleX, scaleY, listLength, listHight);
        ProductRef.Systolic = 0;
    }

    @Override
    public void doDraw(EvvaVikActivity activity, Canvas canvas) {
        drawLines(canvas, lines());
    }

    /** Reading, mode with unit, and link state. */
    protected String[] lines() {
        boolean basal = KdRef.MODE.values()[KdRef.SelectMode] == KdRef.MODE.BASAL;
        String reading = ProductRef.Systolic > 0 ? KdHistory.text(ProductRef.Systolic, ProductRef.Diastolic)
                : (basal ? "--.-- " : "--.- ") + KdHistory.unit();
        boolean linked = ProductRef.headsetPlugged || ProductRef.bleConnected || ProductRef.isReadNFCV;
        return new String[]{reading, KdRef.MODE.values()[KdRef.SelectMode].name(),
                context.getString(linked ? R.string.kd_measure_wait : R.string.kd_measure_plug)};
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KdFunc.DCodeFunc(activity, sendMsg, msg);
    }
}
