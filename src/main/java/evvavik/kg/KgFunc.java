package evvavik.kg;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KgFormat;
import evvavik.misc.SaveResult;
import evvavik.pub.AudioFrame;

/**
 * Glucose meter (KG) audio-jack handling: a reading is stored and shown on RESULT, with
 * Blood_data in mg/dL (as the station's readings), Systolic (mg/dL ×10, as stored) and Pulse
 * (the meal mark) for the result page, and the meal mark in ACPC; stored records are saved.
 */
public class KgFunc {
    public static void DCodeFunc(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
        int[] data = message.getData().getIntArray("recData");
        switch (data[0]) {
            case AudioFrame.READING: {
                KgFormat kg = new KgFormat(AudioFrame.bytes(data));
                if (!kg.isValided())
                    break;
                ProductRef.Blood_data = kg.getGlucose();
                ProductRef.Systolic = kg.getGlucose() * 10;
                ProductRef.ACPC = ProductRef.Pulse = kg.getACPC();
                ProductRef.resultDate = ProductRef.myFmtDate.format(kg.getDate());
                ProductRef.resultTime = ProductRef.myFmtTime.format(kg.getDate());
                new SaveResult(activity).Data(kg);
                ProductRef.curPID = PID.KG;
                ProductRef.setScreenType(SCREEN_TYPE.RESULT);
                break;
            }
            case AudioFrame.RECORD:
                new SaveResult(activity).Data(new KgFormat(AudioFrame.bytes(data)));
                break;
            default:
                break;
        }
    }

    /** An unplugged meter leaves the MEASURE screen. */
    public static void HandsetFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
        if (message.arg1 == 0 && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())
            ProductRef.setScreenType(SCREEN_TYPE.MAIN);
    }

    public static void busIdelFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }
}
