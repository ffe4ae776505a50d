package evvavik.ki;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;

/** Infrared thermometer (KI) audio-jack handling; the decoding comes with the audio-jack issue. */
public class KiFunc {
    public static boolean isMeasure;
    public static boolean isSetting;
    public static boolean isMemory;
    public static int testCont;
    public static int[] tempRam = new int[2];

    public static void DCodeFunc(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }

    public static void HandsetFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }

    public static void busIdelFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }

    // 0.01 °C to 0.01 °F in integer math, as the readers' own °F formula: 3650 -> 9770.
    public static int TempC2F2(int tempC) {
        return tempC * 9 / 5 + 3200;
    }
}
