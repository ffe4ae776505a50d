package evvavik.kg;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * Glucose before/after-meal (AC/PC) setting page body (SET_ACPC): the two marks, the stored one
 * checked; a choice is stored in ProductRef.ACPC and the prefs.
 */
public class KG_ACPC {

    /** A view filling the list area (width x height at pos {x, y}). */
    public static View setView(final EvvaVikActivity activity, int width, int height, int[] pos) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, pos[0], pos[1]));
        TextView title = new TextView(activity);
        title.setText(R.string.kg_meal);
        title.setTextSize(24);
        RadioGroup marks = new RadioGroup(activity);
        int[] ids = {R.id.kg_ac, R.id.kg_pc}, texts = {R.string.kg_before_meal, R.string.kg_after_meal};
        for (int i = 0; i < ids.length; i++) {
            RadioButton b = new RadioButton(activity);
            b.setId(ids[i]);
            b.setText(texts[i]);
            b.setTextSize(24);
            marks.addView(b);
        }
        marks.check(ids[KgRef.loadACPC(activity)]);
        marks.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                KgRef.setACPC(activity, checkedId == R.id.kg_pc ? 1 : 0);
            }
        });
        page.addView(title);
        page.addView(marks);
        return page;
    }
}
