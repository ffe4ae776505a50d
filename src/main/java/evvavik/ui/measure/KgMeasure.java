package evvavik.ui.measure;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kg.KgFunc;
import evvavik.kg.KgRef;

/**
 * The glucose meter's MEASURE screen: the last reading (ProductRef.Blood_data, mg/dL) in the
 * KGUNIT unit, the strip code and the meal mark that the meter's reading is taken with. The audio
 * link's events go to KgFunc.
 */
public class KgMeasure extends MeasurePage {

    public KgMeasure(ListActivity context) {
        super(context);
    }

    /** Also reads the stored meal mark. */
    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        super.POSInit(orientation, scaleX, scaleY, listLength, listHight);
        KgRef.loadACPC(context);
    }

    @Override
    public void doDraw(EvvaVikActivity activity, Canvas canvas) {
        String value = ProductRef.Blood_data > 0 ? KgRef.text(ProductRef.Blood_data * 10) : "---";
        drawLines(canvas, value + " " + KgRef.unit(), "CODE " + KgRef.getCode(context), KgRef.acpc(ProductRef.ACPC));
    }

    @Override
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KgFunc.HandsetFunction(activity, sendMsg, msg);
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KgFunc.DCodeFunc(activity, sendMsg, msg);
    }

    @Override
    public void busIdelFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KgFunc.busIdelFunction(activity, sendMsg, msg);
    }
}
