package evvavik.misc;

import android.content.Context;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.STATUS;

/** Asks the service to speak a result; no prompt is sent yet. */
public class SpeakVoice {
    private final Context context;

    public SpeakVoice(Context context) {
        this.context = context;
    }

    public void send(Messenger service, STATUS status) throws RemoteException {
    }

    /** Same, for a reading taken from the hospital station for product pid (PID ordinal). */
    public void sendWithDDC(Messenger service, STATUS status, int pid) throws RemoteException {
    }
}
