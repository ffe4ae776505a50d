/*
 * Decodes a device status reply into five temperatures: real, high, low, history high and history
 * low. Each comes from a big-endian byte pair in hundredths of a degree Celsius and is converted
 * to thousandths of a degree Fahrenheit. The reply counts as valid only when all five converted
 * values fall within 49 to 123 °F.
 */
package evvavik.data.fromat;

import android.util.Log;

import evvavik.com.nfc.Helper;

public class Kd1290Format {
    private static final String TAG = Kd1290Format.class.getSimpleName();

    private int mLowTemp;
    private int mHighTemp;
    private int mRealTemp;
    private boolean isVailed = false;
    private int mHistoryLowTemp;
    private int mHistoryHighTemp;



    public Kd1290Format(byte[] status) {

        Log.i(TAG, Helper.getHexStr(status));
        // The first byte must be zero and the reply at least 13 bytes long, although only bytes 1
        // to 10 are decoded.
        if(status == null || status[0] != 0 || status.length < 13)  {
            setVailed(false);
            return;
        }

        int[] tmp = new int[status.length];
        for(int i = 0; i < status.length; i++){
            // Masking turns signed bytes into 0–255 so the pairs combine correctly.
            tmp[i] = status[i] & 0xff;
        }

        // Multiplying before dividing keeps precision. Bytes 0x0E 0x74 give 3700, then 6660 + 3200
        // = 9860, then 98600, which is 98.6 °F.
        mRealTemp = ((tmp[1] << 8) + tmp[2]) * 9/5 + 32*100;
        mRealTemp = mRealTemp * 10;
        mHighTemp = ((tmp[3] << 8) + tmp[4]) * 9/5 + 32*100;
        mHighTemp = mHighTemp * 10;
        mLowTemp = ((tmp[5] << 8) + tmp[6]) * 9/5 + 32*100;
        mLowTemp = mLowTemp  * 10;
        mHistoryHighTemp = ((tmp[7] << 8) + tmp[8]) * 9/5 + 32*100;
        mHistoryHighTemp = mHistoryHighTemp * 10;
        mHistoryLowTemp = ((tmp[9] << 8) + tmp[10]) * 9/5 + 32*100;
        mHistoryLowTemp = mHistoryLowTemp * 10;
        // If any value is out of range, the flag stays false but the decoded fields are still set.
        if(mRealTemp >= 49000 && mRealTemp <= 123000 && mHighTemp >= 49000 && mHighTemp <= 123000 && mHistoryHighTemp >= 49000 && mHistoryHighTemp <= 123000
                && mLowTemp >= 49000 && mLowTemp <= 123000 && mHistoryLowTemp >= 49000 && mHistoryLowTemp <= 123000) {
            setVailed(true);        //temperature = 49 ~ 123 °F
        }
    }

    public boolean isVailed() {
        return isVailed;
    }

    public void setVailed(boolean vailed) {
        isVailed = vailed;
    }

    public int getLowTemp() {
        return mLowTemp;
    }

    public void setLowTemp(int lowTemp) {
        mLowTemp = lowTemp;
    }

    public int getHighTemp() {
        return mHighTemp;
    }

    public void setHighTemp(int highTemp) {
        mHighTemp = highTemp;
    }

    public int getRealTemp() {
        return mRealTemp;
    }

    public void setRealTemp(int realTemp) {
        mRealTemp = realTemp;
    }

    public int getHistoryLowTemp() {
        return mHistoryLowTemp;
    }

    public void setHistoryLowTemp(int historyLowTemp) {
        mHistoryLowTemp = historyLowTemp;
    }

    public int getHistoryHighTemp() {
        return mHistoryHighTemp;
    }

    public void setHistoryHighTemp(int historyHighTemp) {
        mHistoryHighTemp = historyHighTemp;
    }
}
