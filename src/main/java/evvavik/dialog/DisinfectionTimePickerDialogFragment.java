package evvavik.dialog;

import android.app.DialogFragment;

/** Picks a disinfection time in minutes; shows no picker yet, so nothing is ever picked. */
public class DisinfectionTimePickerDialogFragment extends DialogFragment {

    public interface OnPickDisinfectionTimeListener {
        void onPickDisinfectionTime(int time);
    }

    private int minutes;
    private OnPickDisinfectionTimeListener listener;

    public static DisinfectionTimePickerDialogFragment newInstance(int minutes, OnPickDisinfectionTimeListener listener) {
        DisinfectionTimePickerDialogFragment f = new DisinfectionTimePickerDialogFragment();
        f.minutes = minutes;
        f.listener = listener;
        return f;
    }
}
