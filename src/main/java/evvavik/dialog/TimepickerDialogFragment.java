package evvavik.dialog;

import android.app.DialogFragment;

import java.util.Calendar;

/** Picks a time between min and max; shows no picker yet, so nothing is ever picked. */
public class TimepickerDialogFragment extends DialogFragment {

    public interface OnPickTimeListener {
        void onPickTime(Calendar time);
    }

    private Calendar choose, min, max;
    private OnPickTimeListener listener;

    public static TimepickerDialogFragment newInstance(Calendar choose, Calendar min, Calendar max, OnPickTimeListener listener) {
        TimepickerDialogFragment f = new TimepickerDialogFragment();
        f.choose = choose;
        f.min = min;
        f.max = max;
        f.listener = listener;
        return f;
    }
}
