/*
 * Lays out and draws a measurement result screen onto an Android Canvas. POSInit turns
 * per-orientation base coordinates into pixel positions by the width and height scale factors, and
 * picks the main text size from the selected mode. paintInit then builds the Paints from those
 * sizes, so it must run after POSInit. doDraw reads the current reading and flags from ProductRef
 * and KdRef and formats the value or an L/H marker into static strings. It then draws the
 * background, type icon, value or placeholder, unit, date, time, message icons, gauge and uid
 * lines, and counts frames to make the placeholder blink.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * Every drawing position lives in inherited ResultPage arrays; POSInit fills them and doDraw reads
 * them.
 */
public class KdResult extends ResultPage {

	public KdResult(ListActivity context) {
		super(context);
	}

	static final int[][] SPEAKPos = { { 410, 620, 60, 55 },
			{ 630, 370, 60, 55 } };

	/**
	 * Rows are indexed by the orientation value ORTN passed to POSInit, 0 or 1, and hold unscaled
	 * base sizes.
	 */
	static final int[][] humidityDrawableSizeDefault = { { 200, 200 },
			{ 210, 210 } };

	/**
	 * Unscaled x,y base positions, one row per orientation; POSInit scales x by ScaleW and y by
	 * ScaleH.
	 */
	static final int[][] humidityDrawablePosDefault = { { 165, 265 },
			{ 335, 110 } };

	/**
	 * Per-instance results of POSInit for the humidity image that doDraw draws in animal mode.
	 */
	int[] humidityDrawableSize = new int[2];
	int[] humidityDrawablePos = new int[2];

	/**
	 * All Paints are static and therefore shared by every instance, so the last paintInit call
	 * decides how every page draws.
	 */
	private static Paint paintLCD = new Paint();
	private static Paint paintLCD2 = new Paint();
	private static Paint paintSmallLCD = new Paint();
	private static Paint paintIcon = new Paint();
	private static Paint paintDatatime = new Paint();
	private static Paint paintBG1 = new Paint();
	private static Paint paintBG2 = new Paint();
	private static Paint paintBG3 = new Paint();
	private static Paint paint = new Paint();
	private static TextPaint paintUid = new TextPaint();
	private static Paint paintUnit = new Paint();
	private static Paint paintUnit2 = new Paint();
	/**
	 * Counts doDraw calls; drawCount%4<2 hides the placeholder on frames 0 and 1 and shows it on 2
	 * and 3. After passing Integer.MAX_VALUE it wraps negative, where %4 gives -3..0, all below 2.
	 */
	private static int drawCount = 0;
	/**
	 * Filled by doDraw from the current reading on every call; a branch that sets nothing keeps
	 * the text from the previous draw.
	 */
	private static String empty_str = null;
	private static String show_str = null;
	private static String show_str2 = null;

