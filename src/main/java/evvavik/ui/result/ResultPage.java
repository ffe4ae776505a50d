package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * A product's RESULT screen, drawn on the activity's canvas. Built in the activity's field
 * initialisers, so the constructor only keeps the activity. Subclasses scale the default
 * tables below (row 0 portrait on a 480x800 base, row 1 landscape on 800x480) into the
 * *POS fields in POSInit.
 */
public abstract class ResultPage {

    protected ListActivity context;

    protected float text_Scale = 1f;
    protected int resutlTextSize, resutlSmTextSize;

    // Scaled positions: {x, y, w, h} ...
    protected int[] mainMeasurePOS = new int[4], typeIconPOS = new int[4], heartPOS = new int[4],
            emailIconPOS = new int[4], smsIconPOS = new int[4], gaugeHgPOS = new int[4];
    // ... and {x, y}.
    protected int[] resutlPOS = new int[2], resutlPOS2 = new int[2], resutlUnitPOS = new int[2],
            resutlSmPOS = new int[2], resultBg1 = new int[2], resultBg2 = new int[2], line = new int[2],
            timePOS = new int[2], datePOS = new int[2], uidPOS = new int[2];

    // Defaults {x, y, w, h}; mainMeasurPos holds the box centre.
    protected static final int[][] mainMeasurPos = {{240, 365, 400, 390}, {440, 200, 560, 260}};
    protected static final int[][] typeIconPos = {{60, 185, 70, 70}, {180, 85, 70, 70}};
    protected static final int[][] heartPos = {{60, 185, 70, 70}, {180, 85, 70, 70}};
    protected static final int[][] emailIconPos = {{175, 580, 45, 40}, {255, 350, 45, 40}};
    protected static final int[][] smsIconPos = {{150, 580, 45, 40}, {230, 350, 45, 40}};
    protected static final int[][] gaugeHgPos = {{50, 270, 50, 240}, {190, 165, 40, 150}};
    // Defaults {x, y}; resultBg1/2 are the top-left and bottom-right corners of the result box,
    // line is the width and height of the strip under it.
    protected static final int[][] resutlPos = {{500, 500}, {760, 430}};
    protected static final int[][] resutlUnitPos = {{430, 330}, {710, 160}};
    protected static final int[][] resutlSmPos = {{240, 540}, {440, 320}};
    protected static final int[][] resultBg1_default = {{40, 170}, {160, 70}};
    protected static final int[][] resultBg2_default = {{440, 560}, {720, 330}};
    protected static final int[][] line_default = {{400, 6}, {560, 6}};
    protected static final int[][] timePos = {{120, 630}, {300, 390}};
    protected static final int[][] datePos = {{120, 600}, {300, 360}};
    protected static final int[][] uidPos = {{240, 690}, {440, 440}};

    public ResultPage(ListActivity context) {
        this.context = context;
    }

    /** orientation 0 portrait, 1 landscape; scaleX/scaleY from the base size to the frame. */
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength) {
    }

    /**
     * The plain scaling of the default tables into the *POS fields and text sizes, for pages that
     * need no tuning of their own: boxes keep their shape (the smaller ratio), and mainMeasurePOS
     * turns from the box centre into its top-left corner.
     */
    protected void scalePositions(int orientation, float scaleX, float scaleY) {
        float factor = Math.min(scaleX, scaleY);
        text_Scale = (float) Math.sqrt(factor);
        int[][] boxes = {mainMeasurePOS, typeIconPOS, heartPOS, emailIconPOS, smsIconPOS, gaugeHgPOS};
        int[][][] boxDefaults = {mainMeasurPos, typeIconPos, heartPos, emailIconPos, smsIconPos, gaugeHgPos};
        for (int i = 0; i < boxes.length; i++) {
            int[] d = boxDefaults[i][orientation];
            boxes[i][0] = (int) (d[0] * scaleX);
            boxes[i][1] = (int) (d[1] * scaleY);
            boxes[i][2] = (int) (d[2] * factor);
            boxes[i][3] = (int) (d[3] * factor);
        }
        mainMeasurePOS[0] -= mainMeasurePOS[2] / 2;
        mainMeasurePOS[1] -= mainMeasurePOS[3] / 2;
        int[][] points = {resutlPOS, resutlPOS2, resutlUnitPOS, resutlSmPOS, resultBg1, resultBg2, line, timePOS, datePOS, uidPOS};
        int[][][] pointDefaults = {resutlPos, resutlPos, resutlUnitPos, resutlSmPos, resultBg1_default,
                resultBg2_default, line_default, timePos, datePos, uidPos};
        for (int i = 0; i < points.length; i++) {
            points[i][0] = (int) (pointDefaults[i][orientation][0] * scaleX);
            points[i][1] = (int) (pointDefaults[i][orientation][1] * scaleY);
        }
        resutlTextSize = (int) (175 * factor);
        resutlSmTextSize = (int) (30 * factor);
    }

    /** Paints of the plain result pages (drawValue): the reading, its labels, its box and icon. */
    protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG), labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            boxPaint = new Paint(), iconPaint = new Paint();

    /** Sets up the plain pages' paints, after scalePositions. */
    protected void valuePaints(Typeface font) {
        valuePaint.setColor(Color.argb(0xff, 0x68, 0x4d, 0x00));
        valuePaint.setTypeface(font);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(resutlTextSize * 0.7f);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setTextSize(resutlSmTextSize);
        boxPaint.setColor(Color.argb(255, 202, 227, 185));
    }

    /** A plain page: the box, the product icon, the reading with its unit, and its date and time. */
    protected void drawValue(Canvas canvas, int iconRes, String value, String unit) {
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], boxPaint);
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, iconRes, heartPOS[2], heartPOS[3]),
                heartPOS[0], heartPOS[1], iconPaint);
        canvas.drawText(value, (resultBg1[0] + resultBg2[0]) / 2, resutlSmPOS[1] - resutlSmTextSize * 2, valuePaint);
        canvas.drawText(unit, resutlUnitPOS[0], resutlUnitPOS[1], labelPaint);
        if (ProductRef.resultDate != null && ProductRef.resultTime != null) {
            canvas.drawText(ProductRef.resultDate, resultBg2[0], datePOS[1], labelPaint);
            canvas.drawText(ProductRef.resultTime, resultBg2[0], timePOS[1], labelPaint);
        }
    }

    /** Runs after POSInit. */
    public void paintInit(Typeface font) {
    }

    public void doDraw(Canvas canvas, boolean isPortrait) {
    }

    // Touch areas of the page's buttons; null when the page has no such button.
    public Rect Btn1Rccts() {
        return null;
    }

    public Rect Btn2Rccts() {
        return null;
    }

    public Rect Btn3Rccts() {
        return null;
    }

    public Rect avgBtnRccts() {
        return null;
    }
}
