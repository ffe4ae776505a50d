/*
 * Draws a stored scale record. POSInit fills the positions through the base class's
 * scalePositions, and paintInit sizes the paints from those results. doDraw then lays out the box,
 * the icon, the weight, seven body values and the record's date and time. POSInit must run before
 * paintInit, since the text sizes stay zero until scalePositions sets them.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.pub.DataBank;

/**
 * A stored scale (KB) record on HISTORY_TO_RESULT: the weight large in the unit shown, the other
 * body values below it, then the date and time. The live KB result is drawn by KbMeasure.
 */
public class KsResult extends ResultPage {

    /** The record shown; the history page that opens it sets it. */
    public static DataBank record;

    private final Paint paintLCD = new Paint(Paint.ANTI_ALIAS_FLAG), paintSmall = new Paint(Paint.ANTI_ALIAS_FLAG),
            paintBG = new Paint();

    public KsResult(ListActivity context) {
        super(context);
    }

    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int listLength) {
        scalePositions(orientation, scaleX, scaleY);
    }

    @Override
    public void paintInit(Typeface font) {
        paintLCD.setTypeface(font);
        paintLCD.setColor(Color.argb(0xff, 0x68, 0x4d, 0x00));
        paintLCD.setTextAlign(Paint.Align.RIGHT);
        // Half the large result size: at scale 1 resutlTextSize is 175, so the weight is drawn at
        // 87.5.
        paintLCD.setTextSize(resutlTextSize * 0.5f);
        paintSmall.setColor(Color.BLACK);
        paintSmall.setTextSize(resutlSmTextSize);
        paintBG.setColor(Color.argb(0xff, 0xc0, 0xe0, 0xb8));
    }

    @Override
    public void doDraw(Canvas canvas, boolean isPortrait) {
        canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG);
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.main_kb, typeIconPOS[2], typeIconPOS[3]),
                typeIconPOS[0], typeIconPOS[1], null);
        String unit = ProductRef.WeiUnit[ProductRef.iWeiUnitShow];
        // Without a record only a placeholder weight is drawn, and the early return keeps every
        // record read below from running.
        if (record == null) {
            canvas.drawText("--.-", resultBg2[0] - resutlSmTextSize, mainMeasurePOS[1] + resutlTextSize * 0.5f, paintLCD);
            return;
        }
        // The weight is converted to the unit shown and divided by 10 for one decimal. The value
        // and its unit share a right edge two small text sizes inside the box.
        canvas.drawText(String.format("%.1f", ProductRef.getWeight(record.getWeight()) / 10),
                resultBg2[0] - resutlSmTextSize * 2, mainMeasurePOS[1] + resutlTextSize * 0.5f, paintLCD);
        canvas.drawText(unit, resultBg2[0] - resutlSmTextSize * 2, mainMeasurePOS[1] + resutlTextSize * 0.5f + resutlSmTextSize, paintSmall);
        // The other three pairs of the history (BMI, fat / visceral fat, bone / water, muscle / BMR).
        String[] names = context.getResources().getStringArray(R.array.kb_values);
        double[] values = {record.getBmi(), record.getFat(), record.getVisfat(), record.getBone(),
                record.getWater(), record.getMuscle(), record.getBmr()};
        String[] units = {"", " %", "", " " + unit, " %", " %", " kcal"};
        float y = mainMeasurePOS[1] + resutlTextSize * 0.5f + resutlSmTextSize * 2.5f;
        for (int i = 0; i < values.length; i++, y += resutlSmTextSize * 1.2f) {
            // Index 3 (bone) is a weight, so it gets the same unit conversion as the main reading
            // and takes the weight unit from units.
            double v = i == 3 ? ProductRef.getWeight(values[i]) : values[i];
            // A zero prints as "***" with no unit. Other values are tenths, so 225 gives "22.5",
            // except BMR at index 6, which drops the decimal: 15230 gives "1523".
            String text = v == 0 ? "***" : i == 6 ? String.valueOf((int) (v / 10)) : String.format("%.1f", v / 10);
            // names is read one entry ahead, so its first entry is never used on these rows.
            canvas.drawText(names[i + 1] + ": " + text + (v == 0 ? "" : units[i]), resultBg1[0] + resutlSmTextSize, y, paintSmall);
        }
        canvas.drawText(record.getDate(), datePOS[0], datePOS[1], paintSmall);
        canvas.drawText(record.getTime(), timePOS[0], timePOS[1], paintSmall);
    }
}
