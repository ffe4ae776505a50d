/*
 * A 24-hour time picker for a single day. When OK is pressed, it keeps the date from choose and
 * replaces only the hour and minute. The result is then limited to the range min..max and passed
 * to the listener.
 */
package evvavik.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

/** Picks a time of day on choose's date; a time outside min..max is moved to the nearer end. */
public class TimepickerDialogFragment extends DialogFragment {

    public interface OnPickTimeListener {
        void onPickTime(Calendar time);
    }

    /**
     * choose supplies the date and the starting time. min and max are the bounds, compared as full
     * instants.
     */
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(true);
        picker.setHour(choose.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(choose.get(Calendar.MINUTE));
        // Cancel has no listener, so no callback is made.
        return new AlertDialog.Builder(getActivity()).setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Works on a clone so choose is left unchanged. Seconds and milliseconds
                        // come from choose.
                        Calendar time = (Calendar) choose.clone();
                        time.set(Calendar.HOUR_OF_DAY, picker.getHour());
                        time.set(Calendar.MINUTE, picker.getMinute());
                        // The bound object itself is passed on, not a copy. For example, with min
                        // 09:30 a pick of 07:15 delivers min.
                        if (time.before(min))
                            time = min;
                        else if (time.after(max))
                            time = max;
                        listener.onPickTime(time);
                    }
                }).create();
    }
}
