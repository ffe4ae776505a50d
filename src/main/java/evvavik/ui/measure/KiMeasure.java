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
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * The infrared thermometer's MEASURE screen: the reading (GET_TEMPER; tenths of °C in Systolic, of
 * °F in Diastolic) in the ki_unit scale, the mode icon (KiRef.MODE; a touch switches OBJECT and
 * FOREHEAD), start while no measurement runs, and the SMS and e-mail buttons once there is a
 * reading. The activity handles the touches; the audio link's events go to KiFunc.
 */
public class KiMeasure extends MeasurePage {

    private final Rect modeRect = new Rect(), smsRect = new Rect(), emailRect = new Rect();

    public KiMeasure(ListActivity context) {
        super(context);
    }

    /** The mode icon at the area's top left; SMS and e-mail in the row under start. */
    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        super.POSInit(orientation, scaleX, scaleY, listLength, listHight);
        int h = listHight / 8, gap = h / 4;
        modeRect.set(area.left + gap, area.top + gap, area.left + gap + h, area.top + gap + h);
        smsRect.set(area.centerX() - gap - h, startStopRect.bottom + gap, area.centerX() - gap, startStopRect.bottom + gap + h * 3 / 4);
        emailRect.set(area.centerX() + gap, smsRect.top, area.centerX() + gap + h, smsRect.bottom);
    }

    @Override
    public void doDraw(EvvaVikActivity activity, Canvas canvas) {
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KiRef.itemResid[KiRef.SelectMode],
                modeRect.width(), modeRect.height()), modeRect.left, modeRect.top, paint);
        String value = !ProductRef.GET_TEMPER ? "--.-" : ProductRef.Scale ? String.format("%.1f", ProductRef.Systolic / 10.0)
                : String.format("%.1f", ProductRef.Diastolic / 10.0);
        drawLines(canvas, value + (ProductRef.Scale ? " \u2103" : " \u2109"), KiRef.MODE.values()[KiRef.SelectMode].name());
        // the activity starts a measurement only when none runs
        if (!KiFunc.isMeasure)
            drawButton(canvas, context.getString(R.string.measure_start));
        if (ProductRef.GET_TEMPER) {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_sms,
                    smsRect.width(), smsRect.height()), smsRect.left, smsRect.top, paint);
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_email,
                    emailRect.width(), emailRect.height()), emailRect.left, emailRect.top, paint);
        }
    }

    @Override
    public Rect startStopBtnRccts() {
        return startStopRect;
    }

    @Override
    public Rect modeBtnRccts() {
        return modeRect;
    }

    @Override
    public Rect smsBtnRccts() {
        return smsRect;
    }

    @Override
    public Rect emailBtnRccts() {
        return emailRect;
    }

    @Override
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KiFunc.HandsetFunction(activity, sendMsg, msg);
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KiFunc.DCodeFunc(activity, sendMsg, msg);
    }

    @Override
    public void busIdelFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KiFunc.busIdelFunction(activity, sendMsg, msg);
    }
}
