package evvavik.com.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;

import com.evvavik.dev.R;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import evvavik.PID;
import evvavik.TASK_RESULT;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.Kp7800Format;
import evvavik.data.fromat.Kp7800FormatV2;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.TptFormat;
import evvavik.kp.KP_Interface;
import evvavik.pub.NFC_Interface;

/**
 * AsyncTask with no parameters, Byte progress values and a TASK_RESULT outcome; it also takes the
 * NFC and KP interface constants.
 */
public class BLE4STRealtimeTask1 extends
		AsyncTask<Void, Byte, TASK_RESULT> implements NFC_Interface,
		KP_Interface {
	private final static String TAG = BLE4STRealtimeTask1.class.getSimpleName();
	private static final int RETRY_TIME = 100;
	private static final int RETRY_COUNT = 3;

	/**
	 * Static, so this buffer and the hospital records are shared by every instance of the task.
	 */
	static Vector<Byte> busData;
	private static Kp7800Format hospitalData;
	private static Kp7800FormatV2 hospitalDataV2;
	private int amount;
	CardFormat cardInfo;
	KdFormat kdResult;
	ArrayList<KdFormat> kdSaveData;
	KgFormat kgResult;
	ArrayList<KgFormat> kgSaveData;
	KpFromat kpResult;
	ArrayList<KpFromat> kpSaveData;
	private int max;
	String readMSg;
	private int start;
	TptFormat temperature;

	int type_mode = 0;
	Messenger mServiceMessenger;
	EPromInfoBLE device = null;
	BluetoothDevice bleDevice;
	UiListFrame context;
	String CID = null;
	boolean isReadMem = true;
	boolean isTaskErr = false;
	byte[] data = null;
	int err = 0;

	private String mDccSn = null;
	private String mDccSn2 = null;
	private Handler mHandler;
	private ConnectivityManager cm;
	BufferedWriter bw;

	long nextMili = 0L;
	/**
	 * Each Handler binds to the Looper of the thread that builds the task, so construction needs a
	 * thread with a Looper, or it throws.
	 */
	public Handler handler = new Handler();
	boolean bat = false;
	long nextMili2 = 0L;
	long nextMili4 = 0L;
	int batCount = 0;
	int first = 0;
	byte[] ArrayToConvert = new byte[2];
	byte dialogShow = 0;

	// Closes the dialog and requests a new measurement when a kidney restart is pending
	private Runnable restart = new Runnable() {
		@Override
		public void run() {
			if (ProductRef.KIDNEY_RESTART != 0) {
				MyDialog.cancel();
				ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.START_MEASRUE
						.ordinal();
			}
		}
	};

	public BLE4STRealtimeTask1(UiListFrame context,
	Messenger mServiceMessenger, BluetoothDevice bleDevice, int type_mode) {
		this.mServiceMessenger = mServiceMessenger;
	this.bleDevice = bleDevice;
	this.context = context;
	this.type_mode = type_mode;

		mHandler = new Handler();
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// These ProductRef flags are static and are set as soon as the task is built, before it
		// executes.
		ProductRef.isTransfer = true;

		isTaskErr = false;

		ProductRef.stillReading = true;
		ProductRef.isBLE = false;
		first = 0;
		List<String> testdata = Arrays.asList(context.getResources()
				.getStringArray(R.array.kb_device_name));

		ProductRef.bleInterface = 0;

		// Blocks the constructing thread for 500 ms.
		SystemClock.sleep(500);

		// Any exception, such as one from a null device, is swallowed. curPID changes only on a
		// name match and otherwise keeps its earlier value.
		try {
			if (testdata.contains(bleDevice.getName())) {
				ProductRef.curPID = PID.KB;
			}
		} catch (Exception e) {
		}

	}

}