	/**
	 * ORTN picks the row of each base table, and ScaleW and ScaleH stretch x and y values. Sizes
	 * use the smaller factor so shapes keep their proportions.
	 */
	@Override
	public void POSInit(int ORTN, float ScaleW, float ScaleH, int BarHeight) {
		float minScale = ScaleW < ScaleH ? ScaleW : ScaleH;
		// The square root makes text grow more slowly than the layout; with ScaleW 1.5 and ScaleH
		// 2.0, minScale is 1.5 and text_Scale is about 1.22.
		text_Scale = (float) Math.sqrt(minScale);
		mainMeasurePOS[2] = (int) (mainMeasurPos[ORTN][2] * (minScale));
		mainMeasurePOS[3] = (int) (mainMeasurPos[ORTN][3] * (minScale));
		// Subtracting half the scaled width centres the rect on the base point: base x 400 at
		// ScaleW 1.5 gives 600, width 100 gives 150, so x is 525.
		mainMeasurePOS[0] = (int) (mainMeasurPos[ORTN][0] * ScaleW)
				- (mainMeasurePOS[2] / 2);
		mainMeasurePOS[1] = (int) (mainMeasurPos[ORTN][1] * ScaleH)
				- (mainMeasurePOS[3] / 2);

		// resutlPOS
		if (ORTN == 0) {
			// Orientation 0 pulls the result text toward the origin; base (500,400) at scale 1
			// lands at (400,340).
			resutlPOS[0] = (int) (resutlPos[ORTN][0] * ScaleW * 0.8F);
			resutlPOS[1] = (int) (resutlPos[ORTN][1] * ScaleH * 0.85F);
		} else {
			resutlPOS[0] = (int) (resutlPos[ORTN][0] * ScaleW * 0.9F);
			resutlPOS[1] = (int) (resutlPos[ORTN][1] * ScaleH * 0.7F);
		}

		// resutlPOS2
		if (ORTN == 0) {
			resutlPOS2[0] = (int) (resutlPos[ORTN][0] * ScaleW * 0.8F);
			resutlPOS2[1] = (int) (resutlPos[ORTN][1] * ScaleH * 0.85F);
		} else {
			resutlPOS2[0] = (int) (resutlPos[ORTN][0] * ScaleW);
			resutlPOS2[1] = (int) (resutlPos[ORTN][1] * ScaleH * 0.71F);
		}

		// resutlUnitPOS
		resutlUnitPOS[0] = (int) (resutlUnitPos[ORTN][0] * ScaleW);
		resutlUnitPOS[1] = (int) (resutlUnitPos[ORTN][1] * ScaleH);

		// resutlTextSize
		switch (KdRef.MODE.values()[KdRef.SelectMode]) {
		case BASAL:
			resutlTextSize = (int) (210F * ScaleW);
			break;
		default:
			resutlTextSize = (int) ((250F * (ScaleW)) * 0.7F);
			break;
		}

		// resutlSmTextSize
		resutlSmTextSize = (int) (30F * (ScaleW));

		// typeIconPOS
		typeIconPOS[0] = (int) (typeIconPos[ORTN][0] * ScaleW);
		typeIconPOS[1] = (int) (typeIconPos[ORTN][1] * ScaleH);
		typeIconPOS[2] = (int) (typeIconPos[ORTN][2] * ScaleW);
		typeIconPOS[3] = (int) (typeIconPos[ORTN][3] * ScaleH);

		// resutlSmPOS
		resutlSmPOS[0] = (int) (resutlSmPos[ORTN][0] * ScaleW)
				+ typeIconPOS[2] / 2;
		resutlSmPOS[1] = (int) (resutlSmPos[ORTN][1] * ScaleH);

		// resultBg1
		resultBg1[0] = (int) (resultBg1_default[ORTN][0] * ScaleW);
		resultBg1[1] = (int) (resultBg1_default[ORTN][1] * ScaleH);

		// resultBg2
		resultBg2[0] = (int) (resultBg2_default[ORTN][0] * ScaleW);
		resultBg2[1] = (int) (resultBg2_default[ORTN][1] * ScaleH);

		// line
		line[0] = (int) (line_default[ORTN][0] * ScaleW);
		line[1] = (int) (line_default[ORTN][1] * ScaleH);

		// timePOS
		timePOS[0] = (int) (timePos[ORTN][0] * ScaleW);
		timePOS[1] = (int) (timePos[ORTN][1] * ScaleH);

		// datePOS
		datePOS[0] = (int) (datePos[ORTN][0] * ScaleW);
		datePOS[1] = (int) (datePos[ORTN][1] * ScaleH);

		// uidPOS
		uidPOS[0] = (int) (uidPos[ORTN][0] * ScaleW);
		uidPOS[1] = (int) (uidPos[ORTN][1] * ScaleH);

		// Each array holds two x,y pairs: indices 0 and 1 are the position, and 2 and 3 are the
		// size that doDraw passes to loadZoomDrawable. Even indices scale by ScaleW and odd ones
		// by ScaleH.
		for (int i = 0; i < 2; i++) {
			heartPOS[i * 2] = (int) (heartPos[ORTN][i * 2] * ScaleW);
			heartPOS[(i * 2) + 1] = (int) (heartPos[ORTN][(i * 2) + 1] * ScaleH);

			emailIconPOS[i * 2] = (int) (emailIconPos[ORTN][i * 2] * ScaleW);
			emailIconPOS[(i * 2) + 1] = (int) (emailIconPos[ORTN][(i * 2) + 1] * ScaleH);

			smsIconPOS[i * 2] = (int) (smsIconPos[ORTN][i * 2] * ScaleW);
			smsIconPOS[(i * 2) + 1] = (int) (smsIconPos[ORTN][(i * 2) + 1] * ScaleH);

			gaugeHgPOS[i * 2] = (int) (gaugeHgPos[ORTN][i * 2] * ScaleW);
			gaugeHgPOS[(i * 2) + 1] = (int) (gaugeHgPos[ORTN][(i * 2) + 1] * ScaleH);
		}

		humidityDrawableSize[0] = (int) (humidityDrawableSizeDefault[ORTN][0]*ScaleW );
		humidityDrawableSize[1] = (int) (humidityDrawableSizeDefault[ORTN][0]*ScaleW );
		humidityDrawablePos[0] = (int) (humidityDrawablePosDefault[ORTN][0]*ScaleW );
		humidityDrawablePos[1] = (int) (humidityDrawablePosDefault[ORTN][1]*ScaleH );
	}

