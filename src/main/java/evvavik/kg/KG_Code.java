/*
 * Builds the strip-code setting page: a vertical column with a title, the stored code in large
 * type, and a row of − and + buttons. Both buttons share one listener. It reads the code from the
 * prefs through KgRef, steps it, stores it back and rewrites the value text, so the shown number
 * follows the stored one.
 */
package evvavik.kg;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * Glucose strip-code setting page body (SET_CODE): the stored code, large, with buttons that step
 * it down and up (1 to 99, wrapping) and store each change.
 */
public class KG_Code {

    /** A view filling the list area (width x height at pos {x, y}). */
    public static View setView(final EvvaVikActivity activity, int width, int height, int[] pos, Typeface font) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, pos[0], pos[1]));
        TextView title = new TextView(activity);
        title.setText(R.string.kg_code);
        title.setTextSize(24);
        final TextView value = new TextView(activity);
        value.setId(R.id.kg_code_value);
        value.setTypeface(font);
        value.setTextSize(72);
        value.setText(String.valueOf(KgRef.getCode(activity)));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        View.OnClickListener step = new View.OnClickListener() {
            public void onClick(View v) {
                // Adding 97 and then taking modulo 99 plus 1 steps down with wrap-around: 5 gives
                // 4, and 1 gives 99. Adding 0 steps up: 5 gives 6, and 99 gives 1.
                int code = (KgRef.getCode(activity) + (v.getId() == R.id.kg_code_up ? 0 : 97)) % 99 + 1;
                KgRef.setCode(activity, code);
                value.setText(String.valueOf(code));
            }
        };
        // The buttons are added in this order, so − sits left of +.
        for (int id : new int[]{R.id.kg_code_down, R.id.kg_code_up}) {
            Button b = new Button(activity);
            b.setId(id);
            b.setText(id == R.id.kg_code_up ? "+" : "-");
            b.setOnClickListener(step);
            buttons.addView(b);
        }
        page.addView(title);
        page.addView(value);
        page.addView(buttons);
        return page;
    }
}
