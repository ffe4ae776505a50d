/*
 * Shows the cuff pressure, its unit and a measuring or ready line, and it always draws the stop
 * button. The activity hit-tests that button through startStopBtnRccts. It sends the service's
 * audio-jack, data and idle events straight to KpFunc.
 */
package evvavik.ui.measure;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kp.KpFunc;
import evvavik.kp.WaveMoveTask;
import evvavik.ui.history.KpHistory;

/**
 * Blood-pressure MEASURE screen: the cuff pressure while the device measures (mmHg or kPa, as
 * ProductRef.is_mmHg), what the device is doing, and the stop button that the activity's touch
 * handler acts on. The audio-jack events go to KpFunc.
 */
public class KpMeasure extends MeasurePage {

    public KpMeasure(ListActivity context) {
        super(context);
    }

    @Override
    public Rect startStopBtnRccts() {
        return startStopRect;
    }

    @Override
    public void doDraw(EvvaVikActivity activity, Canvas canvas) {
        // A null canvas returns at once, before anything is drawn.
        if (canvas == null)
            return;
        // The screen counts as measuring while the wave loop runs or once any pressure above zero
        // has come in.
        boolean measuring = WaveMoveTask.waveLoop || ProductRef.value_pressure > 0;
        // The placeholder matches the unit's format: three dashes for mmHg, and "--.-" for kPa
        // with its decimal.
        String pressure = ProductRef.value_pressure > 0 ? KpHistory.pressure(ProductRef.value_pressure)
                : ProductRef.is_mmHg ? "---" : "--.-";
        drawLines(canvas, pressure, ProductRef.is_mmHg ? "mmHg" : "kPa",
                context.getString(measuring ? R.string.kp_measuring : R.string.kp_ready));
        // The button is drawn in every state, so the activity can stop the measurement at any
        // time.
        drawButton(canvas, context.getString(R.string.kp_stop));
    }

    @Override
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KpFunc.HandsetFunction(activity, sendMsg, msg);
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KpFunc.DCodeFunc(activity, sendMsg, msg);
    }

    @Override
    public void busIdelFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KpFunc.busIdelFunction(activity, sendMsg, msg);
    }
}
