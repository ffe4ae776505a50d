package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;

/**
 * The hospital station's result: blood pressure and pulse, temperature, weight and glucose of the
 * card holder (ProductRef, as the station task or the history page sets them), with the
 * before/after-meal mark of the glucose as a button (Btn3) that the activity toggles. The holder's
 * name is on the title bar, masked by the activity per station version and card type.
 */
public class HospitalResult extends ResultPage {

	private static Paint paintBG = new Paint();
	private static Paint paintLabel = new Paint();
	private static Paint paintValue = new Paint();
	private static Paint paintBtn = new Paint();
	private static Paint paint = new Paint();

	// {X,Y},{X,Y}: top-left and bottom-right corners of the result box
	private final static int[][] boxTopLeft = { { 40, 170 }, { 160, 70 } };
	private final static int[][] boxBottomRight = { { 440, 560 }, { 720, 330 } };
	// {X of labels, X of values, Y of the first row, row spacing}
	private final static int[][] rows = { { 60, 420, 250, 90 }, { 180, 700, 125, 60 } };
	// {X,Y}
	private final static int[][] hospitalDatePos = { { 120, 600 }, { 300, 360 } };
	private final static int[][] hospitalTimePos = { { 120, 630 }, { 300, 390 } };
	// {X,Y,W,H} of the AC/PC button, left of the glucose value
	private final static int[][] acpcPos = { { 180, 482, 80, 44 }, { 400, 282, 80, 44 } };

	private static int[] box = new int[4], row = new int[4], hDatePOS = new int[2], hTimePOS = new int[2];
	private static Rect acpcRect = new Rect();
	private static float textSize;

	public HospitalResult(ListActivity context) {
		super(context);
	}

	/** mode 0 portrait, 1 landscape. */
	@Override
	public void POSInit(int mode, float POS_scale_W, float POS_scale_H, int baseH) {
		box[0] = (int) (boxTopLeft[mode][0] * POS_scale_W);
		box[1] = (int) (boxTopLeft[mode][1] * POS_scale_H);
		box[2] = (int) (boxBottomRight[mode][0] * POS_scale_W);
		box[3] = (int) (boxBottomRight[mode][1] * POS_scale_H);
		row[0] = (int) (rows[mode][0] * POS_scale_W);
		row[1] = (int) (rows[mode][1] * POS_scale_W);
		row[2] = (int) (rows[mode][2] * POS_scale_H);
		row[3] = (int) (rows[mode][3] * POS_scale_H);
		hDatePOS[0] = (int) (hospitalDatePos[mode][0] * POS_scale_W);
		hDatePOS[1] = (int) (hospitalDatePos[mode][1] * POS_scale_H);
		hTimePOS[0] = (int) (hospitalTimePos[mode][0] * POS_scale_W);
		hTimePOS[1] = (int) (hospitalTimePos[mode][1] * POS_scale_H);
		int x = (int) (acpcPos[mode][0] * POS_scale_W);
		int y = (int) (acpcPos[mode][1] * POS_scale_H);
		acpcRect = new Rect(x, y, x + (int) (acpcPos[mode][2] * POS_scale_W), y + (int) (acpcPos[mode][3] * POS_scale_H));
		// as KpResult: the text follows the square root of the smaller scale
		textSize = 30 * (float) Math.sqrt(Math.min(POS_scale_W, POS_scale_H));
	}

	@Override
	public void paintInit(Typeface font) {
		paintBG.setColor(Color.argb(125, 239, 247, 231));
		paintBG.setAntiAlias(true);

		paintLabel.setTypeface(Typeface.DEFAULT_BOLD);
		paintLabel.setColor(Color.BLACK);
		paintLabel.setTextSize(textSize);
		paintLabel.setAntiAlias(true);

		paintValue.setTypeface(font);
		paintValue.setColor(Color.BLACK);
		paintValue.setTextSize(textSize * 1.3f);
		paintValue.setTextAlign(Paint.Align.RIGHT);
		paintValue.setAntiAlias(true);

		paintBtn.setColor(Color.argb(255, 202, 227, 185));
		paintBtn.setAntiAlias(true);

		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
	}

	@Override
	public void doDraw(Canvas canvas, boolean isPortrait) {
		canvas.drawRect(box[0], box[1], box[2], box[3], paintBG);

		// A reading of 0 is one the station did not take.
		String bp = "---/---  ---";
		if (ProductRef.Systolic > 0 && ProductRef.Diastolic > 0)
			bp = ProductRef.Systolic + "/" + ProductRef.Diastolic + "  " + ProductRef.Pulse;
		String temp = ProductRef.Temperature > 0 ? String.format("%4.1f\u2103", ProductRef.Temperature / 10f) : "--.-\u2103";
		String weight = ProductRef.Weight > 0 ? String.format("%5.1f kg", ProductRef.Weight / 10f) : "--.- kg";
		String glucose = ProductRef.Blood_data > 0 ? ProductRef.Blood_data + " mg/dL" : "--- mg/dL";

		String[] labels = { context.getString(R.string.label_sys) + "/" + context.getString(R.string.label_dia)
				+ " " + context.getString(R.string.label_pulse), context.getString(R.string.label_temp),
				context.getString(R.string.label_weight), context.getString(R.string.label_glucose) };
		String[] values = { bp, temp, weight, glucose };
		for (int i = 0; i < 4; i++) {
			int y = row[2] + row[3] * i;
			canvas.drawText(labels[i], row[0], y, paintLabel);
			canvas.drawText(values[i], row[1], y + row[3] / 3, paintValue);
		}

		// AC/PC button: ProductRef.ACPC 0 before a meal, 1 after
		canvas.drawRect(acpcRect, paintBtn);
		canvas.drawText(context.getString(ProductRef.ACPC == 0 ? R.string.label_ac : R.string.label_pc),
				acpcRect.centerX(), acpcRect.centerY() + paint.getTextSize() / 3, paint);

		if (ProductRef.resultDate != null && ProductRef.resultTime != null) {
			canvas.drawText(ProductRef.resultDate, hDatePOS[0], hDatePOS[1], paint);
			canvas.drawText(ProductRef.resultTime, hTimePOS[0], hTimePOS[1], paint);
		}
	}

	/** The AC/PC button. */
	@Override
	public Rect Btn3Rccts() {
		return acpcRect;
	}
}
