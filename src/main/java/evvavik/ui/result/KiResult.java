/*
 * Lays out and paints a result screen: a background, a gauge, a mode icon, the reading, its date
 * and time, optional message icons and a ℃ or ℉ unit sign. POSInit scales the base coordinate
 * tables inherited from ResultPage by the screen ratios into the working position arrays.
 * paintInit builds the shared static Paint objects, using text sizes that POSInit computed, so
 * POSInit has to run first. doDraw then reads those positions and paints, along with the reading
 * and flags held in the static fields of ProductRef, KiRef, KwRef and SharedPrefsUtil, every time
 * it is called.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;

public class KiResult extends ResultPage {

    // mode position
    // pos x, pos y, w, h
    static final int[][] SPEAKPos = {{410, 620, 60, 55},
            {630, 370, 60, 55}};

    public KiResult(ListActivity m) {
        super(m); //must

    }

    @Override
    public void POSInit(int modePage, float ratioX, float ratioY, int pageType) {
        // Box sizes use the smaller of the two ratios so that box shapes keep their proportions;
        // text_Scale grows more slowly. For example, ratioX 1.5 and ratioY 2.0 give factor 1.5 and
        // text_Scale about 1.22.
        float factor = ratioX < ratioY ? ratioX : ratioY;
        text_Scale = (float) Math.sqrt(factor);

        mainMeasurePOS[2] = (int) (mainMeasurPos[modePage][2] * factor);
        mainMeasurePOS[3] = (int) (mainMeasurPos[modePage][3] * factor);
        // x and y are the scaled centre minus half the scaled size, which turns a centre point
        // into a top-left corner. For example, centre x 100, width 40, factor 1.5 and ratioX 2.0
        // give a width of 60 and x = 200 - 30 = 170.
        mainMeasurePOS[0] = (int) (mainMeasurPos[modePage][0] * ratioX)
                - mainMeasurePOS[2] / 2;
        mainMeasurePOS[1] = (int) (mainMeasurPos[modePage][1] * ratioY)
                - mainMeasurePOS[3] / 2;

        //result
        if (modePage == 0) {
            resutlPOS[0] = (int) (resutlPos[modePage][0] * ratioX * 0.8f);
            resutlPOS[1] = (int) (resutlPos[modePage][1] * ratioY * 0.85f);
        }else {
            resutlPOS[0] = (int) (resutlPos[modePage][0] * ratioX * 0.9f);
            resutlPOS[1] = (int) (resutlPos[modePage][1] * ratioY * 0.7f);
        }
        if (modePage == 0) {
            resutlPOS2[0] = (int) (resutlPos[modePage][0] * ratioX * 0.8f);
            resutlPOS2[1] = (int) (resutlPos[modePage][1] * ratioY * 0.85f);
        }else {
            // Unlike resutlPOS, the x position in non-zero layouts is not shrunk, so the second
            // reading position sits to the right of the first.
            resutlPOS2[0] = (int) (resutlPos[modePage][0] * ratioX);
            resutlPOS2[1] = (int) (resutlPos[modePage][1] * ratioY * 0.7f);
        }
        resutlUnitPOS[0] = (int) (resutlUnitPos[modePage][0] * ratioX);
        resutlUnitPOS[1] = (int) (resutlUnitPos[modePage][1] * ratioY);
        // The reading size follows only ratioX: at ratioX 1.0 it is 175, so paintLCD draws at 140
        // and paintLCD2 at 87.5.
        resutlTextSize = (int) (250.0f * ratioX * 0.7f);
        resutlSmTextSize = (int) (30.0f * ratioX);

        typeIconPOS[0] = (int) (typeIconPos[modePage][0] * ratioX);
        typeIconPOS[1] = (int) (typeIconPos[modePage][1] * ratioY);
        typeIconPOS[2] = (int) (typeIconPos[modePage][2] * ratioX);
        typeIconPOS[3] = (int) (typeIconPos[modePage][3] * ratioY);

        // This needs typeIconPOS[2], which is set just above, so these two steps must stay in this
        // order; x is moved right by half the scaled icon width.
        resutlSmPOS[0] = (int) (resutlSmPos[modePage][0] * ratioX)
                + typeIconPOS[2] / 2;
        resutlSmPOS[1] = (int) (resutlSmPos[modePage][1] * ratioY);

        resultBg1[0] = (int) (resultBg1_default[modePage][0] * ratioX);
        resultBg1[1] = (int) (resultBg1_default[modePage][1] * ratioY);
        resultBg2[0] = (int) (resultBg2_default[modePage][0] * ratioX);
        resultBg2[1] = (int) (resultBg2_default[modePage][1] * ratioY);
        line[0] = (int) (line_default[modePage][0] * ratioX);
        line[1] = (int) (line_default[modePage][1] * ratioY);

        timePOS[0] = (int) (timePos[modePage][0] * ratioX);
        timePOS[1] = (int) (timePos[modePage][1] * ratioY);

        datePOS[0] = (int) (datePos[modePage][0] * ratioX);
        datePOS[1] = (int) (datePos[modePage][1] * ratioY);

        // Each of these arrays holds x, y, width and height. The pass with i = 0 scales the
        // position and the pass with i = 1 scales the size, both per axis, so icons can stretch
        // when ratioX and ratioY differ.
        for (int i = 0; i < 2; i++) {
            heartPOS[i * 2] = (int) (heartPos[modePage][i * 2] * ratioX);
            heartPOS[i * 2 + 1] = (int) (heartPos[modePage][i * 2 + 1] * ratioY);

            emailIconPOS[i * 2] = (int) (emailIconPos[modePage][i * 2] * ratioX);
            emailIconPOS[i * 2 + 1] = (int) (emailIconPos[modePage][i * 2 + 1] * ratioY);

            smsIconPOS[i * 2] = (int) (smsIconPos[modePage][i * 2] * ratioX);
            smsIconPOS[i * 2 + 1] = (int) (smsIconPos[modePage][i * 2 + 1] * ratioY);

            gaugeHgPOS[i * 2] = (int) (gaugeHgPos[modePage][i * 2] * ratioX);
            gaugeHgPOS[i * 2 + 1] = (int) (gaugeHgPos[modePage][i * 2 + 1] * ratioY);
        }
    }

    /**
     * These Paints are static, so every KiResult instance shares them, and a paintInit call on any
     * instance restyles the pages drawn by the others.
     */
    static private Paint paintLCD = new Paint();
    static private Paint paintLCD2 = new Paint();

    static private Paint paintSmallLCD = new Paint();
    static private Paint paintIcon = new Paint();
    static private Paint paintDatatime = new Paint();
    static private Paint paintBG1 = new Paint();
    static private Paint paintBG2 = new Paint();
    static private Paint paintBG3 = new Paint();
    static private Paint paint = new Paint();
    static private Paint paintUnit = new Paint();
    static private Paint paintUnit2 = new Paint();

    @Override
    public void paintInit(Typeface typeface) {
        //paintLCD
        paintLCD = new Paint();
        // Text drawn with right alignment puts its right edge at the given x, so the number's last
        // digit stays in place however many digits it has.
        paintLCD.setColor(Color.argb(0xff, 0x68, 0x4d, 0x00));
        paintLCD.setAntiAlias(true);
        paintLCD.setTypeface(typeface);
        paintLCD.setTextAlign(Paint.Align.RIGHT);
        paintLCD.setTextSize(resutlTextSize * 0.8f);

        paintLCD2.setColor(Color.argb(0xff, 0x4D, 0x4D, 0x4D));
        paintLCD2.setAntiAlias(true);
        paintLCD2.setTypeface(typeface);
        paintLCD2.setTextAlign(Paint.Align.RIGHT);
        paintLCD2.setTextSize(resutlTextSize * 0.5f);
        //paintSmallLCD
        paintSmallLCD = new Paint();
        paintSmallLCD.setColor(Color.argb(0xff, 0x68, 0x4d, 0x00));
        paintSmallLCD.setAntiAlias(true);
        paintSmallLCD.setTypeface(typeface);
        paintSmallLCD.setTextAlign(Paint.Align.CENTER);
        paintSmallLCD.setTextSize(resutlSmTextSize);
        //paintIcon
        paintIcon = new Paint();
        //paintDatatime
        paintDatatime = new Paint();
        paintDatatime.setTextAlign(Paint.Align.RIGHT);
        paintDatatime.setTextSize(resutlSmTextSize);
        paintDatatime.setAntiAlias(true);

        //paintBG1
        paintBG1.setColor(Color.argb(255, 202, 227, 185));
        paintBG1.setAntiAlias(true);
        //paintBG2
        paintBG2.setColor(Color.argb(255, 239, 247, 231));
        paintBG2.setAntiAlias(true);
        //paintBG3
        paintBG3.setColor(Color.argb(255, 176, 216, 153));
        paintBG3.setAntiAlias(true);

        paint.setColor(Color.BLACK);
        paint.setTextSize(text_Scale * 23);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // The unit sign is slightly transparent, with alpha 205.
        paintUnit.setColor(Color.argb(205, 0x68, 0x4d, 0x00));
        paintUnit.setTextSize(text_Scale * 50);
        paintUnit.setAntiAlias(true);
        paintUnit.setTextAlign(Paint.Align.RIGHT);

        paintUnit2.setColor(Color.argb(255, 0x4D, 0x4D, 0x4D));
        paintUnit2.setTextSize(text_Scale * 35);
        paintUnit2.setAntiAlias(true);
        paintUnit2.setTextAlign(Paint.Align.RIGHT);

    }

    @Override
    public void doDraw(Canvas canvas, boolean isPortrait) {
        // Portrait adds a second strip under the background, from resultBg2[1] down by
        // line[1].
        if (isPortrait)
        {
            // background
            canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
            canvas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1] + line[1], paintBG2);
        } else {
            canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
        }
        // Each draw scales the bitmap to the size held in gaugeHgPOS[2] and [3], then places it at
        // x and y from [0] and [1].
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_measure_gauge, gaugeHgPOS[2], gaugeHgPOS[3]),
                gaugeHgPOS[0], gaugeHgPOS[1], paintIcon);

        //type icon

        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KiRef.itemResid[KiRef.SelectMode], heartPOS[2], heartPOS[3]),
                heartPOS[0], heartPOS[1], paintIcon);

        //result
        System.out.println("read data----------- " + KiRef.MODE.values()[KiRef.SelectMode]);
        // The MODE constant is looked up by ordinal from SelectMode. FOREHEAD applies range
        // checks; EAR falls through to OBJECT; any other mode draws no reading.
        switch (KiRef.MODE.values()[KiRef.SelectMode]) {
            case FOREHEAD:


                // A number is shown only when the stored value is positive and KI is either the
                // selected type or the current product; otherwise "--.-" is drawn.
                if (ProductRef.Systolic > 0 && (ProductRef.select_type == PID.KI.ordinal() || KwRef.getCurProduct() == KwRef.PRODUCT.KI)) {

                    String sign = " ";
                    // This first branch covers readings outside 322 to 433 on the RESULT screen
                    // when the flag is off. When Scale is true, a value such as 310 becomes " L/ "
                    // and 450 becomes " H/ ". When Scale is false, the check moves to Diastolic
                    // against 899 and 1099 instead.
                    if (!SharedPrefsUtil.isShowDataFromKi8271
                            && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()
                            && (ProductRef.Systolic < 322 || ProductRef.Systolic > 433)) {
                        if (ProductRef.Scale) {
                            if (ProductRef.Systolic < 322 ) {
                                sign = " L/ ";
                            } else if (ProductRef.Systolic > 433) {
                                sign = " H/ ";
                            } else {
                                // Dividing by 10.0 turns the stored tenths into one decimal place,
                                // so 365 prints as "36.5".
                                sign = String.format("%3.1f", ProductRef.Systolic / 10.0);
                            }
                        } else {
                            if (ProductRef.Diastolic < 899 ) {
                                sign = " L/ ";
                            } else if (ProductRef.Diastolic > 1099) {
                                sign = " H/ ";
                            } else {
                                // For example, 986 prints as "98.6".
                                sign = String.format("%4.1f", ProductRef.Diastolic / 10.0);
                            }
                        }
                    } else if ((!SharedPrefsUtil.isShowDataFromKi8271
                            && ProductRef.screen_type != SCREEN_TYPE.HISTORY_TO_RESULT.ordinal())
                            || (ProductRef.Systolic >= 220 && ProductRef.Systolic <= 433)) {
                        if (ProductRef.Scale) {
                            sign = String.format("%3.1f", ProductRef.Systolic / 10.0);
                        } else {
                            sign = String.format("%4.1f", ProductRef.Diastolic / 10.0);
                        }
                    } else {
                        // The remaining cases use wider lower bounds: 220 when Scale is true and
                        // 716 when it is false. For example, a Diastolic of 700 shows " L/ ".
                        if (ProductRef.Scale) {
                            if (ProductRef.Systolic < 220) {
                                sign = " L/ ";
                            } else if (ProductRef.Systolic > 433) {
                                sign = " H/ ";
                            } else {
                                sign = String.format("%3.1f", ProductRef.Systolic / 10.0);
                            }
                        } else {
                            if (ProductRef.Diastolic < 716 ) {
                                sign = " L/ ";
                            } else if (ProductRef.Diastolic > 1099) {
                                sign = " H/ ";
                            } else {
                                sign = String.format("%4.1f", ProductRef.Diastolic / 10.0);
                            }
                        }
                    }
                    // Whatever was chosen is drawn at the scaled result position; if no branch
                    // changed sign, it stays a single space.
                    canvas.drawText(sign, resutlPOS[0], resutlPOS[1], paintLCD);
                } else {

                    if (ProductRef.Scale) {
                        canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                    } else {
                        canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                    }
                }
                break;
            case EAR:

            case OBJECT:

                // ndefName must not be null here, because a switch on a null String throws
                // NullPointerException. The listed names and the default both format the value
                // directly, with no L or H marking.
                switch (ProductRef.ndefName) {
                    case "KI-8280":
                    case "KI-8130":
                    case "KI-8190":
                    case "KI-8192":
                    case "KI-8270":
                    case "KI-8271":

                    if (ProductRef.Systolic > 0 && (ProductRef.select_type == PID.KI.ordinal() || KwRef.getCurProduct() == KwRef.PRODUCT.KI)) {

                        if (ProductRef.Scale) {
                            canvas.drawText(String.format("%3.1f", ProductRef.Systolic / 10.0), resutlPOS[0], resutlPOS[1], paintLCD);
                        } else {
                            canvas.drawText(String.format("%4.1f", ProductRef.Diastolic / 10.0), resutlPOS[0], resutlPOS[1], paintLCD);
                        }
                    } else {

                        if (ProductRef.Scale) {
                            canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                        } else {
                            canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                        }
                    }

                    break;
                    default:
                        if (ProductRef.Systolic > 0 && (ProductRef.select_type == PID.KI.ordinal() || KwRef.getCurProduct() == KwRef.PRODUCT.KI)) {

                            if (ProductRef.Scale) {
                                canvas.drawText(String.format("%3.1f", ProductRef.Systolic / 10.0), resutlPOS[0], resutlPOS[1], paintLCD);
                            } else {
                                canvas.drawText(String.format("%4.1f", ProductRef.Diastolic / 10.0), resutlPOS[0], resutlPOS[1], paintLCD);
                            }
                        } else {

                            if (ProductRef.Scale) {
                                canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                            } else {
                                canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
                            }
                        }
                        break;
                }


                break;


            default:
                break;
        }

        // Date and time are drawn only when both are set, centred by paint and sized by
        // text_Scale.
        if (ProductRef.resultDate != null && ProductRef.resultTime != null) {
            canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], paint);
            canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1], paint);
        }

        // Each bit of INFO shows one icon: the value 4 shows the SMS icon and 2 shows the email
        // icon, so an INFO of 6 shows both. The x position is doubled from the scaled value.
        if ((ProductRef.INFO & 4) == 4) {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_sms, smsIconPOS[2], smsIconPOS[3]),
                    smsIconPOS[0] * 2, smsIconPOS[1], paintIcon);
        }
        if ((ProductRef.INFO & 2) == 2) {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_email, emailIconPOS[2], emailIconPOS[3]),
                    emailIconPOS[0] * 2, emailIconPOS[1], paintIcon);
        }


        // Scale true draws ℃ and false draws ℉, placed at 0.75 of the scaled unit y. Both
        // orientations currently draw it the same way.
        if (isPortrait) {
            if (ProductRef.Scale) {
                canvas.drawText("℃", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);
            } else {
                canvas.drawText("℉", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);
            }
        } else {
            if (ProductRef.Scale) {
                canvas.drawText("℃", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);
            } else {
                canvas.drawText("℉", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);
            }
        }

    }

}
