package evvavik.com.mainpage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.kg.KgFunc;
import evvavik.ki.KiFunc;
import evvavik.kp.KpFunc;

/**
 * The product picker drawn on the surface (screen PRODUCT) and the main screen's service hooks.
 * One icon per product of APP.iconItem_1; the product "in front" is framed.
 */
public class Evvavik {
    private static final PID[] PIDS = {PID.KP, PID.KD, PID.KD, PID.KD, PID.KI};
    private static final KdRef.PRODUCT[] KD_PRODUCT = {null, KdRef.PRODUCT.BBT, KdRef.PRODUCT.CBT,
            KdRef.PRODUCT.DTT, null};
    private static final int[] NAMES = {R.string.kp, R.string.kd_bbt, R.string.kd_cbt, R.string.dtt, R.string.ki};

    private static Bitmap[] icons;
    private static String[] names;
    private static int[][] pos;
    private static int iconSize;
    private static Paint bmpPaint, namePaint, framePaint;
    /** Touch areas of the icons in surface pixels, in APP.iconItem_1 order. */
    public static Rect[] buttomRccts;
    private static int front;

    public static void InitScreenIcon(Activity activity) {
        icons = new Bitmap[PIDS.length];
        names = new String[PIDS.length];
        for (int i = 0; i < PIDS.length; i++) {
            icons[i] = BitmapFactory.decodeResource(activity.getResources(), APP.iconItem_1[i]);
            names[i] = activity.getString(NAMES[i]);
        }
        APP.selsectModeForKD = KdRef.SelectMode;
    }

    /** Grid of icons: 2 columns in portrait, 3 in landscape; a short last row is centred. */
    public static void POSInit(int orient, float scaleX, float scaleY, int listLength) {
        boolean port = orient == 0;
        int cols = port ? 2 : 3;
        int width = (int) ((port ? 480 : 800) * scaleX);
        iconSize = (int) ((port ? 140 : 120) * Math.min(scaleX, scaleY));
        int top = (int) ((port ? 150 : 110) * scaleY);
        int pitch = (int) ((port ? 200 : 180) * scaleY);
        pos = new int[PIDS.length][2];
        for (int i = 0; i < PIDS.length; i++) {
            int row = i / cols;
            int inRow = Math.min(cols, PIDS.length - row * cols);
            int cell = width / inRow;
            pos[i][0] = cell * (i % cols) + (cell - iconSize) / 2;
            pos[i][1] = top + row * pitch;
        }
    }

    public static void paintInit(Typeface tf, float scaleX) {
        bmpPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setTypeface(tf);
        namePaint.setColor(Color.WHITE);
        namePaint.setTextAlign(Paint.Align.CENTER);
        namePaint.setTextSize(18 * scaleX);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.YELLOW);
        framePaint.setStrokeWidth(4 * scaleX);
    }

    public static void initbuttomRccts() {
        Rect[] r = new Rect[PIDS.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = new Rect(pos[i][0], pos[i][1], pos[i][0] + iconSize, pos[i][1] + iconSize);
        }
        buttomRccts = r;
    }

    public static void doDraw(Activity activity, Canvas g, boolean isPortrait) {
        Rect[] r = buttomRccts;
        if (r == null || icons == null || namePaint == null) {
            return;
        }
        for (int i = 0; i < r.length; i++) {
            g.drawBitmap(icons[i], null, r[i], bmpPaint);
            g.drawText(names[i], r[i].centerX(), r[i].bottom + namePaint.getTextSize() * 1.2f, namePaint);
        }
        Rect f = r[front];
        int d = (int) framePaint.getStrokeWidth() * 2;
        g.drawRect(f.left - d, f.top - d, f.right + d, f.bottom + d, framePaint);
    }

    /** Brings the current product (select_type; for KD the KdRef product) to the front. */
    public static void setRotate(Activity activity) {
        int kdFirst = -1;
        for (int i = 0; i < PIDS.length; i++) {
            if (PIDS[i].ordinal() != ProductRef.select_type) {
                continue;
            }
            if (KD_PRODUCT[i] == null || KD_PRODUCT[i] == KdRef.getProduct()) {
                front = i;
                return;
            }
            if (kdFirst < 0) {
                kdFirst = i;
            }
        }
        if (kdFirst >= 0) {
            front = kdFirst;
        }
    }

    /** Brings the product with icon resId to the front. */
    public static void setRotate(Activity activity, int resId) {
        for (int i = 0; i < PIDS.length; i++) {
            if (APP.iconItem_1[i] == resId) {
                front = i;
            }
        }
    }

    /** Whether a product identified from an NFC tag has a place in the picker. */
    public static boolean isNFC_Product(Activity activity, PID pid) {
        for (PID p : PIDS) {
            if (p == pid) {
                return true;
            }
        }
        return false;
    }

    /** A lifted touch on an icon opens that product's main screen. */
    public static boolean onTouchEvent(Activity activity, MotionEvent event) {
        Rect[] r = buttomRccts;
        if (r == null || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        for (int i = 0; i < r.length; i++) {
            if (r[i].contains((int) event.getX(), (int) event.getY())) {
                front = i;
                ProductRef.select_type = PIDS[i].ordinal();
                if (KD_PRODUCT[i] != null) {
                    KdRef.setProduct(KD_PRODUCT[i]);
                }
                ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                ProductRef.refashScreen = true;
                return true;
            }
        }
        return false;
    }

    /** After records were read from a tag: show the result unless a measurement is running. */
    public static void switchPage() {
        if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            ProductRef.refashScreen = true;
        }
        ProductRef.autoSwitchScreen = false;
    }

    /** Idle tick on the main screen: nothing to do. */
    public static void busIdelFunction(Activity activity, Messenger messenger, Message msg) {
    }

    /** Data from an audio-jack device on the main screen goes to that product's decoder. */
    public static void dataEncoderFunction(EvvaVikActivity activity, Messenger messenger, Message msg)
            throws RemoteException {
        switch (PID.values()[ProductRef.select_type]) {
            case KP:
                KpFunc.DCodeFunc(activity, messenger, msg);
                break;
            case KI:
                KiFunc.DCodeFunc(activity, messenger, msg);
                break;
            case KG:
                KgFunc.DCodeFunc(activity, messenger, msg);
                break;
            case KD:
                KdFunc.DCodeFunc(activity, messenger, msg);
                break;
            default:
                break;
        }
    }
}
