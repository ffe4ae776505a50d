package evvavik.com.frame;

import java.util.Locale;

/**
 * One row of a settings list: an icon and, as the row needs, a time {hour, minute} or a date
 * {year, month 1-12, day}. The rows' on/off state lives in ProductRef.isSelected, and their
 * text is drawn by the list adapter.
 */
public class AlarmDataBase {
    private final int resId;
    private int[] time;

    public AlarmDataBase(int resId) {
        this.resId = resId;
    }

    public AlarmDataBase(int resId, boolean on) {
        this.resId = resId;
    }

    public AlarmDataBase(int resId, int[] time) {
        this.resId = resId;
        this.time = time;
    }

    public AlarmDataBase(int resId, int[] time, boolean on) {
        this.resId = resId;
        this.time = time;
    }

    /** A user row. */
    public AlarmDataBase(int resId, int userId, String text) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    /** "HH:mm", or "hh:mm AM/PM" when is24Hour is false. */
    public String alarmString(boolean is24Hour) {
        int h = time[0], m = time[1];
        if (is24Hour)
            return String.format(Locale.US, "%02d:%02d", h, m);
        return String.format(Locale.US, "%02d:%02d %s", (h + 11) % 12 + 1, m, h < 12 ? "AM" : "PM");
    }

    /** "yyyy-MM-dd". */
    public String dateString() {
        return String.format(Locale.US, "%04d-%02d-%02d", time[0], time[1], time[2]);
    }
}
