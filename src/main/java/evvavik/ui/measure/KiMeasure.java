package evvavik.ui.measure;

import android.app.ListActivity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ki.KiFunc;

public class KiMeasure extends MeasurePage {

    public KiMeasure(ListActivity context) {
        super(context);
    }

    @Override
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KiFunc.HandsetFunction(activity, sendMsg, msg);
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KiFunc.DCodeFunc(activity, sendMsg, msg);
    }

    @Override
    public void busIdelFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KiFunc.busIdelFunction(activity, sendMsg, msg);
    }
}
