package evvavik.com.bluetooth;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.evvavik.dev.R;
import java.util.Date;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.InitFormat;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;

public class BLE4STRealtimeTask1 extends AsyncTask<Void, Byte, TASK_RESULT> implements NFC_Interface, KP_Interface{

	private static final String TAG;

	UiListFrame context;

	EPromInfoBLE device = null;
	private String mDccSn = null;
	Messenger mServiceMessenger;
	int type_mode;

	private void sendCmd2Device(PID mPID, boolean hasAnpr) {


		byte cmd = 0;

		// The clear_mem flag is stored per product, keyed by the PID ordinal.
		if (SharedPrefsUtil.getValue(context,
				"clear_mem" + mPID.ordinal(), false)) {
			cmd = (byte) 0x99;
		} else {
			cmd = (byte) 0x88;
		}


		// A type_mode of 0 overrides the clear_mem choice, so 0x66 is sent whatever that setting
		// holds.
		if (type_mode == 0x00) {
			cmd = 0x66;
		}

		System.out.printf("----command 0x%2x \n", cmd);

		InitFormat.setCmd(cmd);

		publishProgress((byte) NFCV.BLE_WRITE.ordinal());
		I2CCmd.Write(mServiceMessenger, 0x54, InitFormat.getData());

		publishProgress((byte) NFCV.BLE_SUCCESS.ordinal());
		SystemClock.sleep(1500);
	}

	private void setInitData2Device(PID mPID) {

		InitFormat.setDate(new Date());

		System.out.println("Write Initial");
		// Only KD gets status, alarm and unit data; every other PID gets just the date.
		switch (mPID) {
			case KD:

				ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(context,
						"alarm_status_kd", 0);
				InitFormat.setStatus(ProductRef.ALARM_ON_OFF_KD);
				System.out.println("ProductRef.ALARM_ON_OFF_KD "
						+ ProductRef.ALARM_ON_OFF_KD);

				// The stored value, or 995 when unset, is offset by 320 and scaled by ten: 995
				// gives (995 - 320) * 10 = 6750.
				InitFormat
						.setFeverAlarm((SharedPrefsUtil.getValue(context,
								"faver_alarm_f" + KdRef.SelectMode, 995)-320)*10);


				InitFormat.setTempUnit(ProductRef.Scale);

				InitFormat.setCurent_user(device.getCurUser());

				// The alarm counts as enabled only when bit 0x8 of ALARM_ON_OFF_KD is set.
				InitFormat.setAlarm(ProductRef.ALARM_HR, ProductRef.ALARM_MIN,
						(ProductRef.ALARM_ON_OFF_KD & 0x8) == 8 ? true : false);
				break;
			default:
				break;
		}


	}

	@Override
	protected void onPostExecute(TASK_RESULT result) {
		super.onPostExecute(result);
		MyDialog.cancel();

		// A null result skips the dialog handling but still runs the disconnect and reset below.
		if (result != null) {
			switch (result) {
			case TIMEOUT_AND_RECONNECT:
				MyDialog.cancel();
				context.errDialog(POP.INTERNET_ERR.ordinal());

				MyDialog.typeTxt.setText(context
						.getString(R.string.title_device_disconnected));

				MyDialog.msgTxt
						.setText(context.getString(R.string.reconnecting));

				break;
			default:
				break;
			}
		}

		try {
			mServiceMessenger.send(Message.obtain(null,
					STATUS.BLE_DISCONNECT.ordinal()));
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// These shared flags are reset for every result, so no connection or realtime run appears
		// active afterwards.
		ProductRef.isBLE = false;
		ProductRef.stillReading = false;
		ProductRef.bleConnected = false;
		ProductRef.curPID = PID.NULL;
		ProductRef.RealtimeTaskRun = false;
		mDccSn = null;
		SharedPrefsUtil.KPCID2 = "  ";
		Log.i(TAG, "END\u3000===== BLE4STRealtimeTask1");

	}

	public void publishMassage(byte b) {
		this.publishProgress((byte) b);
	}


}
