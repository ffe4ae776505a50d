/*
 * A wheel dialog for choosing a disinfection time. Wheel index i stands for (i + 1) × 5 minutes,
 * and OK hands that value to the listener before closing.
 */
package evvavik.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evvavik.dev.databinding.SelectdayLayoutBinding;

import evvavik.com.wheel.NumericWheelAdapter;

/** Picks a disinfection time of 5 to 60 minutes, in steps of 5, on the selectday wheel. */
public class DisinfectionTimePickerDialogFragment extends DialogFragment {

    public interface OnPickDisinfectionTimeListener {
        void onPickDisinfectionTime(int time);
    }

    private int minutes;
    private OnPickDisinfectionTimeListener listener;

    /**
     * Both values are kept only in instance fields, not in an argument Bundle.
     */
    public static DisinfectionTimePickerDialogFragment newInstance(int minutes, OnPickDisinfectionTimeListener listener) {
        DisinfectionTimePickerDialogFragment f = new DisinfectionTimePickerDialogFragment();
        f.minutes = minutes;
        f.listener = listener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SelectdayLayoutBinding b = SelectdayLayoutBinding.inflate(LayoutInflater.from(getActivity()));
        // "Disinfection" items read 5, 10, 15 ... 60 for indexes 0 to 11.
        b.date1.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 11, null, "Disinfection"));
        // Expects a multiple of 5 from 5 to 60, for example 30 → index 5. Any other value lands on
        // a different index, such as 0 → -1.
        b.date1.setCurrentItem(minutes / 5 - 1);
        b.buttonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inverse of the mapping above: index 11 gives (11 + 1) × 5 = 60.
                listener.onPickDisinfectionTime((b.date1.getCurrentItem() + 1) * 5);
                dismiss();
            }
        });
        b.buttonNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(b.getRoot()).create();
    }
}
