package evvavik.ki;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.CMD_STATUS;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KiFormat;
import evvavik.misc.SaveResult;
import evvavik.pub.AudioFrame;

/**
 * Infrared thermometer (KI) audio-jack handling. A reading is stored and shown on the MEASURE
 * screen (tempRam holds it in 0.01 °C and 0.01 °F, GET_TEMPER allows sending it); a measurement
 * started with the start button (isMeasure, KI_OFFSET) that gets no reading within NO_REPLY_TICKS
 * idle ticks, or whose thermometer is unplugged, is given up.
 */
public class KiFunc {
    public static boolean isMeasure;
    public static boolean isSetting;
    public static boolean isMemory;
    /** Idle ticks the current measurement has waited. */
    public static int testCont;
    public static int[] tempRam = new int[2];
    static final int NO_REPLY_TICKS = 10;

    public static void DCodeFunc(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
        int[] data = message.getData().getIntArray("recData");
        switch (data[0]) {
            case AudioFrame.READING: {
                KiFormat ki = new KiFormat(AudioFrame.bytes(data), AudioFrame.READING);
                if (!ki.isValided())
                    break;
                int t = ki.getTemperature();
                tempRam[0] = ki.isUnitC() ? t : Math.round((t - 3200) * 5 / 9f);
                tempRam[1] = ki.isUnitC() ? TempC2F2(t) : t;
                ProductRef.Systolic = tempRam[0] / 10;
                ProductRef.Diastolic = tempRam[1] / 10;
                ProductRef.resultDate = ProductRef.myFmtDate.format(ki.getDate());
                ProductRef.resultTime = ProductRef.myFmtTime.format(ki.getDate());
                new SaveResult(activity).Data(ki);
                ProductRef.curPID = PID.KI;
                ProductRef.GET_TEMPER = true;
                done();
                if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal())
                    ProductRef.setScreenType(SCREEN_TYPE.MEASURE);
                break;
            }
            case AudioFrame.RECORD:
                new SaveResult(activity).Data(new KiFormat(AudioFrame.bytes(data), AudioFrame.RECORD));
                break;
            default:
                break;
        }
    }

    public static void HandsetFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
        if (message.arg1 == 0)
            done();
    }

    public static void busIdelFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
        if (isMeasure && ++testCont > NO_REPLY_TICKS)
            done();
    }

    private static void done() {
        isMeasure = false;
        ProductRef.cmd_status = CMD_STATUS.IDEL;
    }

    // 0.01 °C to 0.01 °F in integer math, as the readers' own °F formula: 3650 -> 9770.
    public static int TempC2F2(int tempC) {
        return tempC * 9 / 5 + 3200;
    }
}
