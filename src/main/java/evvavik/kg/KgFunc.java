package evvavik.kg;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;

/** Glucose meter (KG) audio-jack handling; the decoding comes with the audio-jack issue. */
public class KgFunc {
    public static void DCodeFunc(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }

    public static void HandsetFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }

    public static void busIdelFunction(EvvaVikActivity activity, Messenger messenger, Message message) throws RemoteException {
    }
}
