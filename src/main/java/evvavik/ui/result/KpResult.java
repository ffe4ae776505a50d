/*
 * Renders a blood-pressure result page onto a Canvas: systolic, diastolic and pulse readings,
 * optional temperature, date and time, status icons and a six-cell WHO bar. POSInit scales the
 * two-row layout tables for the chosen mode into static pixel arrays and derives text sizes.
 * paintInit then builds the Paint objects from those sizes and caches the bar level, and doDraw
 * reads the shared ProductRef state on every frame. The calls must come in that order, because
 * paintInit reads sizes set by POSInit and doDraw reads both. A frame counter advanced by doDraw
 * drives the placeholder blink and the bar's pulsing alpha.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.ProductRef;
import evvavik.kp.KpFunc;
import evvavik.kw.KwRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * All layout and paint state is static, so one POSInit or paintInit call reconfigures every
 * KpResult instance at once.
 */
public class KpResult extends ResultPage {

	/**
	 * Text sizes in pixels, set by POSInit from baseH for the readings and from the width scale
	 * for the labels, then applied by paintInit.
	 */
	private static int pressureTextSize, pluseTextsize, itemTextsize;
	/**
	 * Square root of the smaller layout scale, so small text shrinks less than the raw scale
	 * would; for example, a scale of 0.64 gives 0.8.
	 */
	private static float text_Scale;

	private static Paint paintLCD = new Paint();
	private static Paint paintLCD_S = new Paint();
	private static Paint paintBG1 = new Paint();
	private static Paint paintBG2 = new Paint();
	private static Paint paintWho = new Paint();
	private static Paint paintItem = new Paint();
	private static Paint paint = new Paint();
	private static Paint paintUnit = new Paint();

	// {X,Y},{X,Y}
	private final static int[][] resultBg1_default = { { 55, 172 },
			{ 162, 72 } };
	/**
	 * Each layout table has one row per mode (index 0 or 1) in unscaled design units; POSInit
	 * multiplies X and W entries by the width scale and Y and H entries by the height scale.
	 */
	private final static int[][] resultBg2_default = { { 480, 558 },
			{ 710, 308 } };
	private final static int[][] line_default = { { 383, 6 }, { 433, 6 } };
	/**
	 * Temperature and the three reading positions are relative to the view origin; POSInit adds
	 * viewPOS after scaling them.
	 */
	private final static int[][] temperaturePos = { { 140, 50 }, { 140, 30 } };
	private final static int[][] sysDigtalPos = { { 141, 171 }, { 71, 168 } };
	private final static int[][] diaDigtalPos = { { 141, 370 }, { 357, 168 } };
	private final static int[][] pluseDigtalPos = { { 155, 527 }, { 202, 384 } };
	private final static int[][] datePos = { { 130, 595 }, { 235, 345 } };
	private final static int[][] timePos = { { 130, 620 }, { 235, 370 } };

	// {X,Y,W,H}
	private final static int[][] heartPos = { { 80, 650, 53, 46 },
			{ 195, 395, 53, 46 } };
	private final static int[][] ipdPos = { { 385, 600, 77, 56 },
			{ 530, 350, 77, 56 } };
	/**
	 * These entries are used as left, top, right and bottom edges: POSInit subtracts index 0 from
	 * 2 and index 1 from 3, and doDraw passes them straight to drawRect.
	 */
	private final static int[][] whoPos = { { 4, 172, 53, 712 },
			{ 99, 72, 151, 476 } };

	// {W,H}
	private final static int[][] whoWH_default = { { 40, 80 }, { 42, 61 } };

	// {X,Y}
	private final static int[][] sysUnitPos = { { 465, 325 }, { 420, 300 } };
	private final static int[][] diaUnitPos = { { 465, 520 }, { 695, 300 } };
	private final static int[][] sysLebelPos = { { 465, 295 }, { 320, 300 } };
	private final static int[][] diaLebelPos = { { 465, 490 }, { 595, 300 } };
	private final static int[][] pluseLebelPos = { { 465, 690 }, { 610, 445 } };

	// {X,Y,W,H}
	private final static int[][] emailIconPos = { { 150, 630, 45, 40 },
			{ 270, 380, 45, 40 } };
	private final static int[][] smsIconPos = { { 150, 670, 45, 40 },
			{ 270, 425, 45, 40 } };
	private final static int[][] cardInfoPos = { { 465, 580 }, { 695, 335 } };
	private final static int[][] SPEAKPos = { { 410, 200, 60, 55 },
			{ 170, 255, 60, 55 } };

