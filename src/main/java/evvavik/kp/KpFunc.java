package evvavik.kp;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;

/** Blood-pressure (KP) audio-jack handling; the decoding comes with the audio-jack issue. */
public class KpFunc {
    public static void DCodeFunc(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }

    public static void HandsetFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }

    public static void busIdelFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }

    // Whole °F to whole °C, rounded.
    public static int TempF2C(int tempF) {
        return Math.round((tempF - 32) * 5 / 9f);
    }
}
