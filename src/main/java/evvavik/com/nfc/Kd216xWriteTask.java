/*
 * Builds the device settings block from the current time, stored preferences and ProductRef
 * values. It wraps the block in one APDU, sends it once over IsoDep and checks the status word.
 * Filling InitFormat through its static setters and taking getData must all happen in the
 * background step before the connection. onPostExecute only reports the boolean result in a toast.
 */
package evvavik.com.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Messenger;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;

import evvavik.PID;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.InitFormat;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Writes the clock and the settings to a KD-216x over ISO 14443 (INIT_SETTING screen): the 24
 * InitFormat bytes, command 0x88 included, go to the settings address 0x54 of the device memory
 * in one UPDATE BINARY.
 */
public class Kd216xWriteTask extends AsyncTask<Void, Void, Boolean> {
    private final EvvaVikActivity context;
    private final Tag tag;

    public Kd216xWriteTask(EvvaVikActivity context, Messenger mService, Tag tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) return false;
        // the settings of the KD branch of ST_15693.setInitData2Device
        InitFormat.setDate(new Date());
        InitFormat.setDevice(PID.KD);
        // The preference also updates ProductRef.ALARM_ON_OFF_KD, so other code sees the status
        // just sent.
        ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(context, "alarm_status_kd", 0);
        InitFormat.setStatus(ProductRef.ALARM_ON_OFF_KD);
        // The key depends on KdRef.SelectMode. With the default 995 the value sent is (995 - 320)
        // * 10 = 6750.
        InitFormat.setFeverAlarm((SharedPrefsUtil.getValue(context, "faver_alarm_f" + KdRef.SelectMode, 995) - 320) * 10);
        InitFormat.setTempUnit(ProductRef.Scale);
        // The alarm is enabled only when bit 3 (value 8) of the status is set: 9 enables it, 7
        // does not.
        InitFormat.setAlarm(ProductRef.ALARM_HR, ProductRef.ALARM_MIN, (ProductRef.ALARM_ON_OFF_KD & 8) == 8);
        InitFormat.setCmd((byte) 0x88);
        byte[] data = InitFormat.getData();
        // APDU header: CLA 0 and P1 0 are left zero by array initialisation, INS 0xD6 is UPDATE
        // BINARY, P2 0x54 is the offset and Lc is the data length. For 24 bytes the APDU is 29
        // bytes with Lc 0x18; Lc holds one byte, so data must stay under 256 bytes.
        byte[] apdu = new byte[5 + data.length];
        apdu[1] = (byte) 0xD6;
        apdu[3] = 0x54;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        try {
            isoDep.connect();
            byte[] sw = isoDep.transceive(apdu);
            // Success needs the reply to end in status word 90 00; any other ending, or a reply
            // under two bytes, counts as failure.
            return sw.length >= 2 && sw[sw.length - 2] == (byte) 0x90 && sw[sw.length - 1] == 0;
        } catch (IOException e) {
            return false;
        } finally {
            // The connection is closed on every path; a failure while closing is ignored, so it
            // cannot change the result.
            try {
                isoDep.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Toast.makeText(context, done ? "Successfully !!" : " Retry again !!", Toast.LENGTH_SHORT).show();
    }
}