	/**
	 * Counts frames; incremented once at the end of every doDraw and read modulo 4 for blinking
	 * and modulo 10 for the bar's alpha.
	 */
	private static int drawCount = 0;

	/**
	 * Scaled pixel copies of the tables above, filled by POSInit and read by doDraw.
	 */
	private static int[] resultBg1 = new int[2], resultBg2 = new int[2],
			line = new int[2], viewPOS = new int[2], tempPOS = new int[2],
			sysDigtalPOS = new int[2], diaDigtalPOS = new int[2],
			pluseDigtalPOS = new int[2], datePOS = new int[2],
			timePOS = new int[2];
	/**
	 * whoBarIntVer holds the horizontal inset [0] and the vertical gap [1] for the bar cells.
	 */
	private static int[] heartPOS = new int[4], ipdPOS = new int[4],
			whoPOS = new int[4], whoWH = new int[2], whoBarIntVer = new int[2];
	private static int[] sysUnitPOS = new int[2], diaUnitPOS = new int[2];
	private static int[] sysLebelPOS = new int[2], diaLebelPOS = new int[2],
			pluseLebelPOS = new int[2];

	private static int[] emailIconPOS = new int[4], smsIconPOS = new int[4];
	private static int[] cardIDPOS = new int[2];

	/**
	 * One row per level, one drawable per cell, top cell first; row 1 is all green and row 6 all
	 * red.
	 */
	private final static int[][] who_bar = {
			{ R.drawable.who_gray },
			{ R.drawable.who_green, R.drawable.who_green, R.drawable.who_green,
					R.drawable.who_green, R.drawable.who_green,
					R.drawable.who_green },
			{ R.drawable.who_gray, R.drawable.who_gray, R.drawable.who_gray,
					R.drawable.who_green, R.drawable.who_green,
					R.drawable.who_green },
			{ R.drawable.who_yellow, R.drawable.who_yellow,
					R.drawable.who_yellow, R.drawable.who_yellow,
					R.drawable.who_yellow, R.drawable.who_yellow },
			{ R.drawable.who_gray, R.drawable.who_gray, R.drawable.who_gray,
					R.drawable.who_gray, R.drawable.who_red, R.drawable.who_red },
			{ R.drawable.who_gray, R.drawable.who_gray, R.drawable.who_red,
					R.drawable.who_red, R.drawable.who_red, R.drawable.who_red },
			{ R.drawable.who_red, R.drawable.who_red, R.drawable.who_red,
					R.drawable.who_red, R.drawable.who_red, R.drawable.who_red } };
	/**
	 * Row of who_bar that doDraw uses; paintInit sets it from whoLeavel, which returns 1 to 6.
	 */
	private static int whoLevel = 0;

	public KpResult(ListActivity context) {
		super(context);
	}

