package evvavik.ui.measure;

import android.app.ListActivity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.kd.KdFunc;

public class KdDttMeasure extends MeasurePage {

    public KdDttMeasure(ListActivity context) {
        super(context);
    }

    // The activity itself gives KdFunc the idle ticks on MEASURE.
    @Override
    public void dataEncoderFunction(EvvaVikActivity activity, Messenger sendMsg, Message msg) throws RemoteException {
        KdFunc.DCodeFunc(activity, sendMsg, msg);
    }
}
