package evvavik.ui.measure;

import android.app.ListActivity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.kg.KgFunc;

public class KgMeasure extends MeasurePage {

    public KgMeasure(ListActivity context) {
        super(context);
    }

    @Override
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KgFunc.HandsetFunction(activity, sendMsg, msg);
    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KgFunc.DCodeFunc(activity, sendMsg, msg);
    }

    @Override
    public void busIdelFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KgFunc.busIdelFunction(activity, sendMsg, msg);
    }
}