	/**
	 * mode must be 0 or 1, since it indexes the two-row tables; mode 0 pairs with the portrait
	 * branch of doDraw, the only place line[0] is read as a Y. Every scaled value is truncated to
	 * int.
	 */
	@Override
	public void POSInit(int mode, float POS_scale_W, float POS_scale_H,
			int baseH) {

		// Each 4-entry rectangle is scaled as two X/Y pairs: j=0 covers indices 0 and 1, j=1
		// covers indices 2 and 3. For example, heartPos row 0 {80,650,53,46} at scales 1.5 and 2
		// becomes {120,1300,79,92}.
		for (int j = 0; j < 2; j++) {
			heartPOS[j * 2 + 0] = (int) (heartPos[mode][j * 2 + 0] * POS_scale_W);
			heartPOS[j * 2 + 1] = (int) (heartPos[mode][j * 2 + 1] * POS_scale_H);

			ipdPOS[j * 2 + 0] = (int) (ipdPos[mode][j * 2 + 0] * POS_scale_W);
			ipdPOS[j * 2 + 1] = (int) (ipdPos[mode][j * 2 + 1] * POS_scale_H);

			whoPOS[j * 2 + 0] = (int) (whoPos[mode][j * 2 + 0] * POS_scale_W);
			whoPOS[j * 2 + 1] = (int) (whoPos[mode][j * 2 + 1] * POS_scale_H);

			emailIconPOS[j * 2 + 0] = (int) (emailIconPos[mode][j * 2 + 0] * POS_scale_W);
			emailIconPOS[j * 2 + 1] = (int) (emailIconPos[mode][j * 2 + 1] * POS_scale_H);

			smsIconPOS[j * 2 + 0] = (int) (smsIconPos[mode][j * 2 + 0] * POS_scale_W);
			smsIconPOS[j * 2 + 1] = (int) (smsIconPos[mode][j * 2 + 1] * POS_scale_H);
		}
		resultBg1[0] = (int) (resultBg1_default[mode][0] * POS_scale_W);
		resultBg1[1] = (int) (resultBg1_default[mode][1] * POS_scale_H);
		resultBg2[0] = (int) (resultBg2_default[mode][0] * POS_scale_W);
		resultBg2[1] = (int) (resultBg2_default[mode][1] * POS_scale_H);
		// In mode 0 the divider offset is a Y coordinate, otherwise an X coordinate
		if (mode == 0) {
			line[0] = (int) (line_default[mode][0] * POS_scale_H);
		} else {
			line[0] = (int) (line_default[mode][0] * POS_scale_W);
		}
		line[1] = (int) (line_default[mode][1] * POS_scale_H);
		// View origin from the third entry of FrameRef.BackGroundWH for this mode; only the
		// temperature and reading positions below add it.
		viewPOS[0] = (int) (FrameRef.BackGroundWH[mode][2][0] * POS_scale_W);
		viewPOS[1] = (int) (FrameRef.BackGroundWH[mode][2][1] * POS_scale_H);
		tempPOS[0] = (int) (temperaturePos[mode][0] * POS_scale_W)
				+ viewPOS[0];
		tempPOS[1] = (int) (temperaturePos[mode][1] * POS_scale_H)
				+ viewPOS[1];
		sysDigtalPOS[0] = (int) (sysDigtalPos[mode][0] * POS_scale_W)
				+ viewPOS[0];
		sysDigtalPOS[1] = (int) (sysDigtalPos[mode][1] * POS_scale_H)
				+ viewPOS[1];
		diaDigtalPOS[0] = (int) (diaDigtalPos[mode][0] * POS_scale_W)
				+ viewPOS[0];
		diaDigtalPOS[1] = (int) (diaDigtalPos[mode][1] * POS_scale_H)
				+ viewPOS[1];
		pluseDigtalPOS[0] = (int) (pluseDigtalPos[mode][0] * POS_scale_W)
				+ viewPOS[0];
		pluseDigtalPOS[1] = (int) (pluseDigtalPos[mode][1] * POS_scale_H)
				+ viewPOS[1];
		// Date, time, units, labels and card info are not offset by viewPOS.
		timePOS[0] = (int) (timePos[mode][0] * POS_scale_W);
		timePOS[1] = (int) (timePos[mode][1] * POS_scale_H);
		datePOS[0] = (int) (datePos[mode][0] * POS_scale_W);
		datePOS[1] = (int) (datePos[mode][1] * POS_scale_H);
		whoWH[0] = (int) (whoWH_default[mode][0] * POS_scale_W);
		whoWH[1] = (int) (whoWH_default[mode][1] * POS_scale_H);
		sysUnitPOS[0] = (int) (sysUnitPos[mode][0] * POS_scale_W);
		sysUnitPOS[1] = (int) (sysUnitPos[mode][1] * POS_scale_H);
		diaUnitPOS[0] = (int) (diaUnitPos[mode][0] * POS_scale_W);
		diaUnitPOS[1] = (int) (diaUnitPos[mode][1] * POS_scale_H);
		sysLebelPOS[0] = (int) (sysLebelPos[mode][0] * POS_scale_W);
		sysLebelPOS[1] = (int) (sysLebelPos[mode][1] * POS_scale_H);
		diaLebelPOS[0] = (int) (diaLebelPos[mode][0] * POS_scale_W);
		diaLebelPOS[1] = (int) (diaLebelPos[mode][1] * POS_scale_H);
		pluseLebelPOS[0] = (int) (pluseLebelPos[mode][0] * POS_scale_W);
		pluseLebelPOS[1] = (int) (pluseLebelPos[mode][1] * POS_scale_H);
		cardIDPOS[0] = (int) (cardInfoPos[mode][0] * POS_scale_W);
		cardIDPOS[1] = (int) (cardInfoPos[mode][1] * POS_scale_H);
		// For example, W=0.81 and H=1.21 give sqrt(0.81) = 0.9.
		if (POS_scale_W < POS_scale_H)
			text_Scale = (float) Math.sqrt(POS_scale_W);
		else
			text_Scale = (float) Math.sqrt(POS_scale_H);
		if (mode == 0) {
			// Places six cells in the bar with seven equal gaps (above, between and below) and
			// centres them horizontally. In mode 0 at scale 1: (712-172-6*80)/7 = 60/7 = 8 and
			// (53-4-40)/2 = 4; integer division leaves the remainder below the last cell.
			whoBarIntVer[1] = ((whoPOS[3] - whoPOS[1]) - (6 * whoWH[1])) / 7;
			whoBarIntVer[0] = ((whoPOS[2] - whoPOS[0]) - whoWH[0]) / 2;
			// Reading sizes follow baseH, not the scales, and mode 0 uses larger fractions than
			// mode 1.
			pressureTextSize = (int) (baseH * 0.40);
			pluseTextsize = (int) (baseH * 0.37);
			itemTextsize = (int) (30 * POS_scale_W);

		} else {
			whoBarIntVer[1] = ((whoPOS[3] - whoPOS[1]) - (6 * whoWH[1])) / 7;
			whoBarIntVer[0] = ((whoPOS[2] - whoPOS[0]) - whoWH[0]) / 2;
			pressureTextSize = (int) (baseH * 0.32);
			pluseTextsize = (int) (baseH * 0.29);
			itemTextsize = (int) (30 * POS_scale_W);

		}

	}

