package evvavik.ui.measure;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MotionEvent;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * A product's MEASURE screen, drawn on the activity's canvas. Built in the activity's field
 * initialisers, so the constructor only keeps the activity.
 */
public abstract class MeasurePage {

    protected ListActivity context;

    public MeasurePage(ListActivity context) {
        this.context = context;
    }

    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
    }

    public void paintInit(Typeface font) {
    }

    // Touch areas of the page's buttons; null when the page has no such button.
    public Rect startStopBtnRccts() {
        return null;
    }

    public Rect modeBtnRccts() {
        return null;
    }

    public Rect smsBtnRccts() {
        return null;
    }

    public Rect emailBtnRccts() {
        return null;
    }

    public void doDraw(EvvaVikActivity activity, Canvas canvas) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    // Service events forwarded by the activity while this page is shown.
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
    }

    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
    }

    public void busIdelFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
    }

    public void audioErrFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) {
    }
}
