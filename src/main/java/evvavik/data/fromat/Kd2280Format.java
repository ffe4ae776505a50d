package evvavik.data.fromat;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evvavik.com.nfc.Helper;

/**
 * Holds one temperature taken from the first two bytes of a buffer, kept in Celsius degrees.
 */
public class Kd2280Format {
    private static final String TAG = Kd2280Format.class.getSimpleName();

    private static final DateFormat FMT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private boolean valid;
    /**
     * Stays the time the object was built until setDate replaces it.
     */
    private Date date = new Date();
    /** The real data(based on Celsius) divide by 100 */
    private double temperature;
    /**
     * The data must hold at least two bytes; the first two bytes are taken
     * as the little-endian temperature value
     */
    public Kd2280Format(final byte[] buf) {
        Log.v(TAG, "Data " + Helper.getHexStr(buf));
        if (buf == null || buf.length < 2) {
            setValid(false);
            return;
        }
        setValid(true);
        int front = buf[1];
        int rear = buf[0];
        // For example, bytes 0x3A, 0x0E give 0x0E3A = 3642, kept as 36.42.
        this.temperature = ((front & 0xFF) << 8) + (rear & 0xFF);
        this.temperature = this.temperature / 100;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date date) {
        Log.i(TAG, "Set Date " + FMT.format(date));
        this.date = date;
    }

    /** The temperature unit will be base on Celsius */
    public double getTemperature() {
        return temperature;
    }

    /** The temperature unit will be base on Fahrenheit */
    public double getTemperatureOfF() {
        // For example, 36.42 °C gives 97.556 °F.
        return (temperature * 9 / 5) + 32;
    }

    /** Set the temperature as Celsius */
    public void setTemperature(final double temperature) {
        this.temperature = temperature;
    }
}