	/**
	 * Must run after POSInit, because the text sizes and text_Scale applied here are computed
	 * there.
	 */
	@Override
	public void paintInit(Typeface font) {
		paintLCD.setColor(Color.argb(255, 255, 255, 255));
		paintLCD.setTypeface(font);
		paintLCD.setTextSize(pressureTextSize);
		paintLCD.setAntiAlias(true);

		paintLCD_S.setColor(Color.argb(255, 255, 255, 255));
		paintLCD_S.setTypeface(font);
		paintLCD_S.setTextSize(pluseTextsize);
		paintLCD_S.setAntiAlias(true);

		paintBG1.setColor(Color.argb(255, 202, 227, 185));
		paintBG1.setAntiAlias(true);

		paintBG2.setColor(Color.argb(125, 239, 247, 231));
		paintBG2.setAntiAlias(true);

		// paintItem keeps its default colour; right alignment makes the label and temperature
		// positions mark where the text ends.
		paintItem.setTypeface(Typeface.DEFAULT_BOLD);
		paintItem.setTextAlign(Paint.Align.RIGHT);
		paintItem.setTextSize(itemTextsize);
		paintItem.setAntiAlias(true);

		// paint is used for the centred date and time text and for the icon bitmaps, and its black
		// colour also fills the WHO bar background.
		paint.setColor(Color.BLACK);
		paint.setTextSize(23 * text_Scale);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);

		paintUnit.setColor(Color.BLACK);
		paintUnit.setTextSize(23 * text_Scale);
		paintUnit.setAntiAlias(true);
		paintUnit.setTextAlign(Paint.Align.RIGHT);

