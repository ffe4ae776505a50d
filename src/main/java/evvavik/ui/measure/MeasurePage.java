package evvavik.ui.measure;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MotionEvent;

import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.EvvaVikActivity;

/**
 * A product's MEASURE screen, drawn on the activity's canvas. Built in the activity's field
 * initialisers, so the constructor only keeps the activity.
 */
public abstract class MeasurePage {

    protected ListActivity context;

    /** The list area that the page draws in (surface pixels), and the start / stop button under its text. */
    protected Rect area = new Rect(), startStopRect = new Rect();
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MeasurePage(ListActivity context) {
        this.context = context;
    }

    /** Places the list area by FrameRef's table, and the start / stop button in its lower part. */
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHight) {
        int left = (int) (FrameRef.BackGroundWH[orientation][2][0] * scaleX);
        int top = (int) (FrameRef.BackGroundWH[orientation][2][1] * scaleY);
        area.set(left, top, left + listLength, top + listHight);
        int w = listLength / 3, h = listHight / 8;
        startStopRect.set(area.centerX() - w / 2, area.bottom - h * 2, area.centerX() + w / 2, area.bottom - h);
    }

    public void paintInit(Typeface font) {
        paint.setTypeface(font);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Text lines centred in the list area, the first one large. */
    protected void drawLines(Canvas canvas, String... lines) {
        float big = area.height() / 8f, y = area.top + area.height() / 4f;
        paint.setColor(Color.BLACK);
        for (int i = 0; i < lines.length; i++) {
            paint.setTextSize(i == 0 ? big : big / 2);
            canvas.drawText(lines[i], area.centerX(), y, paint);
            y += (i == 0 ? big : big / 2) * 1.4f;
        }
    }

    /** The start / stop button, with its word. */
    protected void drawButton(Canvas canvas, String word) {
        paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawRect(startStopRect, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(startStopRect.height() / 2f);
        canvas.drawText(word, startStopRect.centerX(), startStopRect.centerY() + startStopRect.height() / 6f, paint);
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
