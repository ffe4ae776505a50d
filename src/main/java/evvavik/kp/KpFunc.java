package evvavik.kp;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.CMD_STATUS;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KpFromat;
import evvavik.misc.SaveResult;
import evvavik.pub.AudioFrame;

/**
 * Blood-pressure (KP) audio-jack handling: the cuff pressure opens the MEASURE screen and moves
 * the wave, the finished reading is stored and shown on RESULT, stored records are saved.
 */
public class KpFunc {
    /** Idle ticks without a pressure before a measurement counts as stopped. */
    static final int NO_DATA_TICKS = 3;

    public static void DCodeFunc(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
        int[] data = message.getData().getIntArray("recData");
        switch (data[0]) {
            case AudioFrame.PRESSURE: {
                ProductRef.curPID = PID.KP;
                ProductRef.value_pressure = data[1] << 8 | data[2];
                ProductRef.noDataTime = 0;
                if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal())
                    ProductRef.setScreenType(SCREEN_TYPE.MEASURE);
                if (!WaveMoveTask.waveLoop) {
                    WaveMoveTask.waveLoop = true;
                    new Thread(new WaveMoveTask()).start();
                }
                break;
            }
            case AudioFrame.READING: {
                KpFromat kp = new KpFromat(AudioFrame.bytes(data));
                if (!kp.isValided())
                    break;
                WaveMoveTask.waveLoop = false;
                ProductRef.value_pressure = 0;
                ProductRef.Systolic = kp.getSystolic();
                ProductRef.Diastolic = kp.getDiastolic();
                ProductRef.Pulse = kp.getPulse();
                ProductRef.IPD = kp.isIPD();
                ProductRef.resultDate = ProductRef.myFmtDate.format(kp.getDate());
                ProductRef.resultTime = ProductRef.myFmtTime.format(kp.getDate());
                new SaveResult(activity).Data(kp);
                ProductRef.setScreenType(SCREEN_TYPE.RESULT);
                break;
            }
            case AudioFrame.RECORD:
                new SaveResult(activity).Data(new KpFromat(AudioFrame.bytes(data)));
                break;
            default:
                break;
        }
    }

    /** An unplugged cuff ends the measurement. */
    public static void HandsetFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
        if (message.arg1 == 0)
            stop();
    }

    /** The stop button (STOP_BPM), or a cuff on the jack that stopped sending, ends the measurement. */
    public static void busIdelFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
        if (ProductRef.cmd_status == CMD_STATUS.STOP_BPM) {
            ProductRef.cmd_status = CMD_STATUS.IDEL;
            stop();
        } else if (!ProductRef.isNFC && !ProductRef.isBLE && WaveMoveTask.waveLoop
                && ++ProductRef.noDataTime > NO_DATA_TICKS) {
            stop();
        }
    }

    private static void stop() {
        WaveMoveTask.waveLoop = false;
        ProductRef.value_pressure = 0;
        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())
            ProductRef.setScreenType(SCREEN_TYPE.MAIN);
    }

    // Whole °F to whole °C, rounded.
    public static int TempF2C(int tempF) {
        return Math.round((tempF - 32) * 5 / 9f);
    }
}