	/**
	 * The text sizes read resutlTextSize, resutlSmTextSize and text_Scale, so POSInit must have
	 * run first for the current screen.
	 */
	@Override
	public void paintInit(Typeface font) {
		// The LCD, small-LCD, icon and date Paints are replaced with new objects. The background,
		// label, uid and unit Paints below are reconfigured in place.
		paintLCD = new Paint();
		paintLCD.setColor(Color.argb(0xff, 0x68, 0x4d, 0x00));
		paintLCD.setAntiAlias(true);
		paintLCD.setTypeface(font);
		paintLCD.setTextAlign(Paint.Align.RIGHT);
		paintLCD.setTextSize(resutlTextSize*0.7f);

		paintLCD2 = new Paint();
		paintLCD2.setColor(Color.argb(0xFF, 0x4D, 0x4D, 0x4D));
		paintLCD2.setAntiAlias(true);
		paintLCD2.setTypeface(font);
		paintLCD2.setTextAlign(Paint.Align.RIGHT);
		paintLCD2.setTextSize(resutlTextSize*0.4f);

		paintSmallLCD = new Paint();
		paintSmallLCD.setColor(Color.argb(0xff, 0x68, 0x4d, 0x00));
		paintSmallLCD.setAntiAlias(true);
		paintSmallLCD.setTypeface(font);
		paintSmallLCD.setTextAlign(Paint.Align.CENTER);
		paintSmallLCD.setTextSize(resutlSmTextSize);

		paintIcon = new Paint();

		paintDatatime = new Paint();
		paintDatatime.setTextAlign(Paint.Align.RIGHT);
		paintDatatime.setTextSize(resutlSmTextSize);
		paintDatatime.setAntiAlias(true);

		paintBG1.setColor(Color.argb(0xff, 202, 227, 185));
		paintBG1.setAntiAlias(true);
		paintBG2.setColor(Color.argb(0xff, 239, 247, 231));
		paintBG2.setAntiAlias(true);
		paintBG3.setColor(Color.argb(0xff, 176, 216, 153));
		paintBG3.setAntiAlias(true);

		paint.setColor(Color.BLACK);
		paint.setTextSize(text_Scale * 23);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);

		// The uid text is filled yellow with a brown shadow offset 5 px right and down.
		paintUid.setShadowLayer(0.5F, 5, 5, Color.argb(0xff, 0x68, 0x4d, 0x00));
		paintUid.setColor(Color.argb(0xff, 0xff, 0xf3, 0x52));
		paintUid.setTextSize(text_Scale * 45);
		paintUid.setStyle(Paint.Style.FILL);
		paintUid.setAntiAlias(true);
		paintUid.setTextAlign(Paint.Align.CENTER);
		paintUid.setLinearText(true);

		paintUnit.setColor(Color.BLACK);
		paintUnit.setTextSize(text_Scale * 50);
		paintUnit.setAntiAlias(true);
		paintUnit.setTextAlign(Paint.Align.RIGHT);

