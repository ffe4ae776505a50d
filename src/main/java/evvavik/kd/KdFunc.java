package evvavik.kd;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KdFormat;
import evvavik.misc.SaveResult;
import evvavik.pub.AudioFrame;

/**
 * Thermometer (KD) audio-jack handling: a reading is stored and shown on RESULT (Systolic in °C,
 * Diastolic in °F, hundredths in basal mode and tenths otherwise, as SaveResult stores them);
 * stored records are saved. The DTT clock is set by the activity's readTime.
 */
public class KdFunc {
    public static void DCodeFunc(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
        int[] data = message.getData().getIntArray("recData");
        switch (data[0]) {
            case AudioFrame.READING: {
                KdFormat kd = new KdFormat(AudioFrame.bytes(data));
                if (!kd.isValided())
                    break;
                int t = kd.getTemperature();
                // a data format other than 0 gives (°F - 32) × 100
                int c = kd.getDataFormat() != 0 ? Math.round(t * 5 / 9f) : t;
                int f = kd.getDataFormat() != 0 ? t + 3200 : Math.round(t * 9 / 5f) + 3200;
                int scale = KdRef.MODE.values()[KdRef.SelectMode] == KdRef.MODE.BASAL ? 100 : 10;
                ProductRef.Systolic = Math.round(c * scale / 100f);
                ProductRef.Diastolic = Math.round(f * scale / 100f);
                ProductRef.resultDate = ProductRef.myFmtDate.format(kd.getDate());
                ProductRef.resultTime = ProductRef.myFmtTime.format(kd.getDate());
                new SaveResult(activity).Data(kd);
                ProductRef.curPID = PID.KD;
                ProductRef.setScreenType(SCREEN_TYPE.RESULT);
                break;
            }
            case AudioFrame.RECORD:
                new SaveResult(activity).Data(new KdFormat(AudioFrame.bytes(data), true));
                break;
            default:
                break;
        }
    }

    public static void busIdelFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }
}