		// The level is computed once, from the readings present now; doDraw reuses it, so new
		// readings change the bar only after paintInit runs again.
		whoLevel = whoLeavel();
	}

	/**
	 * Draws one frame from ProductRef at the positions set by the last POSInit; isPortrait must
	 * match that mode, because it decides whether line[0] is read as a Y or an X. The first
	 * rectangle is a strip line[1] thick, starting at resultBg2[1] and spanning resultBg1[0] to
	 * resultBg2[0].
	 */
	@Override
	public void doDraw(Canvas canvas, boolean isPortrait) {
		// Draw BG
		canvas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1]
				+ line[1], paintBG2);

		// POSInit scales line[0] as an X in landscape and as a Y in portrait
		if (!isPortrait) {
			// Vertical divider
			canvas.drawRect(line[0], resultBg1[1], line[0] + line[1],
					resultBg2[1], paintBG2);
		} else {
			// Horizontal divider
			canvas.drawRect(resultBg1[0], line[0], resultBg2[0], line[0]
					+ line[1], paintBG2);
		}
		// Draw Temperature
		if (ProductRef.haveTemp && ProductRef.temperatureF > 0) {

			// Temperature shows only when the product has one and its Fahrenheit value is
			// positive; Scale selects Celsius through KpFunc.TempF2C, and %3d pads to three
			// characters.
			if (ProductRef.Scale) {
				// Unit: Celsius
				canvas.drawText(
						String.format("%3d",
								KpFunc.TempF2C(ProductRef.temperatureF))
								+ "\u2103", tempPOS[0], tempPOS[1], paintItem);
			} else {
				// Unit: Fahrenheit
				canvas.drawText(
						String.format("%3d", ProductRef.temperatureF)
								+ "\u2109", tempPOS[0], tempPOS[1], paintItem);
			}
		} else {
			canvas.drawText("", tempPOS[0], tempPOS[1], paintItem);
		}
		// Draw Systolic/Diastolic/Pluse
		if (ProductRef.Systolic > 0
				&& ProductRef.Diastolic > 0
				&& ProductRef.Pulse > 0
				&& (ProductRef.select_type == PID.KP.ordinal() || KwRef
						.getCurProduct() == KwRef.PRODUCT.KP)) {
			// Numbers appear only when all three values are positive and the product is KP, either
			// as the selected type or as the current product.
			if (ProductRef.is_mmHg) {
				canvas.drawText(String.format("%3d", ProductRef.Systolic),
						sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);

				canvas.drawText(String.format("%3d", ProductRef.Diastolic),
						diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
			} else {

				// kPa is mmHg divided by 7.5, so 120 shows as "16.0" and 80 as "10.7".
				canvas.drawText(
						String.format("%4.1f", (float) (ProductRef.Systolic / 7.5)),
						sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);

				canvas.drawText(
						String.format("%4.1f",
								(float) (ProductRef.Diastolic / 7.5)),
						diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
			}
			// Pluse
			canvas.drawText(String.format("%3d", ProductRef.Pulse),
					pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD_S);
		} else if (!ProductRef.isReadNFCV && !ProductRef.isReadISODEP
				|| drawCount % 4 >= 2) {
			// Placeholders blink while a card is being read
			if (ProductRef.is_mmHg) {
				// Placeholders show whenever no NFC-V or ISO-DEP read is in progress; during a
				// read they show only when drawCount % 4 is 2 or 3, so two frames on and two off.
				// The && pair binds before the ||.
				canvas.drawText("---", sysDigtalPOS[0], sysDigtalPOS[1],
						paintLCD);
				canvas.drawText("---", diaDigtalPOS[0], diaDigtalPOS[1],
						paintLCD);

			} else {
				canvas.drawText("--.-", sysDigtalPOS[0], sysDigtalPOS[1],
						paintLCD);
				canvas.drawText("--.-", diaDigtalPOS[0], diaDigtalPOS[1],
						paintLCD);
			}

			canvas.drawText("---", pluseDigtalPOS[0], pluseDigtalPOS[1],
					paintLCD_S);
		}

		// Draw DateTime
		if (ProductRef.resultDate != null && ProductRef.resultTime != null) {
			// Date and time are drawn only as a pair; if either is null, both are skipped.
			canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1],
					paint);
			canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1],
					paint);
		}

		// Draw Heart icon
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
				R.drawable.view_heart, heartPOS[2], heartPOS[3]),
				heartPOS[0], heartPOS[1], paint);

		// Draw IPD icon
		if (ProductRef.IPD) {
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
					R.drawable.view_list_ipd, ipdPOS[2], ipdPOS[3]), ipdPOS[0],
					ipdPOS[1], paint);
		}

		// Draw WHO bar
		// Background square
		canvas.drawRect(whoPOS[0], whoPOS[1], whoPOS[2], whoPOS[3], paint);

		// The bar rectangle has just been filled black. Cells i=0..5 go top to bottom at y = top +
		// i*cellH + (i+1)*gap; in mode 0 at scale 1, the first cell is at 180 and the last at 620.
		for (int i = 0; i < 6; i++) {
			if (who_bar[whoLevel][i] != R.drawable.who_gray) {
				// Coloured cells pulse over a 10-frame cycle: counts 0–5 give alpha 55, 95, 135,
				// 175, 215, 255, and counts 6–9 give 215, 175, 135, 95 before returning to 55.
				// Grey cells stay opaque.
				if (drawCount % 10 < 6) {
					paintWho.setAlpha(drawCount % 10 * 40 + 55);
				} else {
					paintWho.setAlpha(-(drawCount % 10 - 5) * 40 + 255);
				}
			} else {
				paintWho.setAlpha(255);
			}

			// Each cell is scaled to whoWH and inset by whoBarIntVer[0] from the bar's left edge.
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
					who_bar[whoLevel][i], whoWH[0], whoWH[1]),
					whoPOS[0] + whoBarIntVer[0],
					whoPOS[1] + whoWH[1] * i + whoBarIntVer[1] * (i + 1),
					paintWho);
		}

		// Draw Text

		// Unit
		if (ProductRef.is_mmHg) {
			// paintUnit is right-aligned, so the unit positions mark where the text ends.
			canvas.drawText("mmHg", sysUnitPOS[0], sysUnitPOS[1], paintUnit);
			canvas.drawText("mmHg", diaUnitPOS[0], diaUnitPOS[1], paintUnit);
		} else {
			canvas.drawText("kPa", sysUnitPOS[0], sysUnitPOS[1], paintUnit);
			canvas.drawText("kPa", diaUnitPOS[0], diaUnitPOS[1], paintUnit);
		}

		// Lebel SYS/DIA/Pluse
		canvas.drawText(context.getString(R.string.label_sys), sysLebelPOS[0],
				sysLebelPOS[1], paintItem);
		canvas.drawText(context.getString(R.string.label_dia), diaLebelPOS[0],
				diaLebelPOS[1], paintItem);
		// After the labels, the SMS icon is drawn when bit value 4 of ProductRef.INFO is set and
		// the email icon when bit value 2 is set; each is checked on its own.
		canvas.drawText(context.getString(R.string.label_pulse),
				pluseLebelPOS[0], pluseLebelPOS[1], paintItem);

		// Draw SMS icon
		if ((ProductRef.INFO & 4) == 4)
			canvas.drawBitmap(
					AsyncBitmapLoader.loadZoomDrawable(context,
							R.drawable.view_list_sms, smsIconPOS[2],
							smsIconPOS[3]), smsIconPOS[0], smsIconPOS[1], paint);
		// Draw EMAIL
		if ((ProductRef.INFO & 2) == 2)
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
					R.drawable.view_list_email, emailIconPOS[2],
					emailIconPOS[3]), emailIconPOS[0], emailIconPOS[1], paint);

		// Draw card ID
		if (ProductRef.isCardMode)
			canvas.drawText(ProductRef.CardID + "   " + ProductRef.CardName,
					cardIDPOS[0], cardIDPOS[1], paintUnit);
		// Advanced after drawing, so the next frame moves the blink and pulse cycles one step.
		drawCount++;

	}

	/**
	 * Grades systolic and diastolic separately and returns the higher grade. Systolic: under 120
	 * gives 1, 120–129 gives 2, 130–139 gives 3, 140–159 gives 4, 160–179 gives 5, and 180 or more
	 * gives 6.
	 */
	private static int whoLeavel() {
		int leave1 = 0;
		int leave2 = 0;
		if (ProductRef.Systolic >= 180)
			leave1 = 6;
		else if (ProductRef.Systolic >= 140)
			leave1 = (ProductRef.Systolic - 120) / 20 + 3;
		else if (ProductRef.Systolic > 119)
			leave1 = (ProductRef.Systolic - 110) / 10 + 1;
		else
			leave1 = 1;

		// Diastolic: under 80 gives 1, 80–84 gives 2, 85–89 gives 3, 90–99 gives 4, 100–109 gives
		// 5, and 110 or more gives 6.
		if (ProductRef.Diastolic >= 110)
			leave2 = 6;
		else if (ProductRef.Diastolic >= 90)
			leave2 = (ProductRef.Diastolic - 80) / 10 + 3;
		else if (ProductRef.Diastolic > 79)
			leave2 = (ProductRef.Diastolic - 75) / 5 + 1;
		else
			leave2 = 1;

		// For example, 135/92 gives systolic 3 and diastolic (92-80)/10+3 = 4, so the level is 4:
		// four grey cells above two red.
		return leave1 >= leave2 ? leave1 : leave2;
	}

}
