/*
 * Builds the privacy page as a vertical layout: a scrolling statement above an agree box, placed
 * under the title row. Every build resets ProductRef.RegAgree, and the box's listener then keeps
 * it equal to the box's state.
 */
package evvavik.pub;

import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

/**
 * Privacy statement page body: the statement and an "I agree" box below the title row. The box
 * sets ProductRef.RegAgree, which enables the page's OK (on to the registration form).
 */
public class Privacy {

    public static View setView(EvvaVikActivity activity, int width, int height, int[] pos, int lebelH) {
        // The new box starts unchecked, so clearing RegAgree here stops an agreement from an
        // earlier visit from leaving OK enabled.
        ProductRef.RegAgree = false;
        TextView text = new TextView(activity);
        text.setText(R.string.PRIVACY_TEXT);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(text);
        CheckBox agree = new CheckBox(activity);
        agree.setId(R.id.checkBox);
        agree.setText(R.string.PRIVACY_AGREE);
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                ProductRef.RegAgree = isChecked;
            }
        });
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the statement all the height the box does not need, so the
        // box stays visible at the bottom.
        page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(agree);
        // The page starts lebelH below pos and is that much shorter; height 800 with lebelH 100
        // gives a 700-high page at pos[1]+100, leaving the title row clear.
        page.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - lebelH, pos[0], pos[1] + lebelH));
        return page;
    }
}