		paintUnit2.setColor(Color.argb(0xFF, 0x4D, 0x4D, 0x4D));
		paintUnit2.setTextSize(text_Scale * 35);
		paintUnit2.setAntiAlias(true);
		paintUnit2.setTextAlign(Paint.Align.RIGHT);
		if (ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
			paintUnit2.setTextSize(paintUnit.getTextSize());
			paintUnit.setTextSize(paintUnit.getTextSize() * 0.8f);
		}
	}

	/**
	 * The strings are formatted before any text is drawn, because the value and placeholder draws
	 * depend on them. Bitmaps come from loadZoomDrawable at the sizes in the POS arrays.
	 */
	@Override
	public void doDraw(Canvas canvas, boolean isPortrait) {

		// In animal mode in landscape, the background is 1.2 times taller, and the icon,
		// date, time and uid are shifted down a few percent.
		boolean isAnimal = ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal();
		if (isPortrait) {
			// Left and top come from resultBg1; right and bottom come from resultBg2.
			canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
		} else {
			if (isAnimal) {
				canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1]*1.2f, paintBG1);
			} else {
				canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
			}
		}

		// CBT with a nonzero KdRfcType shows the mode's own drawable; every other case shows the
		// generic icon.
		if (KdRef.getProduct().equals(KdRef.PRODUCT.CBT)&&ProductRef.KdRfcType>0) {
			if (isAnimal&&!isPortrait) {
				canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getKdRfcTypeDrawableRes(false), heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1]*1.04f, paintIcon);
			} else {
				canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getKdRfcTypeDrawableRes(false), heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);
			}
		} else {
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getIconResId(), heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);
		}

		// Temperatures arrive as integers in tenths, or hundredths for BBT. When Scale is true,
		// Systolic is formatted and ℃ is drawn; otherwise Diastolic is formatted and ℉ is drawn.
		switch (KdRef.getProduct()) {
		case CBT:
		case DTT:
			empty_str = "--.-";
			// Only CBT with a nonzero mode breaks out here. DTT, and CBT with mode 0, fall into
			// the default range checks. KdRfcType indexes MODE.values(), so it must be a valid
			// ordinal.
			if (KdRef.getProduct().equals(KdRef.PRODUCT.CBT)&&ProductRef.KdRfcType>0) {
				switch(KdRef.MODE.values()[ProductRef.KdRfcType]){
				
				// AMBIENT has no L/H limits, so any value is formatted; Systolic 253 shows "25.3".
				case AMBIENT:
					if (ProductRef.Scale) {
						show_str = String.format("%3.1f", ProductRef.Systolic / 10.0);
						show_str2 = String.format("%3.1f",
								ProductRef.Diastolic / 10.0);
					} else {
						show_str = String.format("%4.1f",
								ProductRef.Diastolic / 10.0);
						show_str2 = String.format("%3.1f", ProductRef.Systolic / 10.0);
					}
					break;
				// Shown range is 10.0 to 80.0 in ℃ (100..800) and 50.0 to 176.0 in ℉ (500..1760).
				// Both bounds are inclusive: 100 shows "10.0" and 99 shows " L/ ".
				case LIQUID:
					if (ProductRef.Scale) {
						if (ProductRef.Systolic < 100) {
							show_str = " L/ ";
							show_str2 = " L/ ";
						} else if (ProductRef.Systolic > 800) {
							show_str = " H/ ";
							show_str2 = " H/ ";
						} else {
							show_str = String.format("%3.1f", ProductRef.Systolic / 10.0);
							show_str2 = String.format("%3.1f",
									ProductRef.Diastolic / 10.0);
						}
					} else {
						if (ProductRef.Diastolic < 500) {
							show_str = " L/ ";
							show_str2 = " L/ ";
						} else if (ProductRef.Diastolic > 1760) {
							show_str = " H/ ";
							show_str2 = " H/ ";
						} else {
							show_str = String.format("%4.1f",
									ProductRef.Diastolic / 10.0);
							show_str2 = String.format("%3.1f",
									ProductRef.Systolic / 10.0);
						}
					}
					break;
				case AXILLARY:
				case FOREHEAD:
					if (ProductRef.Scale) {
						// Shown range is 32.0 to 43.9 in ℃ and 89.6 to 111.1 in ℉; 319 gives " L/
						// " and 440 gives " H/ ".
						if (ProductRef.Systolic < 320) {
							show_str = " L/ ";
							show_str2 = " L/ ";
						} else if (ProductRef.Systolic > 439) {
							show_str = " H/ ";
							show_str2 = " H/ ";
						} else {
							show_str = String.format("%3.1f", ProductRef.Systolic / 10.0);
							show_str2 = String.format("%3.1f",
									ProductRef.Diastolic / 10.0);
						}
					} else {
						if (ProductRef.Diastolic < 896) {
							show_str = " L/ ";
							show_str2 = " L/ ";
						} else if (ProductRef.Diastolic > 1111) {
							show_str = " H/ ";
							show_str2 = " H/ ";
						} else {
							show_str = String.format("%4.1f",
									ProductRef.Diastolic / 10.0);
							show_str2 = String.format("%3.1f",
									ProductRef.Systolic / 10.0);
						}
					}
					break;
				// Other modes leave show_str and show_str2 as they were on the previous draw.
				default:
					break;
				}
				break;
			}
			// otherwise falls through to the common thermometer handling
			
		default:
			// Same limits as the AXILLARY/FOREHEAD case; Diastolic 986 shows " 98.6".
			empty_str = "--.-";
			if (ProductRef.Scale) {
				if (ProductRef.Systolic < 320) {
					show_str = " L/ ";
					show_str2 = " L/ ";
				} else if (ProductRef.Systolic > 439) {
					show_str = " H/ ";
					show_str2 = " H/ ";
				} else {
					show_str = String.format("%3.1f", ProductRef.Systolic / 10.0);
					show_str2 = String.format("%3.1f", ProductRef.Diastolic / 10.0);
				}
			} else {
				if (ProductRef.Diastolic < 896) {
					show_str = " L/ ";
					show_str2 = " L/ ";
				} else if (ProductRef.Diastolic > 1111) {
					show_str = " H/ ";
					show_str2 = " H/ ";
				} else {
					show_str = String.format("%4.1f", ProductRef.Diastolic / 10.0);
					show_str2 = String.format("%3.1f", ProductRef.Systolic / 10.0);
				}
			}
			break;
		// BBT is in hundredths with two decimals: 3675 shows "36.75". Limits are 3200..4390 in ℃
		// and 8960..11110 in ℉. show_str2 is not updated here.
		case BBT:
			empty_str = "--.--";
			if (ProductRef.Scale) {
				if (ProductRef.Systolic < 3200) {
					show_str = " L/ ";
				} else if (ProductRef.Systolic > 4390) {
					show_str = " H/ ";
				} else {
					show_str = String.format("%4.2f", ProductRef.Systolic / 100.0);
				}
			} else {
				if (ProductRef.Diastolic < 8960) {
					show_str = " L/ ";
				} else if (ProductRef.Diastolic > 11110) {
					show_str = " H/ ";
				} else {
					show_str = String.format("%5.2f", ProductRef.Diastolic / 100.0);
				}
			}

			break;
		}

		// The colours are reset on every draw, so the grey that paintInit gives paintLCD2 and
		// paintUnit2 never reaches the screen through these calls.
		paintLCD.setARGB(255, 104, 77, 0);
		paintLCD2.setARGB(255, 104, 77, 0);
		paintUnit.setARGB(255, 104, 77, 0);
		paintUnit2.setARGB(255, 104, 77, 0);

		// A negative Systolic counts as no reading and leads to the placeholder branches. A
		// reading also needs the KD type selected, or CBT or BBT as the current KwRef product.
		if (ProductRef.Systolic >= 0
				&& (ProductRef.select_type == PID.KD.ordinal()
						|| KwRef.getCurProduct() == KwRef.PRODUCT.CBT || KwRef
						.getCurProduct() == KwRef.PRODUCT.BBT)) {
			// Animal mode shows a humidity image chosen from ProductRef.Humidity instead of the
			// number.
			if (isAnimal) {

				  canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getHumidityDrawableRes(ProductRef.Humidity), humidityDrawableSize[0], humidityDrawableSize[1]), humidityDrawablePos[0], humidityDrawablePos[1],
				  paintIcon);

			} else {
				canvas.drawText(
						show_str,
						resutlPOS[0],
						resutlPOS[1],
						paintLCD);
			}
		} else if ((ProductRef.isReadNFCV || ProductRef.isReadISODEP)&&drawCount%4<2) {
			// while reading, the placeholder blinks
		} else {
			
			// Reached when there is no reading and no NFC read is running, or during a read on the
			// visible blink frames.
			canvas.drawText(
					empty_str,
					resutlPOS[0],
					resutlPOS[1],
					paintLCD);
		}

		// INFO is a bit set: 0x4 shows the SMS icon, 0x2 the email icon, and a set 0x80 hides the
		// date and time. Animal mode places the icons at x*1.8 and y*1.02 instead of x*2.
		if (isAnimal) {
			if ((ProductRef.INFO & 0x4) == 0x4) {
				canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(
						context,
						R.drawable.view_list_sms,
						smsIconPOS[2], smsIconPOS[3]),
						smsIconPOS[0] * 1.8f, smsIconPOS[1]*1.02f, paintIcon);
			}
			if ((ProductRef.INFO & 0x2) == 0x2) {
				canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(
						context,
						R.drawable.view_list_email,
						emailIconPOS[2], emailIconPOS[3]),
						emailIconPOS[0] * 1.8f, emailIconPOS[1]*1.02f , paintIcon);
			}
			if (isPortrait) {
				if ((ProductRef.INFO & 0x80) == 0x0) {
					if (ProductRef.resultDate != null) {
						canvas.drawText(ProductRef.resultDate,
								datePOS[0], datePOS[1], paint);
					}
					if (ProductRef.resultTime != null) {
						canvas.drawText(ProductRef.resultTime,
								timePOS[0], timePOS[1], paint);
					}
				}
			} else {
				// In landscape animal mode, a date y of 400 moves to 452 and a time y of 400 to
				// 448.
				if ((ProductRef.INFO & 0x80) == 0x0) {
					if (ProductRef.resultDate != null) {
						canvas.drawText(ProductRef.resultDate,
								datePOS[0], datePOS[1]*1.13f, paint);
					}
					if (ProductRef.resultTime != null) {
						canvas.drawText(ProductRef.resultTime,
								timePOS[0], timePOS[1]*1.12f, paint);
					}
				}
			}
		} else {
			if ((ProductRef.INFO & 0x80) == 0x0) {
				if (ProductRef.resultDate != null) {
					canvas.drawText(ProductRef.resultDate,
							datePOS[0], datePOS[1], paint);
				}
				if (ProductRef.resultTime != null) {
					canvas.drawText(ProductRef.resultTime,
							timePOS[0], timePOS[1], paint);
				}
			}

			if ((ProductRef.INFO & 0x4) == 0x4) {
				canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(
						context,
						R.drawable.view_list_sms,
						smsIconPOS[2], smsIconPOS[3]),
						smsIconPOS[0] * 2, smsIconPOS[1], paintIcon);
			}
			if ((ProductRef.INFO & 0x2) == 0x2) {
				canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(
						context,
						R.drawable.view_list_email,
						emailIconPOS[2], emailIconPOS[3]),
						emailIconPOS[0] * 2, emailIconPOS[1], paintIcon);
			}

			if (isPortrait) {
				// The unit symbol sits at 75% of the scaled unit y; it is ℃ when Scale is true and
				// ℉ otherwise, matching the formatted field.
				if (ProductRef.Scale) {
					canvas.drawText(
							"℃",
							resutlUnitPOS[0],
							resutlUnitPOS[1]*0.75f,
							paintUnit);
				} else {
					canvas.drawText(
							"℉",
							resutlUnitPOS[0],
							resutlUnitPOS[1]*0.75f,
							paintUnit);
				}
			} else {
				if (ProductRef.Scale) {
					canvas.drawText(
							"℃",
							resutlUnitPOS[0],
							resutlUnitPOS[1]*0.75f,
							paintUnit);
				} else {
					canvas.drawText(
							"℉",
							resutlUnitPOS[0],
							resutlUnitPOS[1]*0.75f,
							paintUnit);
				}
			}
		}

		// The gauge is drawn on every frame, whatever the product or reading.
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(
				context,
				R.drawable.view_measure_gauge,
				gaugeHgPOS[2], gaugeHgPOS[3]),
				gaugeHgPOS[0], gaugeHgPOS[1], paintIcon);

		// uidInDevice may hold several lines separated by "\n". Each line is cut to 300*text_Scale
		// pixels with a trailing ellipsis and drawn one font height (descent minus ascent) below
		// the last.
		if (ProductRef.uidInDevice != null) {
			float xx, yy;
			if (isAnimal&&!isPortrait) {
				xx = uidPOS[0]*1.13f;
				yy = uidPOS[1]*1.12f;
			} else {
				xx = uidPOS[0];
				yy = uidPOS[1]*0.97f;
			}
				
			
			String[] split = ProductRef.uidInDevice.split("\n");
			for (String UID : split) {
				canvas.drawText(
						(String) TextUtils.ellipsize(UID, paintUid, text_Scale*300f, TextUtils.TruncateAt.END),
						xx, yy, paintUid);
				yy += (paintUid.descent() - paintUid.ascent());
			}
		}
		// Counted after drawing, so the next frame falls in the next blink phase.
		drawCount++;
	}
}
