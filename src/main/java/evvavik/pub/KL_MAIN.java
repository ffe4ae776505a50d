package evvavik.pub;

import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.LOCK_CMDSET;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The key lock's (KL) page (SET_ACPC with KL selected, after its key was read): the command the
 * next tap of the key sends (ProductRef.cmd2Lock), OPEN or CLOSE, and the key reset ("lock_reset").
 */
public class KL_MAIN {

    public static View setView(EvvaVikActivity activity, int width, int height, int[] pos) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, pos[0], pos[1]));
        final TextView state = new TextView(activity);
        state.setTextSize(ProductRef.litTitleSize);
        state.setText(activity.getString(R.string.kl_command, LOCK_CMDSET.values()[ProductRef.cmd2Lock]));
        page.addView(state);
        for (final LOCK_CMDSET cmd : new LOCK_CMDSET[]{LOCK_CMDSET.OPEN, LOCK_CMDSET.CLOSE}) {
            Button b = new Button(activity);
            b.setText(cmd.toString());
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // a new command: the key takes it on its next tap (pre_cmd2Lock 0)
                    ProductRef.cmd2Lock = cmd.ordinal();
                    ProductRef.pre_cmd2Lock = 0;
                    state.setText(v.getContext().getString(R.string.kl_command, cmd));
                }
            });
            page.addView(b);
        }
        CheckBox reset = new CheckBox(activity);
        reset.setText(R.string.kl_reset);
        reset.setChecked(SharedPrefsUtil.getValue(activity, "lock_reset", false));
        reset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                SharedPrefsUtil.putValue(b.getContext(), "lock_reset", checked);
            }
        });
        page.addView(reset);
        return page;
    }
}
