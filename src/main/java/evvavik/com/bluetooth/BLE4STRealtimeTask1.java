/*
 * Runs one Bluetooth session with a measuring device on a background thread, turning what it
 * reports into saved records and dialogs. The constructor picks the product family from the device
 * name. doInBackground then takes one of three paths: scale polling, a UART loop for
 * blood-pressure monitors, or I2C memory reads that branch into downloads, live pressure or a card
 * station. Each loop is a state machine on the static ProductRef.nfcCmdStatus and runs while
 * ProductRef.stillReading holds, so other threads, onProgressUpdate too, steer it by writing those
 * fields. Status reaches the main thread as NFCV ordinals, and onPostExecute requests a disconnect
 * and resets the shared flags.
 */
package evvavik.com.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import evvavik.LANGUAGE;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.cloud.DDCToCloudTask;
import evvavik.com.cloud.GlobalConnectServer;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.gson.CardInfo;
import evvavik.com.gson.CardInfoRes;
import evvavik.com.gson.ReportMakeCardReq;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.com.nfc.ST;
import evvavik.com.sqlite.DdcRecord;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.InitFormat;
import evvavik.data.fromat.Kd2220Format;
import evvavik.data.fromat.Kd2280Format;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KiFormat;
import evvavik.data.fromat.Kp7800Format;
import evvavik.data.fromat.Kp7800FormatV2;
import evvavik.data.fromat.Kp7800MakerFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.KsFormat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.data.fromat.MakeCardFormat;
import evvavik.data.fromat.TimeSetFormat;
import evvavik.data.fromat.TptFormat;
import evvavik.hospital.HospitalRef;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_Interface;
import evvavik.kw.KwRef;
import evvavik.misc.FullName;
import evvavik.misc.RayCRC;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;
import evvavik.pub.OUDigitalList;
import evvavik.pub.POP;
import evvavik.pub.User;

public class BLE4STRealtimeTask1 extends
		AsyncTask<Void, Byte, TASK_RESULT> implements NFC_Interface,
		KP_Interface {
	private final static String TAG = BLE4STRealtimeTask1.class.getSimpleName();
	private static final int RETRY_TIME = 100;
	private static final int RETRY_COUNT = 3;

	static Vector<Byte> busData;
    /**
     * Profile and readings of the card seen last on the hospital station, in the first card
     * format. Because the field is static it outlives this task. When a later session finds a card
     * already inserted, that card's id is compared with this one. If they differ and this one
     * holds data, this one is saved before it is replaced. It is also stamped with the station
     * serial and filled in reading by reading as the station's flags announce new values.
     */
    private static Kp7800Format hospitalData;
    /**
     * Same role as hospitalData for the second card format, compared by card id instead of the
     * first format's id. Version 2 stations use only this object. Version 3 stations choose it or
     * hospitalData from the type bit of each card block, and reset both together when a version 3
     * card leaves.
     */
    private static Kp7800FormatV2 hospitalDataV2;
	/**
	 * Number of ring records irtForBleReadBack reads. setPointer4KI8186 sets it together with
	 * start and max from the pointer bytes.
	 */
	private int amount;
	/**
	 * Card read at 0x28 in the KP realtime GET_RESULT step when the device reports card mode. Its
	 * id and name are copied to ProductRef only when it is valid; otherwise the step is repeated
	 * on the next pass.
	 */
	CardFormat cardInfo;
	/**
	 * kdResult, kgResult and kpResult hold the record parsed last by the memory readers. Each
	 * retry loop overwrites them and then tests isValided on the newest value.
	 */
	KdFormat kdResult;
	/**
	 * Temperature records collected by readDatafromDevice or irtForBleReadBack. They are saved,
	 * and the newest one fills the display values, only after the read loop has finished.
	 */
	ArrayList<KdFormat> kdSaveData;
	KgFormat kgResult;
	ArrayList<KgFormat> kgSaveData;
	KpFromat kpResult;
	ArrayList<KpFromat> kpSaveData;
    private int max;
    /**
     * Progress text such as "3/9" that the BLE_DATA_READ case of onProgressUpdate appends to the
     * dialog. It is written on the worker thread just before each BLE_DATA_READ is published and
     * read later on the main thread, so the count shown can already be a newer one.
     */
    String readMSg;
	private int start;
	TptFormat temperature;

	/**
	 * Mode passed in by the caller. When it is 0, sendCmd2Device and the KD-2105 setup replace
	 * whatever init command they chose with 0x66.
	 */
	int type_mode = 0;
	/**
	 * Channel to the Bluetooth service. Every I2CCmd, UartCmd and VscaleCmd call and every voice
	 * request goes through it, and onPostExecute sends BLE_DISCONNECT on it when the run ends.
	 */
	Messenger mServiceMessenger = null;
    /**
     * Info block read at 0x80 on the I2C default path. It supplies the product id, memory start,
     * slot count, current user and mode flags that the memory and init routines use. It stays null
     * on the scale and UART paths.
     */
    EPromInfoBLE device = null;
	BluetoothDevice bleDevice;
	UiListFrame context;
	/**
	 * Six-digit code built from three bytes at 0x36 on the hospital path, each printed with %02d;
	 * bytes 12, 3 and 7 give "120307". It selects the stored client id and phone prefix.
	 */
	String CID = null;
    /**
     * Passed to sendCmd2Device and used in the init-command choice; readOrSet takes it from the
     * product's "read_mem" setting when the session starts.
     */
    boolean isReadMem = true;
	/**
	 * Set when the last-memory block cannot be read or parsed on the I2C default path, just before
	 * the task returns.
	 */
	boolean isTaskErr = false;
	/**
	 * Last 4-byte status block read in the KP realtime and KD idle loops. A first byte of 2 marks
	 * a good read.
	 */
	byte[] data = null;
	/**
	 * Counts NOT_READY updates in onProgressUpdate. A second one in a row clears stillReading and
	 * ends the session. A good idle read and every REAL_DATA_READ set it back to 0.
	 */
	int err = 0;

    /**
     * Station serial read from 0x78 on the hospital path. It is kept only when it is exactly eight
     * lowercase hex digits, and is null otherwise. It is stamped on saved station records, shown
     * by the SHOW_TOAST case and cleared in onPostExecute.
     */
    private String mDccSn = null;
	private String mDccSn2 = null;
	/**
	 * Handler bound to the looper of the thread that built the task. Cloud upload tasks are
	 * started through it, and it closes the success dialog 3 s after BLE_SUCCESS.
	 */
	private Handler mHandler;
	/**
	 * Connectivity service, asked before each station upload whether to start the cloud task or
	 * show a network error.
	 */
	private ConnectivityManager cm;
	BufferedWriter bw;

    // KP uart
    long nextMili = 0;
	/**
	 * Runs the restart runnable 5 s after a nonzero error code arrives in GET_RESULT. A pending
	 * restart is removed before a new one is posted, so only the latest error schedules one.
	 */
	public Handler handler = new Handler();
	/**
	 * Set when a UART measurement starts. While it is set on a device named KP-6520, the idle poll
	 * counts 3 s ticks in batCount, sends a stop and then a user-number command, and clears it
	 * again.
	 */
	boolean bat = false;
    /**
     * Time of the next batCount tick, 3 s after the previous one; it starts at 0, so the first
     * tick comes at once.
     */
    long nextMili2 = 0;
	/**
	 * Earliest time the KP-6520 user-number command may be sent. Each of the first ten idle polls
	 * moves it 2 s ahead, and each send moves it 10 s ahead.
	 */
	long nextMili4 = 0L;
    int batCount = 0;
	/**
	 * Number of EEPROM-read commands sent from the UART idle poll; only the first ten polls send
	 * one, and nothing in this class resets it.
	 */
	int first = 0;
	/**
	 * Scratch pair for the pressure value in REAL_DATA_READ, with the high byte at index 0.
	 */
	byte[] ArrayToConvert = new byte[2];
	/**
	 * Progress code handled last by onProgressUpdate. MAKE_CARD_NEAR and MAKE_CARD_WRITE rebuild
	 * their dialog only when this differs from their own code, so repeats of the same code leave
	 * the open dialog alone.
	 */
	byte dialogShow = 0;

	/**
	 * Posted 5 s after a nonzero error result. When ProductRef.KIDNEY_RESTART is nonzero it closes
	 * the dialog and sets the state to START_MEASRUE, which the running measurement loop acts on
	 * by starting a new measurement. When it is 0 the runnable does nothing.
	 */
	private Runnable restart = new Runnable() {
		@Override
		public void run() {
			if (ProductRef.KIDNEY_RESTART != 0) {
				MyDialog.cancel();
				ProductRef.nfcCmdStatus = NFC_STATUS.START_MEASRUE.ordinal();
			}
		}
	};

	/**
	 * The job a session starts with, as an NFC read of the device: its memory read (the settings
	 * are written after it) while the product's "read_mem" setting is on, else the settings only.
	 */
	private int readOrSet() {
		// The key joins "read_mem" with select_type, so each product type keeps its own choice,
		// and a missing key counts as true. The value also lands in isReadMem, which later
		// sendCmd2Device calls receive.
		isReadMem = SharedPrefsUtil.getValue(context, "read_mem" + ProductRef.select_type, true);
		return (isReadMem ? NFC_STATUS.BLE_READ_MEMORY : NFC_STATUS.BLE_SET_DEVICE).ordinal();
	}

	/** A KP monitor on the UART bridge: any KP name but the station's (KP-7800). */
	private boolean isUartKp() {
		// Example: "KP-6520" and "KP-7660" give true; "KP-7800" and "KD-2280" give false. The
		// match is case sensitive, and a device without a name makes getName return null and throw
		// here.
		return !bleDevice.getName().equals("KP-7800") && bleDevice.getName().contains("KP");
	}

	/**
	 * Sets the shared ProductRef flags for a new session and settles the product family before the
	 * task runs. Scale names come from the kb_device_name resource array and set both curPID and
	 * select_type to KB. Other KP names set only curPID to KP. Any other name leaves curPID as it
	 * was, and doInBackground then picks its branch by name.
	 */
	public BLE4STRealtimeTask1(UiListFrame context,
	Messenger mServiceMessenger, BluetoothDevice bleDevice, int type_mode) {
		this.mServiceMessenger = mServiceMessenger;
	this.bleDevice = bleDevice;
	this.context = context;
	this.type_mode = type_mode;

		mHandler = new Handler();
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The Cancel buttons of the scan dialogs clear this. The KD-2280 read checks it between
		// records and stops when it is false.
		ProductRef.isTransfer = true;

		isTaskErr = false;

		// Every device loop in doInBackground repeats while this holds. Clearing it from any
		// thread ends the session after the current pass.
		ProductRef.stillReading = true;
		ProductRef.isBLE = false;
		first = 0;
		List<String> scaleNames = Arrays.asList(context.getResources()
				.getStringArray(R.array.kb_device_name));

		// Starts at 0; the UART path sets it to 1 once it begins.
		ProductRef.bleInterface = 0;

		// Blocks the thread that builds the task for half a second before the name checks.
		SystemClock.sleep(500);

		// An exception here, such as a device without a name reaching isUartKp, is swallowed and
		// leaves curPID unchanged.
		try {
			if (scaleNames.contains(bleDevice.getName())) {
				ProductRef.curPID = PID.KB;
				ProductRef.select_type = PID.KB.ordinal(); // its weight shows on the scale screens
			} else if (isUartKp()) {
				ProductRef.curPID = PID.KP; // the measure screen that opens starts it
			}
		} catch (Exception e) {
		}

	}

    /**
     * Picks one path per session. A scale is used when curPID is KB, the UART loop for KP names
     * other than KP-7800, and I2C reads for everything else. Each path loops until stillReading is
     * cleared or a step gives up. Most exits return null. The card station returns
     * TIMEOUT_AND_RECONNECT when it stops answering, and onPostExecute turns that into a reconnect
     * dialog.
     */
    @Override
    protected TASK_RESULT doInBackground(Void... params) {
        if (ProductRef.curPID == PID.KB) {           //Baby Scale   KB
            ProductRef.Weight = 0; // no earlier reading is saved as this session's
            // The VScale loop sends a read request every 250 ms while vscaleStatus is 0. When the
            // status is 1, the user's profile is packed into cmd and sent without waiting for an
            // answer. After 1.38 s the status goes back to 0 and polling resumes. This loop only
            // ever sets the status to 0.
            if (bleDevice.getName().equals("VScale")) {
                // Profile command: byte 2 holds gender, byte 3 age and byte 4 height. The defaults
                // 0, 30 and 0xAA stay when a stored value is out of range. Heights above 127 still
                // fit because only the low eight bits are sent, so 180 goes out as the byte 0xB4.
                byte[] cmd = {0x10, 0x01, (byte) 0, (byte) 30, (byte) 0xAA};
                do {
                    switch (ProductRef.vscaleStatus) {
                        case 0:
                            VscaleCmd.Read(mServiceMessenger);
                            SystemClock.sleep(250);
                            break;
                        case 1:
                            User p = User.load(context, ProductRef.userId);
                            // Gender 1 or 2 is sent as 0 or 1; any other value keeps the default
                            // 0.
                            if (p.getGender() == 1 || p.getGender() == 2) {
                                cmd[2] = (byte) (p.getGender() - 1);
                            }

                            // Ages from 5 to 90 are sent. Anything outside keeps the default 30,
                            // so age 3 sends 30.
                            if ((p.getAge() < 5) || (p.getAge() > 90)) {

                            } else {
                                cmd[3] = (byte) p.getAge();
                            }


                            // Heights from 50 to 250 cm are sent; outside that range the default
                            // byte stays.
                            if ((p.getHeightCm() < 50) || (p.getHeightCm() > 250)) {

                            } else {
                                cmd[4] = (byte) p.getHeightCm();
                            }

                            // Sent without waiting for a reply; the next read request goes out
                            // 1.38 s later.
                            VscaleCmd.WriteNoRespond(mServiceMessenger, cmd);
                            SystemClock.sleep(1380);
                            ProductRef.vscaleStatus = 0;
                            break;
                    }
                } while (ProductRef.stillReading);
            } else {     // Original KB
                // Other scales take a profile command with gender at byte 3, age at byte 4 and
                // height at byte 5, using the same ranges and defaults. Single-byte weight
                // requests follow it.
                byte[] uid = {0x21, 0x10, 0x01, 0x00, 0x1E, (byte) 0xAA};
                byte[] weight = {0x20};
                User p = User.load(context, ProductRef.userId);
                if (p.getGender() == 1 || p.getGender() == 2) {
                    uid[3] = (byte) (p.getGender() - 1);
                }

                if ((p.getAge() < 5) || (p.getAge() > 90)) {

                } else {
                    uid[4] = (byte) p.getAge();
                }


                if ((p.getHeightCm() < 50) || (p.getHeightCm() > 250)) {

                } else {
                    uid[5] = (byte) p.getHeightCm();
                }
                Log.i("kavor1", String.format("%2x %2x %2x", uid[3], uid[4], uid[5]));
                // The profile is written once. Only if that write succeeds does the weight request
                // repeat every 200 ms, and either the first failed write or a cleared stillReading
                // ends the polling.
                if (VscaleCmd.Write(mServiceMessenger, uid)) {
                    while ((ProductRef.stillReading) && VscaleCmd.Write(mServiceMessenger, weight)) {
                        SystemClock.sleep(200);
                    }
                }
            }
            // The last weight read when the session ends is the reading (KsFormat ignores 0).
            new SaveResult(context).Data(new KsFormat(ProductRef.Weight));
        } else if (isUartKp()) {
            // UART path. After a stop command and a clock set, the loop below runs the measurement
            // states from nfcCmdStatus and parses frames from ProductRef.bleRecData. In its idle
            // state it polls the bus for live pressure.
            Log.i("kavor", "UART MODE");
            ProductRef.bleInterface = 1;
            ProductRef.curPID = PID.KP;
            ProductRef.isBLE = true;
            Date d = new Date();

            // Clock command from the UartSetTimeCmd resource. Slots 1 to 6 are replaced by the
            // year counted from 1999, month 1 to 12, day, hour, minute and second of the phone's
            // clock, and slot 7 by the alarm flag.
            int cmd[] = context.getResources().getIntArray(R.array.UartSetTimeCmd);
            cmd[1] = d.getYear() - 99;
            cmd[2] = d.getMonth() + 1;
            cmd[3] = d.getDate();
            cmd[4] = d.getHours();
            cmd[5] = d.getMinutes();
            cmd[6] = d.getSeconds();
            cmd[7] = ProductRef.ALARM_ON_OFF;

            // A stop command goes out before the clock set. Both are wrapped by RayCRC, which
            // builds the final bytes from the int array.
            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());
            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, cmd).getCmd());
            Log.i("Hospital 2","------");
            // Unparsed tail of the previous READ_P_BUFFER read, at most 80 bytes, or null when
            // nothing is left. Idle passes with bus testing on drop it.
            byte[]  carried=null;
            // Set once a result frame passes its checksum. Later result frames are ignored until
            // the idle state clears it after a 1 s pause.
            boolean isUartSucess = false;
            // Counts READ_P_BUFFER passes that find no receive buffer. More than 15 in a row
            // abandon the measurement, and any non-null buffer resets it.
            int kp7800_errcont = 0;
            do {
                switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                    case WRITE_UID_TO_DEVICE:
                        break;
                    case START_MEASRUE:
                        // Starting a measurement: up to three stop commands, 100 ms apart, until a
                        // reply with 0x31 at byte 1 arrives. Then comes a reset and up to ten
                        // start commands, 50 ms apart, until a reply with 0x32 at byte 1. After a
                        // wait chosen by model, the state becomes READ_P_BUFFER.
                        bat = true;
                        ProductRef.value_pressure = 0;
                        for (int i = 0; i < 3; i++) {
                            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());
                            SystemClock.sleep(100);
                            if (ProductRef.getUARTData) {
                                // Each attempt clears getUARTData after looking, so the next
                                // attempt only inspects a reply flagged after it.
                                if ((ProductRef.bleRecData != null) && (ProductRef.bleRecData[1] == 0x31)) {
                                    ProductRef.getUARTData = false;
                                    break;
                                }
                                ProductRef.getUARTData = false;
                            }
                        }
                        Log.i("BLE UART", "---reset uart cmdsend");
                        UartCmd.Reset(mServiceMessenger);
                        SystemClock.sleep(10);
                        Log.i("BLE UART", "---uart cmdsend");
                        for (int i = 0; i < 10; i++) {
                            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStartCmd)).getCmd());
                            SystemClock.sleep(50);
                            if (ProductRef.getUARTData) {
                                if (ProductRef.bleRecData[1] == 0x32) {
                                    ProductRef.getUARTData = false;
                                    break;
                                }
                                ProductRef.getUARTData = false;
                            }
                        }
                        Log.i("BLE UART", "uart cmdsend");
                        // Wait before reading pressure: 10 s for KP-7660, 5 s for KP-7590 and 2 s
                        // for other names. There is no wait when deviceName is null.
                        if (ProductRef.deviceName != null) {
                          if (ProductRef.deviceName.equals("KP-7660")) {
                                SystemClock.sleep(10000);
                           } else if (ProductRef.deviceName.equals("KP-7590")){
                               SystemClock.sleep(5000);
                          } else {
                              SystemClock.sleep(2000);
                          }
                        }
                        // Turning testUARTBus off stops the idle bus poll while the measurement
                        // runs. STOP_MEASURE, a read timeout and the idle state after a result
                        // turn it back on.
                        ProductRef.testUARTBus = false;
                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal();
                        break;
                    // Emergency stop: the bridge is stopped and reset, the state returns to IDEL
                    // on the main screen, bus polling is allowed again and the stop dialog is
                    // shown.
                    case STOP_MEASURE:
                        UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());
                        UartCmd.Reset(mServiceMessenger);
                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        ProductRef.testUARTBus = true;
                        publishProgress(new Byte[]{(byte) NFCV.BPM_EMERGENCY_STOP.ordinal()});
                        break;
                    // Reading a measurement. When a new receive buffer is flagged, its 20 bytes
                    // are scanned for pressure and result frames. Otherwise more data is requested
                    // and empty reads are counted.
                    case READ_P_BUFFER:
                        MyDialog.cancel();
                        if (ProductRef.getUARTData) {
                           byte[] received = null;
                            // carried holds the bytes the previous read left unparsed. With none, only
                            // the 20 new bytes are scanned. Otherwise the new frame is appended
                            // behind them, so a frame split across two reads is still found.
                            if(carried==null){
                                // If bleRecData is null or shorter than 20 bytes, the copy throws,
                                // the error is logged and the scan runs over the zero-filled
                                // array.
                                received=new byte[20];
                                try {
                                    System.arraycopy(ProductRef.bleRecData,0,received,0,20);
                                } catch (Exception e) {
                                    Log.i("BLE UART","ERROR 1");
                                }
                            }else{
                                received=new byte[carried.length+20];
                                try {
                                    System.arraycopy(carried,0,received,0,carried.length);
                                    // append the new frame behind the bytes kept from the previous read
                                    System.arraycopy(ProductRef.bleRecData,0,received,carried.length,20);
                                } catch (Exception e) {
                                    Log.i("BLE UART","2");
                                }
                                String hex="";
                                for(int i=0;i<received.length;i++){
                                    hex+=String.format("%2x ",received[i]);
                                }
                                Log.i("BLE UART",hex);
                            }
                            // Index of the last byte consumed by a frame. Everything from it to
                            // the end becomes the carry for the next read.
                            int lastPos=0;
                            for (int i = 0; i < received.length; i++) {
                                // Pressure frame: marker 0xfe or 0xfd, then the low byte, then the
                                // high byte, which must compare below 2. A doubled 0xfe marker is
                                // skipped. Example: fd 2c 01 gives 0x012C = 300.
                                if(((received[i]== (byte)0xfe)||(received[i] == (byte)0xfd))&& ( (i+2 < received.length)&&(received[i+2] < (byte)0x02))){
                                    if(received[i+1] == (byte)0xfe)  continue;
                                    int val= ((received[i + 2] & 0xff) << 8) | (received[i + 1] & 0xff);
                                    // A zero value repeats the last accepted pressure.
                                    if (val==0) val=ProductRef.value_pressure;
                                    // The first value is taken if it is at most 300. After that,
                                    // only values within 20 of the current one and at most 300 are
                                    // taken. With 120 shown, 135 is taken and 150 is not.
                                    if (ProductRef.value_pressure == 0){
                                       if (val < 301)
                                           ProductRef.value_pressure = val;
                                    } else{
                                       if((Math.abs(ProductRef.value_pressure - val) < 20) && (val < 301))
                                           ProductRef.value_pressure = val;
                                    }
                                    // Skips the two value bytes; lastPos ends on the frame's high
                                    // byte.
                                    i=i + 2;
                                    lastPos=i;
                                   continue;
                               }
                               // Result frames are eleven bytes that start with 0x2d or 0x2a and
                               // hold 0x41 at offset 6. sum adds all eleven bytes as unsigned
                               // values. A 0x2d frame is accepted when the sum is a multiple of
                               // 256, a 0x2a frame when it is a multiple of 64.
                               if(((received[i]==(byte)0x2d)||(received[i]==(byte)0x2a))&&( (i+10 < received.length)&&(received[i+6]==(byte)0x41))) {
                                    int sum=0;
                                    for(int j=0;j<11;j++)
                                       sum+=(received[i+j]&0xff);
                                    Log.i("BLE UART","Checksum == "+sum);
                                    // Only the first valid result since the last idle pass is
                                    // applied. A repeated frame in the same or a later buffer is
                                    // skipped.
                                    if (!isUartSucess) {
                                        // Layout of a 0x2d frame, counted from its first byte:
                                        // systolic at +1, diastolic +2, day +3, pulse +4, hour +5,
                                        // minute +7, flag byte +8, month +9. Bit 0 of +8 clear
                                        // means IPD. Bits 1 to 7 of +8 hold temperatureF, and
                                        // haveTemp is set when that is above 38.
                                        if (((sum & 0xff) == 0) && (received[i] == (byte)0x2d)) {
                                            ProductRef.Systolic = (received[i+1] & 0xff);
                                            ProductRef.Diastolic = (received[i+2] & 0xff);
                                            ProductRef.Pulse = (received[i+4] & 0xff);
                                            ProductRef.IPD = (received[i+8] & 0x01) == 0;
                                            ProductRef.temperatureF = (received[i+8] >> 1) & 0x7f;
                                            ProductRef.haveTemp = (ProductRef.temperatureF > 38);
                                            ProductRef.tempMonth = (received[i+9] & 0xff);
                                            ProductRef.tempDate = (received[i+3] & 0xff);
                                            ProductRef.tempHour = (received[i+5] & 0xff);
                                            ProductRef.tempMinute = (received[i+7] & 0xff);
                                            Log.i("BLE UART","Checksum OK "+isUartSucess);
                                            isUartSucess = true;
                                            Log.i("BLE UART","2D INTO GetRESULT ");
                                            // The result goes to onProgressUpdate as GET_RESULT,
                                            // with 0x80 marking IPD, followed by the three raw
                                            // bytes. It is applied and saved there only while the
                                            // measure screen is up.
                                            publishProgress(
                                                    new Byte[] {(byte) NFCV.GET_RESULT.ordinal(),
                                                            ProductRef.IPD ? (byte) 0x80 : 0,
                                                            received[i+1],received[i+2],received[i+4]});
                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        } else if (((sum & 0x3f) == 0) && (received[i] == (byte)0x2a)) {
                                            ProductRef.Systolic = ((received[i+3] & 0x10) != 0 ? 1 : 0) * 256 +
                                                    ((received[i+3] & 0x0f) << 4) +
                                                    (received[i+4]&0x0f);
                                            ProductRef.Diastolic = ((received[i+5] & 0x0f) << 4) +
                                                    (received[i+7]&0x0f);
                                            ProductRef.Pulse = ((received[i+8] & 0x0f) << 4) +
                                                    (received[i+9]&0x0f);
                                            ProductRef.temperatureF =
                                                    ((received[i+1] & 0x07) << 4) +
                                                            (received[i+2]&0x0f);
                                            ProductRef.IPD = (received[i+1] & 0x08) != 0;
                                            ProductRef.haveTemp =
                                                    (ProductRef.temperatureF > 38);
                                            // This frame carries no time, so the phone clock
                                            // supplies month, day, hour and minute.
                                            Date da= new Date();
                                            System.out.println("**********2nd way" + da);

                                            ProductRef.tempMonth =
                                                    (da.getMonth() + 1);
                                            ProductRef.tempDate =
                                                    da.getDate();
                                            ProductRef.tempHour =
                                                    da.getHours();
                                            ProductRef.tempMinute =
                                                    da.getMinutes();
                                            Log.i("BLE UART","2A INTO GetRESULT ");
                                            // Casting to byte keeps only the low eight bits, so a
                                            // systolic of 293 travels as 37. The GET_RESULT
                                            // handler adds 256 to any systolic below 46, which
                                            // restores 293.
                                            publishProgress(
                                                    new Byte[] {(byte) NFCV.GET_RESULT.ordinal(),
                                                            ProductRef.IPD ? (byte) 0x80 : 0,
                                                            (byte) ProductRef.Systolic,
                                                            (byte) ProductRef.Diastolic,
                                                            (byte) ProductRef.Pulse});
                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                            isUartSucess = true;
                                        }
                                    }
                                    // With the loop's own increment, scanning resumes nine bytes
                                    // after the frame start, and lastPos is left on the frame's
                                    // ninth byte.
                                    i+=8;
                                    lastPos=i;
                                }
                           }
                            byte[] remain;
                            // A tail of 1 to 80 bytes is kept and anything longer is dropped.
                            // Example: 25 bytes scanned with lastPos 20 carry 5 bytes into the
                            // next read.
                            if(((received.length-lastPos)!=0) && (received.length-lastPos<=80)) {
                                remain=new byte[received.length-lastPos];
                                System.arraycopy(received, lastPos, remain, 0, received.length - lastPos);
                            } else {
                                remain = null;
                            }
                            // Clearing the flag keeps the same buffer from being parsed twice.
                            ProductRef.getUARTData = false;
                            carried=remain;

                        } else {
                            // With no new buffer flagged, 20 more bytes are requested unless the
                            // module is Gen2. A null buffer counts as a miss. Past 15 misses the
                            // bridge is reset twice, the screen goes back to main, the state to
                            // IDEL, and bus polling resumes.
                            if (!ProductRef.isGen2BTModule)
                                UartCmd.Read(mServiceMessenger, 20);
                            if (ProductRef.bleRecData == null){
                               kp7800_errcont++;
                                if (kp7800_errcont > 15) {
                                    UartCmd.Reset(mServiceMessenger);
                                    ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                    UartCmd.Reset(mServiceMessenger);
                                    ProductRef.testUARTBus = true;
                                }
                            } else {
                                kp7800_errcont = 0;
                            }
                        }
                        break;
                    // Idle and every other state. After a result, the loop pauses 1 s and re-arms.
                    // Otherwise, with bus testing on, it polls the bridge at most every 200 ms for
                    // live pressure and, on KP-6520, sends the timed user-number commands.
                    default:
                        if (isUartSucess) {
                            ProductRef.testUARTBus = true;
                            SystemClock.sleep(1000);
                            isUartSucess = false;
                        } else if (ProductRef.testUARTBus) {
                            if (System.currentTimeMillis() > nextMili) {

                                nextMili = System.currentTimeMillis() + 200;
                                // Each of the first ten polls resets the bridge, sends the EEPROM
                                // read command and moves nextMili4 to 2 s later. The user-number
                                // command below therefore waits until 2 s after the tenth of them.
                                if (first < 10) {
                                    UartCmd.Reset(mServiceMessenger);
                                    UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartReadEepromcmd)).getCmd());
                                    first++;
                                    nextMili4 =System.currentTimeMillis() + 2000;
                                }
                                if (System.currentTimeMillis() > nextMili4) {
                                   // On KP-6520 the user-number command then repeats every 10 s,
                                   // with a bridge reset before each.
                                   if  ((ProductRef.deviceName != null) &&(ProductRef.deviceName.equals("KP-6520"))){
                                        nextMili4 =System.currentTimeMillis() + 10000;
                                        UartCmd.Reset(mServiceMessenger);
                                        UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartUserNumberCmd)).getCmd());
                                   }
                                }

                                // After a measurement on KP-6520, batCount advances once per 3 s
                                // tick. At 15 a stop command goes out, at 16 a reset and the
                                // user-number command, and at 17 counting stops and bat is
                                // cleared. The first tick comes at once, so tick 15 lands about 42
                                // s later.
                                if ((ProductRef.deviceName != null) && (bat) &&((ProductRef.deviceName.equals("KP-6520")))) {
                                    if (System.currentTimeMillis() > nextMili2) {
                                        batCount++;
                                        nextMili2 = System.currentTimeMillis() + 3000;
                                        if (batCount == 15) {
                                            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());
                                        } else if (batCount == 16) {
                                            UartCmd.Reset(mServiceMessenger);
                                            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartUserNumberCmd)).getCmd());
                                        }
                                        if(batCount >= 17){
                                            bat = false;
                                            batCount = 0;
                                        }
                                    }
                                }

                                // A non-null answer means the monitor is on the bus. curPID
                                // becomes KP and, after 100 ms, 20 bytes of bleRecData are scanned
                                // for a live pressure frame.
                                byte[] uartData = UartCmd.Read(mServiceMessenger, 20, (byte) 0x00);
                                if (uartData != null) {
                                    ProductRef.curPID = PID.KP;
                                    SystemClock.sleep(100);
                                    try {
                                        uartData = new byte[20];
                                        System.arraycopy(ProductRef.bleRecData, 0,
                                                uartData, 0, uartData.length);

                                        // A live frame is a marker 0xfe (-2) or 0xfd (-3), the low
                                        // byte, the high byte, then another marker. Values from 1
                                        // to 300 become the shown pressure; fe 78 00 fd gives 120.
                                        for (int i = 0; i < uartData.length - 2; i++) {
                                            if ((uartData[i] == -2 || uartData[i] == -3)
                                                    && (uartData[i + 3] == -2 || uartData[i + 3] == -3)) {
                                                int value = ((uartData[i + 2] & 0xff) << 8) | (uartData[i + 1] & 0xff);
                                                if (value < 301 && value > 0) {
                                                    ProductRef.value_pressure = value;
                                                    UiListFrame.isSpeaking=false;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // a frame reaching past the buffer ends the scan
                                    }
                                }
                            }
                            // The carry is dropped on every idle pass with bus testing on, so the
                            // next measurement starts its scan without old bytes.
                            carried = null;
                        }
                        break;
                }
            } while (ProductRef.stillReading);
        } else {
            // I2C path. It starts with a 20-byte read at 0x54 whose result is not kept, then
            // switches power on and branches by device name. Power goes off again when the branch
            // is left without an early return.
            Log.i("kavor", "IIC MODE");
            I2CCmd.readLong(mServiceMessenger, 0x54, 20);
            I2CCmd.setPowerOn(mServiceMessenger, true);
            // KD-2220 reads a 12-byte block at 0x50 every 5 s and builds a Kd2220Format from it
            // until stillReading is cleared.
            switch (bleDevice.getName()) {
                case "KD-2220": {
                    Log.i("KD-2220", "IN kd2220");
                    do {
                        byte[] data = I2CCmd.Read(mServiceMessenger, 0x50, 12);

                        Kd2220Format d2220 = new Kd2220Format(data);

                        SystemClock.sleep(5000);
                    } while (ProductRef.stillReading);
                    break;
                }

                // KD-2280 runs its own state loop. A memory read fetches the unit byte at 6, where
                // bit 2 set means Celsius, and the pointer byte at 0xb, where bit 7 marks a full
                // ring and the low nibble is the next slot. Records sit in two-byte slots at 0x50
                // + 2 * i, with nine slots in all.
                case "KD-2280":

                 ProductRef.curPID = PID.KD;
                 ProductRef.isBLE = true;
                 ProductRef.nfcCmdStatus = readOrSet();
                 while (ProductRef.stillReading) {
                     switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                          case BLE_READ_MEMORY:
                              ProductRef.isTransfer=true;
                              publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                              Log.d(TAG, "Start read temperature unit");
                              byte[] bData;
                              Kd2280Format kd2280;
                              int p;
                              boolean isFilled= false;

                              bData = I2CCmd.readNew(mServiceMessenger, 0x6, 1);
                              // A failed register read ends the whole task with a RETRAY toast;
                              // nothing has been saved yet.
                              if (bData == null) {
                                  ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                  publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
                                  return null;
                              }
                              ProductRef.Scale=((bData[0]&0x04)!=0);
                              SharedPrefsUtil.putValue(context,"kdunit",ProductRef.Scale);
                              Log.d(TAG, "temperature unit is " + (ProductRef.Scale?'C':'F'));
                              Log.d(TAG, "Start read temperature pointer");
                              bData = I2CCmd.readNew(mServiceMessenger, 0xb, 1);
                              if (bData == null) {
                                  ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                  publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
                                  return null;
                              }
                              // Example: pointer 0x83 means the ring is full and the next slot is
                              // 3, so slots 3 to 8 and then 0 to 2 are read, nine records. Pointer
                              // 0x04 reads slots 0 to 3, four records.
                              isFilled=((bData[0] & 0x80) != 0);
                              p=(bData[0] & 0x0f);
                              int rec=isFilled?9:p;
                              Log.d(TAG, "isFilled "+isFilled);
                              Log.d(TAG,"newP "+p);
                              // A cancel ends the record loops between records. The check after
                              // them then returns to IDEL without saving anything; when the list
                              // is still empty, NO_DATA is shown instead.
                              if(!ProductRef.isTransfer){
                                  ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                  break;
                              }
                              publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});
                              List<Kd2280Format> resultList = new ArrayList<>();
                              // Records carry no time of their own. Each gets the phone time at
                              // the start of the read plus one more second, so the first gets now
                              // + 1 s, the second now + 2 s, in read order.
                              Calendar calendar=new GregorianCalendar();
                              if (isFilled) {
                                  for (int i = p; i < 9; i++) {
                                      if(!ProductRef.isTransfer) break;
                                      Log.d(TAG, "read temperature index " + i);
                                      readMSg=resultList.size()+1+"/"+rec;
                                      publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});
                                      kd2280 = new Kd2280Format(I2CCmd.readNew(mServiceMessenger, 0x50 + 2 * i, 2));
                                      // One bad record aborts the whole read with a RETRAY toast
                                      // and ends the task, dropping the records read before it.
                                      if(!kd2280.isValid()) {
                                          ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                          publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
                                          return null;
                                      }
                                      calendar.add(Calendar.SECOND,1);
                                      kd2280.setDate(calendar.getTime());
                                      resultList.add(kd2280);
                                  }
                              }
                              for (int i = 0; i < p; i++) {
                                  if(!ProductRef.isTransfer) break;
                                  Log.d(TAG, "read temperature index " + i);
                                  readMSg=resultList.size()+1+"/"+rec;
                                  publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});
                                  kd2280 = new Kd2280Format(I2CCmd.readNew(mServiceMessenger, 0x50 + 2 * i, 2));
                                  if(!kd2280.isValid()) {
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
                                      return null;
                                  }
                                   calendar.add(Calendar.SECOND,1);
                                   kd2280.setDate(calendar.getTime());
                                   resultList.add(kd2280);
                              }

                              if (resultList.isEmpty()) {
                                  publishProgress(new Byte[]{(byte) NFCV.NO_DATA.ordinal()});
                                ProductRef.nfcCmdStatus =NFC_Interface.NFC_STATUS.IDEL.ordinal();
                              } else {
                                  if(!ProductRef.isTransfer){
                                      ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                      break;
                                  }
                                  // With the clear setting on, the pointer byte at 0xb is set to 0
                                  // through a two-byte read-modify-write, before the records are
                                  // saved.
                                  if(SharedPrefsUtil.getValue(context,"clear_mem"+ProductRef.select_type,false)){
                                      writeRetry(0xb,(byte)0);
                                  }
                                  for (Kd2280Format kd2280Format : resultList)
                                      new SaveResult(context).Data(kd2280Format);
                                  try {
                                      new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                                  } catch (RemoteException e) {
                                      e.printStackTrace();
                                  }
                                  publishProgress(new Byte[]{(byte) NFCV.GET_DATA.ordinal()});
                                  ProductRef.INFO = 0;
                                  ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                  ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                              }
                              break;
                          default:
                              break;
                        }
                    // Pause between passes of the KD-2280 state loop, including idle ones.
                    SystemClock.sleep(100);
                    }

                      break;
                // Nothing is read; the switch ends and power goes off.
                case "KI-8193": {
                    Log.i("rob123", "8193");
                    break;
                }
                // Sets deviceName and falls through to the generic info-block handling below.
                case "KP-6527":
                    ProductRef.deviceName ="KP-6527";
                default:  {
                    // Generic I2C devices: the 12-byte info block at 0x80 decides product and
                    // layout, and an invalid block ends the task after 3 s. OUWATCH only sets
                    // isBLE here. KD picks its product, forced to CBT for KD-2105. HOSPITAL
                    // passes, and any other product returns null at once.
                    device = new EPromInfoBLE(I2CCmd.Read(mServiceMessenger, 0x80, 12));
                    Log.d(TAG, "isValided: " + device.isValided() + ", retry 0");
                    if (!device.isValided()) {
                        SystemClock.sleep(3000);
                        return null;
                    }
                    Log.d(TAG, "PID " + device.getCurPID());
                    if (device.getCurPID() == PID.OUWATCH) {
                        ProductRef.isBLE = true;
                    } else {
                        switch (device.getCurPID()) {
                            case KD: {
                                KdRef.PRODUCT product = null;
                                if (bleDevice.getName().equals("KD-2105")) {
                                    product = KdRef.PRODUCT.CBT;
                                } else {
                                    product = KdRef.getProduct(KdRef.MODE.values()[(device.getDevice_type())]);
                                }
                                Log.d(TAG, "Product: " + device.getDevice_type());

                                if (product == null) {
                                    Log.d(TAG, "product == null");
                                    return null;
                                } else {
                                    Log.d(TAG, "product != null");
                                }

                                KdRef.setProduct(product);
                                ProductRef.refashScreen = true;
                                break;
                            }
                            case HOSPITAL:
                                break;
                            default:
                                return null;
                        }
                        ProductRef.isBLE = true;
                    }

                    // The last-memory block, 12 bytes at 0x6c and 8 at 0x78, is read twice, and
                    // both reads must parse and validate. A failure sets isTaskErr and ends the
                    // task. curPID is set from the info block after each read.
                    LastMemFormat lastMem;
                    try {
                        Log.d(TAG, "Read memory");
                        lastMem = new LastMemFormat(I2CCmd.Read(mServiceMessenger, 0x6c, 12), I2CCmd.Read(mServiceMessenger, 0x78, 8), device);
                        Log.d(TAG, "Read memory end");
                    } catch (Exception e) {
                        e.printStackTrace();
                        isTaskErr = true;
                        return null;
                    }
                    if (!lastMem.isValided()) {
                        isTaskErr = true;
                        return null;
                    }
                    Log.d(TAG, "Read memory end 11");
                    ProductRef.curPID = device.getCurPID();
                    try {
                        Log.d(TAG, "Read memory 2nd");
                        lastMem = new LastMemFormat(I2CCmd.Read(mServiceMessenger, 0x6c, 12), I2CCmd.Read(mServiceMessenger, 0x78, 8), device);
                        Log.d(TAG, "Read memory 2nd end");
                    } catch (Exception e) {
                        isTaskErr = true;
                        return null;
                    }
                    if (!lastMem.isValided()) {
                        isTaskErr = true;
                        return null;
                    }
                    Log.d(TAG, "Read memory 2nd end 11");

                    ProductRef.curPID = device.getCurPID();

                    switch (device.getCurPID()) {
                        // Card station: read its serial, map its CID to a client id, initialise it
                        // and settle any card left from an earlier session. Then its flags are
                        // polled every 500 ms for card insertion, sync requests, card errors and
                        // card making, until stillReading is cleared or the station stops
                        // answering.
                        case HOSPITAL: {
                            publishProgress(new Byte[]{(byte) NFCV.DDC_INIT.ordinal()});
                            byte[] bData = I2CCmd.readNew(mServiceMessenger, 0x78, 4);
                            if (bData == null) {
                                Log.e(TAG, "Hospital 讀取 DCC SN 失敗");
                                return null;
                            } else {
                                // The four bytes become a string through OUDigitalList, kept only
                                // if they form eight lowercase hex digits.
                                mDccSn = new OUDigitalList().push(bData).toString();
                                if (!mDccSn.matches("^[a-f0-9]{8}$")) {
                                    mDccSn = null;
                                }
                            }
                            // Profiles kept from an earlier session take the new serial.
                            if (hospitalData != null) {
                                hospitalData.setDccSn(mDccSn);
                            }
                            if (hospitalDataV2 != null) {
                                hospitalDataV2.setDccSn(mDccSn);
                            }
                            publishProgress(new Byte[]{(byte) NFCV.SHOW_TOAST.ordinal()});

                            byte[] cbuff = I2CCmd.readNew(mServiceMessenger, 0x36, 4);
                            if (cbuff == null) {
                                Log.e(TAG, "Hospital 讀取 CID 失敗");
                                return null;
                            }

                            Log.i("robCID","CID:"+cbuff[0]+"  "+cbuff[1]+" "+cbuff[2]);
                            CID =  String.format("%02d%02d%02d", cbuff[0], cbuff[1], cbuff[2]);
                            // Known CIDs store a client id and the phone prefix 886. An unknown
                            // CID leaves the stored values as they were.
                            switch (CID) {
                                case "913600":
                                    SharedPrefsUtil.putValue(context, "client_id", "dentist");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "913400":
                                    SharedPrefsUtil.putValue(context, "client_id", "tyvh");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "907700":
                                    SharedPrefsUtil.putValue(context, "client_id", "lichi");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "912500":
                                    SharedPrefsUtil.putValue(context, "client_id", "ruiyi");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "912701":
                                    SharedPrefsUtil.putValue(context, "client_id", "Jiamei");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "912700":
                                    SharedPrefsUtil.putValue(context, "client_id", "chiayi");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "009148":
                                    SharedPrefsUtil.putValue(context, "client_id", "Loving");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "009150":
                                    SharedPrefsUtil.putValue(context, "client_id", "icare");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "001111":
                                    SharedPrefsUtil.putValue(context, "client_id", "tree");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "001112":
                                    SharedPrefsUtil.putValue(context, "client_id", "beauty");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                            }
                            Log.i("robCID","CID:"+CID+"  "+ SharedPrefsUtil.getValue(context,"client_id",null));
                            final int retrylimit=3;
                            int failCount = 0;

                            // Initialisation: the current date with command 0x99 is written at
                            // 0x54 and the flags are read back from 0x80. There are up to four
                            // tries 100 ms apart, after which the task returns
                            // TIMEOUT_AND_RECONNECT. The raw read starts with a status byte, so
                            // raw byte 0 is status and the flags follow.
                            while (true) {
                                if (failCount > retrylimit) {
                                    Log.e(TAG, "Hospital 初始化失敗; retry" + failCount);
                                    return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                }
                                if (failCount > 0) {
                                    SystemClock.sleep(100);
                                }
                                failCount++;

                                InitFormat.setDate(new Date());
                                InitFormat.setCmd((byte) 0x99);
                                I2CCmd.Write(mServiceMessenger, 0x54, InitFormat.getData());
                                byte[] deviceInfo = I2CCmd.Read(mServiceMessenger, 0x80, 4);
                                // When raw byte 2 has bit 7 set, a card is already in. Bit 0x10 is
                                // then forced on and the init checks are skipped. After the copy
                                // below, that bit sits in the card-flag byte that read_DDC_data
                                // tests before reading the profile, so the profile is read again.
                                if ((deviceInfo != null) && ((deviceInfo[2] & 0x80) != 0)) {
                                    // Flag:= Initial On, Insert On
                                    Log.w(TAG, "Card already insert, not init time");
                                    deviceInfo[2] |= 0x10;
                                } else if ((deviceInfo == null) || (deviceInfo[0] != 0x02) || (deviceInfo[1] == 0xff)
                                        || ((deviceInfo[2] & 0x20) == 0)) {
                                    continue;
                                }
                                // Flag!:= Initial On, valid device info
                                byte[] info = new byte[4];
                                // From here deviceInfo holds four data bytes without the status
                                // byte: [0] carries the version nibble, [1] the card flags and [2]
                                // the error and new-card flags.
                                System.arraycopy(deviceInfo, 1, info, 0, info.length);
                                deviceInfo = info;
                                Log.i(TAG, "Hospital 初始化結束; device info " + Helper.getHexStr(deviceInfo));
                                int clearCount = 0;
                                // Bit 0x20 of the card flags is cleared and written back to 0x80,
                                // with up to four tries 100 ms apart before TIMEOUT_AND_RECONNECT.
                                do {
                                    if (clearCount > retrylimit) {
                                        Log.e(TAG, "清除 初始化 flag 錯誤 ;retry count " + clearCount);
                                        return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                    }
                                    if (clearCount > 0) {
                                        SystemClock.sleep(100);
                                    }
                                    clearCount++;
                                    deviceInfo[1] &= ~0x20;
                                }
                                while (!I2CCmd.Write(mServiceMessenger, 0x80, deviceInfo));
                                // Error flag 0x40: the card error is shown and the flags are
                                // polled every 800 ms. Polling stops when bits 0x80 and 0x10 are
                                // both set in byte 1 and the error bit is gone. Bit 0x10 is then
                                // cleared at 0x81 and setup continues. A failed poll or write ends
                                // the task.
                                if ((deviceInfo[2] & 0x40) != 0) {
                                    Log.w(TAG, "Card Err Flag On");
                                    publishProgress(new Byte[]{(byte) NFCV.CARD_ERROR.ordinal()});
                                    do {
                                        deviceInfo = I2CCmd.readNew(mServiceMessenger, 0x80, 4);
                                        if (deviceInfo == null) {
                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                        }
                                        Log.v(TAG, "Card Err deviceInfo" + Helper.getHexStr(deviceInfo));
                                        if ((deviceInfo[1] & 0x90) == 0x90 && (deviceInfo[2] & 0x40) == 0) {
                                            deviceInfo[1] &= ~0x10;             // clear insert
                                            if (!writeRetry(0x81, deviceInfo[1])) {
                                                return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                            }
                                            break;                              // Card Err Off; Flag:= valid device info
                                        } else {
                                            SystemClock.sleep(800);
                                        }
                                    } while (true);
                                }
                                // The low nibble of byte 0 is the station version: version 1 gets
                                // 130 slots, any other version 90.
                                int version = (deviceInfo[0] & 0x0f);
                                if (version == 1) {
                                    device.setMax_memory(130);
                                } else {
                                    device.setMax_memory(90);
                                }
                                NetworkInfo netinf = cm.getActiveNetworkInfo();
                                int flagPoint;
                                // Card already in at start: the current slot comes from pointer
                                // bytes 4 and 5, low byte only, modulo the slot count. Example:
                                // 0x01 0x9A gives 0x9A = 154, and 154 mod 90 = 64. The block then
                                // starts at word 0x30 + 64 * 0x16 = 1456, and its type byte is
                                // read at 1456 * 4.
                                if ((deviceInfo[1] & 0x80) != 0) {      // insert on
                                    Log.i(TAG, "Card already insert");
                                    byte[] readDataPointContinue = readDDCPointer();
                                    if (readDataPointContinue == null) {
                                        return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                    }
                                    int s = ((readDataPointContinue[4] & 0xff) << 8) + (readDataPointContinue[5] & 0xff);
                                    s = (s & 0xff) % device.getMax_memory();

                                    int data1Addr = 0x30 + s * 0x16;
                                    byte[] dataType = I2CCmd.readNew(mServiceMessenger, data1Addr * 4, 1);
                                    if (dataType == null) {
                                        return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                    } else {
                                        // Bit 7 of the type byte clear means card type 2; set
                                        // means type 1.
                                        HospitalRef.setCardType(((dataType[0] >> 7) & 0x01) == 0 ? 2 : 1);
                                    }
                                    // Version 2, or version 3 with a type 2 card, uses the second
                                    // profile format. Version 1, or version 3 with a type 1 card,
                                    // uses the first. Other versions only set flagPoint to 0.
                                    if (version != 1 && !(version == 3 && HospitalRef.getCardType() == 1)) {
                                        if (version == 2 || version == 3 && HospitalRef.getCardType() == 2) {
                                            Kp7800FormatV2 realData = readDdcProfileV2(null, data1Addr);
                                            // If the kept profile holds data and belongs to
                                            // another card, or the new profile could not be read,
                                            // the kept profile is saved with the current ACPC and
                                            // BMI. The display is then cleared and the new profile
                                            // takes its place. The same card keeps the old object
                                            // with its readings.
                                            if (dccHasData(hospitalDataV2)) {
                                                Log.i(TAG, "Has previous data V2");
                                                if (realData != null && realData.getCardId() != null
                                                        && realData.getCardId().equals(hospitalDataV2.getCardId())) {
                                                } else {
                                                    Log.i(TAG, "Current profile " + realData
                                                            + " not equal previous" + hospitalDataV2);
                                                    hospitalDataV2.setKgACPC(ProductRef.ACPC);
                                                    hospitalDataV2.setKs_bmi(ProductRef.Bmi);
                                                    new SaveResult(context).Data(hospitalDataV2);
                                                    clearDdcDisplayData();
                                                    hospitalDataV2 = realData;
                                                }
                                            } else {
                                                Log.i(TAG, "No previous data");
                                                clearDdcDisplayData();
                                                hospitalDataV2 = realData;
                                            }
                                            publishProgress(new Byte[]{(byte) NFCV.DDC_RECONNECT.ordinal()});
                                            flagPoint = 0x80;
                                        } else {
                                            if (version == 3) {
                                                publishProgress(new Byte[]{(byte) NFCV.DDC_RECONNECT.ordinal()});
                                            }
                                            flagPoint = 0;
                                        }
                                    } else {
                                        Kp7800Format realData = null;
                                        if (version == 1) {
                                            // Version 1 slots are 15 words apart; version 3 uses
                                            // the 22-word address computed above.
                                            realData = readDdcProfileV1(null, 0x30 + s * 15);
                                        } else if (version == 3) {
                                            realData = readDdcProfileV1(null, data1Addr);
                                        }
                                        if (dccHasData(hospitalData)) {
                                            if (realData != null && realData.getRocId() != null
                                                    && realData.getRocId().equals(hospitalData.getRocId())) {
                                            } else {
                                                Log.i(TAG, "Current profile " + realData
                                                        + " not equal previous" + hospitalData);
                                                hospitalData.setKgACPC(ProductRef.ACPC);
                                                hospitalData.setKs_bmi(ProductRef.Bmi);
                                                new SaveResult(context).Data(hospitalData);
                                                clearDdcDisplayData();
                                                hospitalData = realData;
                                            }
                                        } else {
                                            Log.i(TAG, "No previous data");
                                            clearDdcDisplayData();
                                            hospitalData = realData;
                                        }
                                        publishProgress(new Byte[]{(byte) NFCV.DDC_RECONNECT.ordinal()});
                                        flagPoint = 0x80;
                                    }
                                } else {
                                    Log.w(TAG, "Card not insert");
                                    if (version == 1 || version == 3 && HospitalRef.getCardType() == 1) {
                                        if (dccHasData(hospitalData)) {
                                            Log.i(TAG,"Has previous data");
                                            hospitalData.setKgACPC(ProductRef.ACPC);
                                            hospitalData.setKs_bmi(ProductRef.Bmi);
                                            List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                            resultList.add(new SaveResult(context).Data(hospitalData));
                                            if (netinf == null || !netinf.isConnected()) {
                                                publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                            }else {

                                                // The upload task is started from mHandler's thread
                                                // rather than from this worker thread.
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new DDCToCloudTask(ProductRef.cur_activity,
                                                                resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                                    }
                                                });
                                            }
                                        }
                                        hospitalData = new Kp7800Format();
                                        publishProgress(new Byte[]{(byte) NFCV.DDC_CONNECT.ordinal()});
                                    }else if(version == 2 || version == 3 && HospitalRef.getCardType() == 2) {
                                        if (dccHasData(hospitalDataV2)) {
                                            Log.i(TAG,"Has previous data");
                                            hospitalDataV2.setKgACPC(ProductRef.ACPC);
                                            hospitalDataV2.setKs_bmi(ProductRef.Bmi);
                                            List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                            resultList.add(new SaveResult(context).Data(hospitalDataV2));
                                            if (netinf == null || !netinf.isConnected()) {
                                                publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                            }else {

                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new DDCToCloudTask(ProductRef.cur_activity,
                                                                resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                                    }
                                                });
                                            }
                                        }
                                        hospitalDataV2 = new Kp7800FormatV2();
                                        publishProgress(new Byte[]{(byte) NFCV.DDC_CONNECT_V2.ordinal()});
                                    } else if (version == 3) {
                                        publishProgress(new Byte[]{(byte) NFCV.DDC_CONNECT_V2.ordinal()});
                                    }
                                    clearDdcDisplayData();
                                    flagPoint = 0;
                                }
                                // Main station loop: every 500 ms it reads the flags, handles an
                                // error flag first, then acts on nfcCmdStatus. flagPoint tracks
                                // what the screen shows: 0 idle, 0x80 card read, 0x40 sync done,
                                // 0xff error shown.
                                SystemClock.sleep(500);
                                int cardExitCount = 0;
                                do {
                                    // readDDCDeviceInfo has already cleared stillReading when it
                                    // returns null.
                                    deviceInfo = readDDCDeviceInfo();
                                    if (deviceInfo == null) {
                                        return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                    }
                                    Log.v(TAG, "deviceInfo " + Helper.getHexStr(deviceInfo));
                                    // The card error dialog is shown once per error spell.
                                    // flagPoint 0xff remembers that it was shown and goes back to
                                    // 0 once the flag clears.
                                    if ((deviceInfo[2] & 0x40) != 0) {
                                        Log.w(TAG, "Card Err Flag On " + Helper.getHexStr(deviceInfo));
                                        if (flagPoint != 0xff) {
                                            publishProgress(new Byte[]{(byte) NFCV.CARD_ERROR.ordinal()});
                                        }
                                        flagPoint = 0xff;
                                        SystemClock.sleep(800);
                                        continue;
                                    }
                                    if (flagPoint == 0xff) {
                                        flagPoint = 0;
                                    }
                                    // The version is re-read on every pass and stored in
                                    // HospitalRef and in the 7800Version setting.
                                    version = (deviceInfo[0] & 0x0f);
                                    HospitalRef.setVersion(version);
                                    SharedPrefsUtil.putValue(context, "7800Version", version);
                                    switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                                        // Card making: if the profile has an email, it is first
                                        // uploaded and the returned id is stored. No network, or a
                                        // failed upload, sends the state back to
                                        // WAIT_BLE_CARD_DATA. The card is written after that, and
                                        // the new-card flag is cleared at the end.
                                        case BLE_CARD_MAKER: {
                                            CardInfoRes infoRsp = null;
                                            boolean needUploadCard = false;
                                            if (ProductRef.cardinfo.getEmail() != null
                                                    && !ProductRef.cardinfo.getEmail().isEmpty()) {
                                                needUploadCard = true;
                                            }
                                            if (needUploadCard) {
                                                NetworkInfo info1 = cm.getActiveNetworkInfo();
                                                if (info1 == null || !info1.isConnected()) {
                                                    publishProgress(new Byte[]{(byte) NFCV.NET_ERROR.ordinal()});
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                    break;
                                                }
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_UPLOAD.ordinal()});
                                                // Height is parsed as a base-10 integer for the
                                                // upload; the server's answer holds the id and card
                                                // fields used in the report below.
                                                infoRsp = GlobalConnectServer.uploadCardInfo(new CardInfo(
                                                        null,
                                                        ProductRef.cardinfo.getEmail(),
                                                        null,
                                                        ProductRef.cardinfo.getCountry(),
                                                        ProductRef.cardinfo.getGroup(),
                                                        ProductRef.cardinfo.getSn(),
                                                        ProductRef.cardinfo.getFirstName(),
                                                        ProductRef.cardinfo.getLastName(),
                                                        ProductRef.cardinfo.getSex(),
                                                        Integer.parseInt(ProductRef.cardinfo.getHeight(), 10),
                                                        ProductRef.cardinfo.getBirthdayIsoStr(),
                                                        ProductRef.cardinfo.getPhonePrefix(),
                                                        ProductRef.cardinfo.getPhone()));
                                                if (infoRsp == null) {
                                                    publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_UPLOAD_FAIL.ordinal()});
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                    break;
                                                }
                                                ProductRef.cardinfo.setUserid(infoRsp.getData().getId());
                                                ProductRef.refashScreen = true;
                                            }
                                            // InitMode receives this task. The profile bytes
                                            // packed by Kp7800MakerFormat go to word 8000 before
                                            // BLE4CardMaker.Write runs. A profile that cannot be
                                            // packed shows MAKE_CARD_INFO_ERR and counts as a
                                            // failure.
                                            BLE4CardMaker.InitMode(mServiceMessenger,this);
                                            boolean success = false;
                                            Kp7800MakerFormat upload = new Kp7800MakerFormat();
                                            if (upload.setCardBytes(ProductRef.cardinfo)) {
                                                I2CCmd.Write(mServiceMessenger, 8000, upload.getCardBytes());
                                                success = BLE4CardMaker.Write(mServiceMessenger, BLE4STRealtimeTask1.this);
                                            } else {
                                                success = false;
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_INFO_ERR.ordinal()});
                                            }
                                            // With an email, the server is told whether writing
                                            // succeeded. If that report fails, a written card
                                            // still ends on the result screen with a sync-failed
                                            // message, and an unwritten card returns to
                                            // WAIT_BLE_CARD_DATA.
                                            if (needUploadCard) {
                                                ReportMakeCardReq reportReq = new ReportMakeCardReq(infoRsp.getData().getEmail(),
                                                        infoRsp.getData().getCountry(),
                                                        infoRsp.getData().getGroup(),
                                                        infoRsp.getData().getCardSN(),
                                                        success);
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_REPORT.ordinal()});
                                                if (GlobalConnectServer.reportMakeCard(infoRsp.getData().getId(), reportReq) == null) {
                                                    Log.e(TAG, "Report make card status fail");
                                                    if (success) {
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_REPORT_SUCCESS_FAIL.ordinal()});
                                                        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    } else {
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_REPORT_UNSUCCESS_FAIL.ordinal()});
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                    }
                                                } else {
                                                    if (success) {
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_OK.ordinal()});
                                                        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    } else {
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_FAIL.ordinal()});
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                    }
                                                }
                                            } else {
                                                if (success) {
                                                    publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_OK.ordinal()});
                                                    ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                } else {
                                                    publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_FAIL.ordinal()});
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                }
                                            }
                                            // A failed flag clear ends the task.
                                            if (!clearNewCardFlag(deviceInfo)) {
                                                return null;
                                            }
                                        }
                                        break;
                                        // Waiting for profile input: version 1 stations go
                                        // straight to IDEL. Once the screen has left INIT_SETTING,
                                        // the new-card flag is cleared, creation is cancelled and
                                        // the state returns to IDEL.
                                        case WAIT_BLE_CARD_DATA: {
                                            if (version == 1) {
                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                            }
                                            if (ProductRef.screen_type != SCREEN_TYPE.INIT_SETTING.ordinal()) {
                                                if (!clearNewCardFlag(deviceInfo)) {
                                                    return null;
                                                }
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_CANCEL.ordinal()});
                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                            }
                                        }
                                        break;
                                        // Normal polling, per version. An exception inside is
                                        // printed and the loop goes on.
                                        default:
                                            try {
                                                if (version == 1) {
                                                    Log.i(TAG, "Hospital Version 1");
                                                    // Card in (byte 1 bit 7): the reading dialog is
                                                    // shown the first time, then the current block and
                                                    // any readings its flags announce are read. Version
                                                    // 1 slots are 15 words apart. Pointer low byte 0x85
                                                    // = 133, 133 mod 130 = 3, so the block is at word
                                                    // 0x30 + 45.
                                                    if ((deviceInfo[1] & 0x80) == 0x80) {                   //Card insert
                                                        if (flagPoint == 0) {
                                                            publishProgress(new Byte[]{(byte) NFCV.READ_CARD.ordinal()});
                                                        }
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        int s = ((readDataPointContinue[4] & 0xff) << 8) + (readDataPointContinue[5] & 0xff);
                                                        s = ((s & 0xff) % device.getMax_memory()) * 15;
                                                        flagPoint = 0x80;
                                                        try {
                                                            read_DDC_data(0x30 + s, deviceInfo);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "read_DDC_data Error " + e.getMessage());
                                                            e.printStackTrace();
                                                        }
                                                        cardExitCount = 0;
                                                    } else if ((deviceInfo[1] & 0x40) == 0x40) {
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_WAIT.ordinal()});
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        // Start and end slots come from pointer bytes 0-1
                                                        // and 2-3, low byte only. Slots s to e-1 are read,
                                                        // past the ring's last slot to 0. The loop stops at
                                                        // the first block that cannot be read.
                                                        int s = (((readDataPointContinue[0] & 0xff) << 8) + (readDataPointContinue[1] & 0xff)) & 0xff;
                                                        int e = (((readDataPointContinue[2] & 0xff) << 8) + (readDataPointContinue[3] & 0xff)) & 0xff;
                                                        Log.i(TAG, "Read Data from " + s + " to " + e);
                                                        List<Kp7800Format> resultList = new ArrayList<Kp7800Format>();
                                                        int i = s;
                                                        // Example with 130 slots, start 128 and end 2: slots
                                                        // 128, 129, 0 and 1 are read. With start equal to
                                                        // end nothing is read.
                                                        for (; i != e; i = (i + 1) % device.getMax_memory()) {
                                                            Kp7800Format rec = read_DDC_data_Block(0x30 + i * 15);        // real time read data, last read start address +=15 for next profile
                                                            if (rec == null) {
                                                                break;
                                                            } else {
                                                                rec.setDccSn(mDccSn);
                                                            }
                                                            resultList.add(rec);
                                                        }
                                                        if (resultList.size() > 0) {
                                                            for (int m = 0; m < resultList.size(); m++)
                                                                new SaveResult(context).Data(resultList.get(m));
                                                        }


                                                        // The start pointer moves to the first slot not
                                                        // read, so the next sync resumes there.
                                                        readDataPointContinue[0] = (byte) ((i >> 8) & 0xff);
                                                        readDataPointContinue[1] = (byte) (i & 0xff);
                                                        boolean ok = false;
                                                        int writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "寫入 Start pointer fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x6c, readDataPointContinue);
                                                        }
                                                        // Zero card flags are written to 0x80 with up to
                                                        // four tries; failure ends the task.
                                                        deviceInfo[1] = 0x00;
                                                        ok = false;
                                                        writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "Clear All flag fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x80, deviceInfo);
                                                        }
                                                        // 0x54 gets 10 when every slot was read (i reached
                                                        // e) and 5 when the walk stopped early; then 0x64
                                                        // gets 11. Each is a two-byte read-modify-write.
                                                        if (!writeRetry(0x54, i == e ? (byte) 10 : (byte) 5)) {
                                                            return null;
                                                        }
                                                        if (!writeRetry(0x64, (byte) 11)) {
                                                            return null;
                                                        }
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_FINISH.ordinal()});
                                                        flagPoint = 0x40;
                                                    } else {
                                                        // Neither card nor sync. After a sync, the shown
                                                        // data is cleared and the card prompt appears. After
                                                        // a read card, the first such pass only counts. On
                                                        // the second, a user name plus any reading saves the
                                                        // record, passes it to the measure caller and
                                                        // uploads it or reports a network error. A name with
                                                        // no reading shows the prompt. The display and
                                                        // profile are then reset.
                                                        NetworkInfo info1 = cm.getActiveNetworkInfo();
                                                        if (flagPoint == 0x40) {
                                                            if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                clearDdcDisplayData();
                                                                hospitalData = new Kp7800Format();
                                                            }
                                                            publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD.ordinal()});
                                                            flagPoint = 0;
                                                        } else if (flagPoint == 0x80) {
                                                            if (cardExitCount < 1) {
                                                                cardExitCount++;
                                                                Log.i("Hospital", "card exit " + cardExitCount);
                                                            } else {
                                                                if (ProductRef.userName == null || ProductRef.userName.equals("")) {
                                                                } else if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                    hospitalData.setKgACPC(ProductRef.ACPC);
                                                                    hospitalData.setKs_bmi(ProductRef.Bmi);
                                                                    hospitalData.setDccSn(mDccSn);
                                                                    final List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                                                    resultList.add(new SaveResult(context).Data(hospitalData));
                                                                    if (resultList.size() > 0) {
                                                                        HospitalRef.setResultToDccMeasureCaller(context, resultList.get(0));
                                                                    }
                                                                    if (info1 == null || !info1.isConnected()) {
                                                                        publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                                                        HospitalRef.finishAfterDccMeasureDone(context);
                                                                    } else {
                                                                        mHandler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                new DDCToCloudTask(ProductRef.cur_activity,
                                                                                        resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                                                            }
                                                                        });
                                                                    }
                                                                }else{
                                                                    publishProgress(new Byte[] {(byte) NFCV.PLS_INSERT_CARD.ordinal()});
                                                                }
                                                                clearDdcDisplayData();
                                                                hospitalData = new Kp7800Format();
                                                                cardExitCount = 0;
                                                                flagPoint = 0;
                                                            }
                                                        }
                                                    }
                                                } else if (version == 2) {
                                                    Log.i(TAG, "Hospital Version 2");
                                                    // New empty card (byte 2 bit 7): its 12-byte id at
                                                    // 0xb4 is read with up to four tries. Country, group
                                                    // and serial of the shared card profile are then
                                                    // filled, and the profile screen opens with the
                                                    // state WAIT_BLE_CARD_DATA. The new-card flag is
                                                    // cleared either way.
                                                    if ((deviceInfo[2] & 0x80) == 0x80) {                   // new empty card
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_NEW.ordinal()});
                                                        int readCount = 0;
                                                        byte[] cardIdData;
                                                        do {
                                                            if (readCount++ > 3) {
                                                                Log.e(TAG, "Read Empty Card Id fail; retry count" + readCount);
                                                                return null;
                                                            }
                                                            cardIdData = I2CCmd.Read(mServiceMessenger, 0xb4, 12);
                                                        } while (cardIdData == null || cardIdData[0] != 2 || cardIdData[1] == 0xff);
                                                        Kp7800FormatV2 newCard = new Kp7800FormatV2();
                                                        newCard.setCardId(cardIdData, 12);
                                                        // Listed client ids get country TWN with index 1;
                                                        // any other id gets "---" with index 0.
                                                        switch (ConnectServer.getClientId()) {
                                                            case "tyvh":
                                                            case "lichi":
                                                            case "beauty":
                                                            case "chiayi":
                                                            case "dentist":
                                                            case "Jiamei":
                                                            case "tree":
                                                            case "Loving":
                                                            case "icare":
                                                                ProductRef.cardinfo.setCountry("TWN");
                                                                ProductRef.cardinfo.setCountryIndex(1);
                                                                break;
                                                            default:
                                                                ProductRef.cardinfo.setCountry("---");
                                                                ProductRef.cardinfo.setCountryIndex(0);
                                                                break;
                                                        }
                                                        ProductRef.cardinfo.setGroup(newCard.getGroupCode());
                                                        ProductRef.cardinfo.setSn(newCard.getNfcCode());
                                                        Log.i(TAG, "新卡卡號為 " + newCard.getCardId());
                                                        if (newCard.getCardId() != null) {
                                                            ProductRef.isSelected = new SparseBooleanArray();
                                                            ProductRef.setScreenType(SCREEN_TYPE.RESULT);
                                                            ProductRef.setScreenType(SCREEN_TYPE.INIT_SETTING);
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                            ProductRef.refashScreen = true;
                                                        }
                                                        if (!clearNewCardFlag(deviceInfo)) {
                                                            return null;
                                                        }
                                                    } else if ((deviceInfo[1] & 0x80) == 0x80) {                   //Card insert
                                                        if (flagPoint == 0) {
                                                            publishProgress(new Byte[]{(byte) NFCV.READ_CARD_V2.ordinal()});
                                                        }
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        int s = ((readDataPointContinue[4] & 0xff) << 8) + (readDataPointContinue[5] & 0xff);
                                                        // Version 2 slots are 22 words apart: low byte 95
                                                        // mod 90 = 5, so the block is at word 0x30 + 110.
                                                        s = ((s & 0xff) % device.getMax_memory()) * 22;
                                                        flagPoint = 0x80;
                                                        try {
                                                            read_DDC_data_V2(0x30 + s, deviceInfo);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "read_DDC_data Error " + e.getMessage());
                                                            e.printStackTrace();
                                                        }
                                                        cardExitCount = 0;
                                                    } else if ((deviceInfo[1] & 0x40) == 0x40) {
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_WAIT.ordinal()});
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        int s = (((readDataPointContinue[0] & 0xff) << 8) + (readDataPointContinue[1] & 0xff)) & 0xff;
                                                        int e = (((readDataPointContinue[2] & 0xff) << 8) + (readDataPointContinue[3] & 0xff)) & 0xff;
                                                        Log.i(TAG, "Read Data from " + s + " to " + e);
                                                        List<Kp7800FormatV2> resultList = new ArrayList<Kp7800FormatV2>();
                                                        int i = s;
                                                        // Same walk and pointer rules as version 1, with
                                                        // 22-word blocks read in the second profile format.
                                                        for (; i != e; i = (i + 1) % device.getMax_memory()) {
                                                            Kp7800FormatV2 rec = read_DDC_data_BlockV2(0x30 + i * 22);        // real time read data, last read start address +=22 for next profile
                                                            if (rec == null) {
                                                                break;
                                                            } else {
                                                                rec.setDccSn(mDccSn);
                                                            }
                                                            resultList.add(rec);
                                                        }
                                                        if (resultList.size() > 0) {
                                                            for (int m = 0; m < resultList.size(); m++)
                                                                new SaveResult(context).Data(resultList.get(m));
                                                        }


                                                        readDataPointContinue[0] = (byte) ((i >> 8) & 0xff);
                                                        readDataPointContinue[1] = (byte) (i & 0xff);
                                                        boolean ok = false;
                                                        int writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "寫入 Start pointer fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x6c, readDataPointContinue);
                                                        }
                                                        deviceInfo[1] = 0x00;
                                                        ok = false;
                                                        writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "Clear All flag fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x80, deviceInfo);
                                                        }
                                                        if (!writeRetry(0x54, i == e ? (byte) 10 : (byte) 5)) {
                                                            return null;
                                                        }
                                                        if (!writeRetry(0x64, (byte) 11)) {
                                                            return null;
                                                        }
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_FINISH.ordinal()});
                                                        flagPoint = 0x40;
                                                    } else {
                                                        NetworkInfo info1 = cm.getActiveNetworkInfo();
                                                        // Card removal works as for version 1, but uses the
                                                        // second profile format and the second-format
                                                        // prompts.
                                                        if (flagPoint == 0x40) {
                                                            if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                clearDdcDisplayData();
                                                                hospitalDataV2 = new Kp7800FormatV2();
                                                            }
                                                            publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD_V2.ordinal()});
                                                            flagPoint = 0;
                                                            Log.i(TAG, " === PLS_INSERT_CARD === " + flagPoint);
                                                        } else if (flagPoint == 0x80) {
                                                            if (cardExitCount < 1) {
                                                                cardExitCount++;
                                                                Log.i(TAG, "Hospital card exit " + cardExitCount);
                                                            } else {
                                                                if (ProductRef.userName == null || ProductRef.userName.equals("")) {
                                                                } else if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                    hospitalDataV2.setKgACPC(ProductRef.ACPC);
                                                                    hospitalDataV2.setKs_bmi(ProductRef.Bmi);
                                                                    hospitalDataV2.setDccSn(mDccSn);
                                                                    final List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                                                    resultList.add(new SaveResult(context).Data(hospitalDataV2));
                                                                    if (resultList.size() > 0) {
                                                                        HospitalRef.setResultToDccMeasureCaller(context, resultList.get(0));
                                                                    }
                                                                    if (info1 == null || !info1.isConnected()) {
                                                                        publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                                                        HospitalRef.finishAfterDccMeasureDone(context);
                                                                    } else {
                                                                        mHandler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                new DDCToCloudTask(ProductRef.cur_activity,
                                                                                        resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                                                            }
                                                                        });
                                                                    }
                                                                }else{
                                                                    publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD_V2.ordinal()});
                                                                }
                                                                clearDdcDisplayData();
                                                                hospitalDataV2 = new Kp7800FormatV2();
                                                                cardExitCount = 0;
                                                                flagPoint = 0;
                                                            }
                                                        }
                                                    }
                                                } else if (version == 3) {
                                                    Log.i(TAG, "Hospital Version 3");
                                                    // A version 3 new card is handled exactly like a
                                                    // version 2 new card.
                                                    if ((deviceInfo[2] & 0x80) == 0x80) {                   // new empty card
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_NEW.ordinal()});
                                                        int readCount = 0;
                                                        byte[] cardIdData;
                                                        do {
                                                            if (readCount++ > 3) {
                                                                Log.e(TAG, "Read Empty Card Id fail; retry count" + readCount);
                                                                return null;
                                                            }
                                                            cardIdData = I2CCmd.Read(mServiceMessenger, 0xb4, 12);
                                                        } while (cardIdData == null || cardIdData[0] != 2 || cardIdData[1] == 0xff);
                                                        Kp7800FormatV2 newCard = new Kp7800FormatV2();
                                                        newCard.setCardId(cardIdData, 12);
                                                        switch (ConnectServer.getClientId()) {
                                                            case "tyvh":
                                                            case "lichi":
                                                            case "beauty":
                                                            case "chiayi":
                                                            case "dentist":
                                                            case "Jiamei":
                                                            case "tree":
                                                            case "Loving":
                                                            case "icare":
                                                                ProductRef.cardinfo.setCountry("TWN");
                                                                ProductRef.cardinfo.setCountryIndex(1);
                                                                break;
                                                            default:
                                                                ProductRef.cardinfo.setCountry("---");
                                                                ProductRef.cardinfo.setCountryIndex(0);
                                                                break;
                                                        }
                                                        ProductRef.cardinfo.setGroup(newCard.getGroupCode());
                                                        ProductRef.cardinfo.setSn(newCard.getNfcCode());
                                                        Log.i(TAG, "新卡卡號為 " + newCard.getCardId());
                                                        if (newCard.getCardId() != null) {
                                                            ProductRef.isSelected = new SparseBooleanArray();
                                                            ProductRef.setScreenType(SCREEN_TYPE.RESULT);
                                                            ProductRef.setScreenType(SCREEN_TYPE.INIT_SETTING);
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                            ProductRef.refashScreen = true;
                                                        }
                                                        if (!clearNewCardFlag(deviceInfo)) {
                                                            return null;
                                                        }
                                                    } else if ((deviceInfo[1] & 0x80) == 0x80) {                   //Card insert
                                                        if (flagPoint == 0) {
                                                            publishProgress(new Byte[]{(byte) NFCV.READ_CARD_V2.ordinal()});

                                                        }
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        // Version 3 card in: the block's type bit picks the
                                                        // first-format or second-format reader, both using
                                                        // the 22-word address.
                                                        int s = ((readDataPointContinue[4] & 0xff) << 8) + (readDataPointContinue[5] & 0xff);
                                                        s = (s & 0xff) % device.getMax_memory();

                                                        int data1Addr = 0x30 + s * 0x16;
                                                        byte[] dataType = I2CCmd.readNew(mServiceMessenger, data1Addr * 4, 1);
                                                        if (dataType == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        } else {
                                                            HospitalRef.setCardType(((dataType[0] >> 7) & 0x01) == 0 ? 2 : 1);
                                                        }
                                                        flagPoint = 0x80;
                                                        try {
                                                            if (HospitalRef.getCardType() == 1) {
                                                                read_DDC_data(data1Addr, deviceInfo);
                                                            } else if (HospitalRef.getCardType() == 2) {
                                                                read_DDC_data_V2(data1Addr, deviceInfo);
                                                            } else {
                                                                Log.w(TAG, "unknow dataTypeOfDccV3 " + HospitalRef.getCardType());
                                                            }
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "read_DDC_data Error " + e.getMessage());
                                                            e.printStackTrace();
                                                        }
                                                        cardExitCount = 0;
                                                    } else if ((deviceInfo[1] & 0x40) == 0x40) {
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_WAIT.ordinal()});
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        int s = (((readDataPointContinue[0] & 0xff) << 8) + (readDataPointContinue[1] & 0xff)) & 0xff;
                                                        int e = (((readDataPointContinue[2] & 0xff) << 8) + (readDataPointContinue[3] & 0xff)) & 0xff;
                                                        Log.i(TAG, "Read Data from " + s + " to " + e);
                                                        List<Kp7800Format> resultList1 = new ArrayList<Kp7800Format>();
                                                        List<Kp7800FormatV2> resultList2 = new ArrayList<Kp7800FormatV2>();
                                                        int i = s;
                                                        // For version 3, each slot's type byte is read
                                                        // first, and the block goes to the matching reader
                                                        // and list. A failed type read or block read stops
                                                        // the walk at that slot.
                                                        for (; i != e; i = (i + 1) % device.getMax_memory()) {
                                                            int dataBlockAddr = 0x30 + i * 22;
                                                            byte[] dataType = I2CCmd.readNew(mServiceMessenger, dataBlockAddr * 4, 1);
                                                            if (dataType == null) {
                                                                break;
                                                            }
                                                            int blockType = ((dataType[0] >> 7) & 0x01) == 0 ? 2 : 1;
                                                            if (blockType == 1) {
                                                                Kp7800Format rec = read_DDC_data_Block(dataBlockAddr);        // real time read data, last read start address +=22 for next profile
                                                                if (rec == null) {
                                                                    break;
                                                                } else {
                                                                    rec.setDccSn(mDccSn);
                                                                }
                                                                resultList1.add(rec);
                                                            } else if (blockType == 2) {
                                                                Kp7800FormatV2 rec = read_DDC_data_BlockV2(dataBlockAddr);        // real time read data, last read start address +=22 for next profile
                                                                if (rec == null) {
                                                                    break;
                                                                } else {
                                                                    rec.setDccSn(mDccSn);
                                                                }
                                                                resultList2.add(rec);
                                                            } else {
                                                                Log.w(TAG, "unknow dataType " + blockType);
                                                            }
                                                        }
                                                        if (resultList1.size() > 0) {
                                                            for (int m = 0; m < resultList1.size(); m++) {
                                                                new SaveResult(context).Data(resultList1.get(m));
                                                            }
                                                        }
                                                        if (resultList2.size() > 0) {
                                                            for (int m = 0; m < resultList2.size(); m++) {
                                                                new SaveResult(context).Data(resultList2.get(m));
                                                            }
                                                        }

                                                        readDataPointContinue[0] = (byte) ((i >> 8) & 0xff);
                                                        readDataPointContinue[1] = (byte) (i & 0xff);
                                                        boolean ok = false;
                                                        int writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "寫入 Start pointer fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x6c, readDataPointContinue);
                                                        }
                                                        deviceInfo[1] = 0x00;
                                                        ok = false;
                                                        writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "Clear All flag fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x80, deviceInfo);
                                                        }
                                                        if (!writeRetry(0x54, i == e ? (byte) 10 : (byte) 5)) {
                                                            return null;
                                                        }
                                                        if (!writeRetry(0x64, (byte) 11)) {
                                                            return null;
                                                        }
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_FINISH.ordinal()});
                                                        flagPoint = 0x40;
                                                    } else {
                                                        NetworkInfo info1 = cm.getActiveNetworkInfo();
                                                        // Version 3 resets both profiles. The one saved on
                                                        // removal follows the type of the card read last.
                                                        if (flagPoint == 0x40) {
                                                            if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                clearDdcDisplayData();
                                                                hospitalData = new Kp7800Format();
                                                                hospitalDataV2 = new Kp7800FormatV2();
                                                            }
                                                            publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD_V2.ordinal()});
                                                            flagPoint = 0;
                                                            Log.i(TAG, " === PLS_INSERT_CARD === " + flagPoint);
                                                        } else if (flagPoint == 0x80) {
                                                            if (cardExitCount < 1) {
                                                                cardExitCount++;
                                                                Log.i(TAG, "Hospital card exit " + cardExitCount);
                                                            } else {
                                                                if (ProductRef.userName == null || ProductRef.userName.equals("")) {
                                                                } else if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                    final List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                                                    if (HospitalRef.getCardType() == 1) {
                                                                        hospitalData.setKgACPC(ProductRef.ACPC);
                                                                        hospitalData.setKs_bmi(ProductRef.Bmi);
                                                                        hospitalData.setDccSn(mDccSn);
                                                                        resultList.add(new SaveResult(context).Data(hospitalData));
                                                                    } else if (HospitalRef.getCardType() == 2) {
                                                                        hospitalDataV2.setKgACPC(ProductRef.ACPC);
                                                                        hospitalDataV2.setKs_bmi(ProductRef.Bmi);
                                                                        hospitalDataV2.setDccSn(mDccSn);
                                                                        resultList.add(new SaveResult(context).Data(hospitalDataV2));
                                                                    } else {
                                                                        Log.w(TAG, "unknow dataTypeOfDccV3 " + HospitalRef.getCardType());
                                                                    }
                                                                    if (resultList.size() > 0) {
                                                                        HospitalRef.setResultToDccMeasureCaller(context, resultList.get(0));
                                                                    }
                                                                    if (info1 == null || !info1.isConnected()) {
                                                                        publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                                                        HospitalRef.finishAfterDccMeasureDone(context);
                                                                    } else {
                                                                        mHandler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                new DDCToCloudTask(ProductRef.cur_activity,
                                                                                        resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                                                            }
                                                                        });
                                                                    }
                                                                }else{
                                                                    publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD_V2.ordinal()});
                                                                }
                                                                clearDdcDisplayData();
                                                                hospitalData = new Kp7800Format();
                                                                hospitalDataV2 = new Kp7800FormatV2();
                                                                cardExitCount = 0;
                                                                flagPoint = 0;
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            break;
                                    }
                                    // Half-second pause between station polls.
                                    SystemClock.sleep(500);
                                } while (ProductRef.stillReading);
                                break;
                            }
                        }
                        break;
                        // OUWATCH: when it is the selected product, the separate multi-product
                        // loop runs and the task ends with it. Otherwise a state loop reads memory
                        // for the selected product, writes settings or makes a card.
                        case OUWATCH:    // ************* OUWATCH ----------------------
                            System.out.println("device.getCurPID() " + device.getCurPID());
                            if (PID.OUWATCH.ordinal() == ProductRef.select_type) {
                                enterKw3910Circle(device);
                                return null;
                            }

                            // stillReading is forced on and the state set to the memory read (or
                            // the settings) before the command loop starts.
                            ProductRef.stillReading = true;
                            ProductRef.nfcCmdStatus = readOrSet();
                            do {
                                switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {

                                    case BLE_READ_MEMORY:
                                        publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                        // A fresh last-memory block is read, and readAllTypeDevice
                                        // downloads records of the selected type from its region;
                                        // the settings and init command follow.
                                        readAllTypeDevice(new LastMemFormat(I2CCmd.Read(mServiceMessenger, 0x6c, 12), I2CCmd.Read(mServiceMessenger, 0x78, 8), device), PID.values()[ProductRef.select_type]);

                                        setInitData2Device(PID.values()[ProductRef.select_type]);
                                        sendCmd2Device(PID.values()[ProductRef.select_type], isReadMem);
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        break;
                                    case BLE_SET_DEVICE:
                                        publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                        setInitData2Device(PID.values()[ProductRef.select_type]);
                                        sendCmd2Device(PID.values()[ProductRef.select_type], isReadMem);
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        break;
                                    // Card making here has no server upload. The outcome is shown
                                    // and the state returns to IDEL.
                                    case BLE_CARD_MAKER: {
                                        BLE4CardMaker.InitMode(mServiceMessenger,this);
                                        boolean success = false;
                                        Kp7800MakerFormat upload = new Kp7800MakerFormat();
                                        if (upload.setCardBytes(ProductRef.cardinfo)) {
                                            I2CCmd.Write(mServiceMessenger, 8000, upload.getCardBytes());
                                            success = BLE4CardMaker.Write(mServiceMessenger, BLE4STRealtimeTask1.this);
                                            if (success) {
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_OK.ordinal()});
                                            } else {
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_FAIL.ordinal()});
                                            }
                                        } else {
                                            publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_INFO_ERR.ordinal()});
                                        }
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } while (ProductRef.stillReading);
                            break;

                        // Every other product: curPID follows the info block. KP then runs the
                        // realtime measurement loop, and the rest run a memory or settings
                        // session.
                        default:
                            Log.d(TAG, isReadMem + " " + type_mode + " " + device.getCurPID());
                            err = 0;
                            Log.d(TAG, "isRealtime " + ProductRef.curPID);

                            ProductRef.curPID = device.getCurPID();

                            switch (device.getCurPID()) {
                                // KP: command 0x66 goes to 0x54 with the TimeSetFormat data,
                                // followed by a 1.5 s pause. On the measure screen the state
                                // starts at NFC_WAIT with cnt 9, so the first pass moves on to
                                // READ_P_BUFFER. On other screens it starts at IDEL.
                                case KP: {
                                    TimeSetFormat.setCmd((byte) 0x66);
                                    I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData());
                                    SystemClock.sleep(1500);
                                    int cnt = 0, press = 0;
                                    if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.NFC_WAIT.ordinal();
                                        cnt = 9;
                                    } else if ((ProductRef.screen_type == SCREEN_TYPE.INIT_SETTING.ordinal()) && (ProductRef.screen_type == SCREEN_TYPE.HISTORY.ordinal())) {

                                    } else {
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                    }

                                    // An exception inside a pass is swallowed and the next pass
                                    // runs.
                                    do {
                                        try {
                                            System.out.println("?? == = " + NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]);
                                            switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {

                                                case START_MEASRUE:
                                                    System.out.println("START_MEASRUE");
                                                    // A start write to 0x64 moves to NFC_WAIT, zeroes
                                                    // the shown pressure and mutes the ringer. Once the
                                                    // failure count passes 3, the state drops to IDEL
                                                    // with curPID NULL.
                                                    if (I2CCmd.Write(mServiceMessenger, 0x64, ST.START_BMP)) {
                                                       ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.NFC_WAIT.ordinal();
                                                       ProductRef.value_pressure = 0;
                                                       APP.SetRingMute(context);
                                                       cnt = 0;
                                                    } else {
                                                        if (++press > 3) {
                                                            ProductRef.curPID = PID.NULL;
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                        }
                                                    }
                                                    break;
                                                case STOP_MEASURE:
                                                    System.out.println("STOP_MEASURE ");
                                                    // A stop write restores the ringer volume and leaves
                                                    // curPID NULL; failures count as in the start step.
                                                    if (I2CCmd.Write(mServiceMessenger, 0x64, ST.STOP_BMP)) {
                                                       ProductRef.curPID = PID.NULL;
                                                       ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                       ProductRef.value_pressure = 0;
                                                       APP.RestoreRingVolume(context);
                                                    } else {
                                                        if (++press > 3) {
                                                            ProductRef.curPID = PID.NULL;
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                        }
                                                    }
                                                    break;
                                                case BLE_READ_MEMORY:
                                                    publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                                    // Memory download, then settings and the init
                                                    // command, then IDEL.
                                                    readDatafromDevice(device, lastMem);

                                                    setInitData2Device(device);
                                                    sendCmd2Device(device, isReadMem);
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    break;
                                                case BLE_SET_DEVICE:
                                                    publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                                    setInitData2Device(device);
                                                    sendCmd2Device(device, isReadMem);
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    break;
                                                // After a saved result: up to 21 passes with 5 ms
                                                // pauses, then IDEL. Each pass also runs the idle
                                                // poll below.
                                                case STOP_WAIT:
                                                    System.out.println(++cnt + " STOP_WAIT ..." + device.isCardMode());
                                                    if (cnt > 20) {
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    } else {
                                                        SystemClock.sleep(5);
                                                    }
                                                    // the idle poll runs after the wait step too
                                                case IDEL:
                                                    // Idle poll of the 4-byte status at 0x50, every 200
                                                    // ms. A null read ends the session. Status 2 resets
                                                    // the error count and, with 0x55 at byte 2, marks
                                                    // the monitor as KP with zero pressure. Any other
                                                    // status publishes NOT_READY, and two in a row end
                                                    // the session.
                                                    data = I2CCmd.Read(mServiceMessenger, 0x50, 4);
                                                    if (data == null) {
                                                        ProductRef.curPID = PID.NULL;
                                                        ProductRef.stillReading = false;
                                                        // continue in a do-while jumps to the condition,
                                                        // which is now false.
                                                        continue;
                                                    }
                                                    System.out.println(data.length + " IDEL " + data[0] + " " + data[1] + " " + data[2] + " " + data[3]);

                                                    if (data[0] == 2) {
                                                        if (data[2] == 0x55) {
                                                            ProductRef.curPID = PID.KP;
                                                            ProductRef.value_pressure = 0;
                                                        }

                                                        err = 0;
                                                    } else {
                                                        System.out.println("idel test unit err");
                                                        publishProgress(new Byte[]{(byte) NFCV.NOT_READY.ordinal()});
                                                    }
                                                    SystemClock.sleep(200);
                                                    break;

                                                // Five NFC_WAIT passes (cnt 1 to 5) come before
                                                // READ_P_BUFFER. Each also reads the buffer, but
                                                // pressure is published only once cnt passes 4.
                                                case NFC_WAIT:
                                                    if (++cnt > 4) {
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal();
                                                    }
                                                    System.out.println("+++++++++++NFC_WAIT " + cnt);
                                                    // the pressure buffer is read while waiting too
                                                case READ_P_BUFFER:
                                                    // Buffer read at 0x50: a second counted failure ends
                                                    // the task on the main screen. A good read publishes
                                                    // REAL_DATA_READ with bytes 1 and 2 and resets the
                                                    // failure count. onProgressUpdate turns those bytes
                                                    // into pressure, a result request (0xAA) or an
                                                    // emergency stop (0x55).
                                                    data = I2CCmd.Read(mServiceMessenger, 0x50, 4);
                                                    if (data == null) {
                                                        if (++press > 1) {
                                                            System.out.println("Time out");
                                                            ProductRef.curPID = PID.NULL;
                                                            ProductRef.stillReading = false;
                                                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                                            return null;
                                                        }

                                                    } else {
                                                        System.out.println(data.length + " READ_P_BUFFER " + data[0] + " " + data[1] + " " + data[2] + " " + data[3]);
                                                    }
                                                    if ((data[0] == 2)) {
                                                        if (cnt > 4 & data[1] != 255) {
                                                            data[0] = 0;
                                                            publishProgress(new Byte[]{(byte) NFCV.REAL_DATA_READ.ordinal(), data[1], data[2]});
                                                        }
                                                        press = 0;
                                                    }
                                                    break;

                                                // Result: card mode first waits 500 ms, then the 4
                                                // bytes at 0x4c are read. Status 2 publishes
                                                // GET_RESULT with bytes 1 to 4, after the card's id
                                                // and name are loaded in card mode. More than ten
                                                // failed reads end the task.
                                                case GET_RESULT:
                                                    if (device.isCardMode()) {
                                                        SystemClock.sleep(500);
                                                    }
                                                    data = I2CCmd.Read(mServiceMessenger, 0x4c, 4);
                                                    System.out.println(data.length + " GET_RESULT " + data[0] + " " + data[1] + " " + data[2] + " " + data[3]);
                                                    if (data[0] == 2) {
                                                        if (device.isCardMode()) {
                                                            System.out.println(" in CardMode ...");
                                                            cardInfo = new CardFormat(I2CCmd.Read(mServiceMessenger, 0x28, 20));
                                                            if (!cardInfo.isValided()) {
                                                                // An invalid card repeats the step on the next pass.
                                                                continue;
                                                            }
                                                            ProductRef.CardID = cardInfo.getCard_id();
                                                            ProductRef.CardName = cardInfo.getName();
                                                            System.out.println("CardMode ..." + ProductRef.CardID + " " + ProductRef.CardName);
                                                        } else {
                                                            ProductRef.CardID = null;
                                                            ProductRef.CardName = null;
                                                        }
                                                        ProductRef.isCardMode = device.isCardMode();
                                                        try {
                                                            publishProgress(new Byte[]{(byte) NFCV.GET_RESULT.ordinal(), data[1], data[2], data[3], data[4]});
                                                        } catch (Exception ex) {
                                                            // a short result buffer is ignored
                                                        }
                                                        cnt = 0;
                                                    } else {
                                                        if (++press > 10) {
                                                            ProductRef.curPID = PID.NULL;
                                                            ProductRef.stillReading = false;
                                                            return null;
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception ex) {
                                        }
                                    } while (ProductRef.stillReading);
                                    break;
                                }
                                // Other I2C products: the 24-byte time block at 0x54 is loaded
                                // into TimeSetFormat, and the task ends if it cannot be read. The
                                // state comes from readOrSet. KD-2070 writes the block back,
                                // KD-2072 sends it with command 0x66, and KD-2105 toggles 0x65 and
                                // writes its init command.
                                default: {
                                    byte[] timeData = I2CCmd.readLong(mServiceMessenger, 0x54, 24);

                                    if (timeData == null) {
                                        return null;
                                    }
                                    TimeSetFormat.setData(timeData);
                                    ProductRef.nfcCmdStatus = readOrSet();
                                    switch (bleDevice.getName()) {
                                        case "KD-2070":
                                            I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData(), true);
                                            SystemClock.sleep(1500);
                                            break;
                                        case "KD-2072":
                                            TimeSetFormat.setCmd((byte) 0x66);
                                            I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData());
                                            SystemClock.sleep(1500);
                                            break;
                                        // KD-2105 picks its command by the same rule as
                                        // sendCmd2Device and writes it at once.
                                        case "KD-2105":

                                            I2CCmd.Write(mServiceMessenger, 0x65, new byte[]{0x0a});
                                            I2CCmd.Write(mServiceMessenger, 0x65, new byte[]{0x00});
                                            setInitData2Device(device);
                                            int writeInit = 0;
                                            if (device.isWriteInitial()) {
                                                writeInit = isReadMem && (device.isLastMemoryMode()
                                                        || SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)
                                                        || ProductRef.deviceName.equals("KI-2880")) ? 0x99 : 0x88;        // Read memory + clean memory
                                            } else {
                                                writeInit = device.isLastMemoryMode() ? 0xaa : 0x77;
                                            }
                                            InitFormat.setCmd(type_mode == 0 ? (byte) 0x66 : (byte) writeInit);
                                            I2CCmd.Write(mServiceMessenger, 0x54, InitFormat.getData());
                                            break;
                                    }
                                    int cnt = 0;
                                    // Session loop: a memory read or settings pass, then idle
                                    // polling every 1.5 s until the device stops answering.
                                    do {
                                        if (ProductRef.nfcCmdStatus != NFC_Interface.NFC_STATUS.IDEL.ordinal()) {
                                            Log.d(TAG, "nfcCmdStatus: " + NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]);
                                        }
                                        switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {

                                            case BLE_READ_MEMORY:
                                                Log.d(TAG, "BLE_READ_MEMORY");
                                                publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});

                                                // After the download, KD-2070 has its time block
                                                // written, re-read and written again. KD-2072 gets
                                                // the settings and init command once, and other
                                                // devices get them in both steps below.
                                                readDatafromDevice(device, lastMem);
                                                if (bleDevice.getName().equals("KD-2070")) {
                                                    I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData(), true);
                                                } else {
                                                    setInitData2Device(device);
                                                    sendCmd2Device(device, isReadMem);
                                                }
                                                switch (bleDevice.getName()) {
                                                    case "KD-2070":
                                                        byte[] temp = I2CCmd.readLong(mServiceMessenger, 0x54, 24);
                                                        if (temp != null) {
                                                            TimeSetFormat.setData(temp);
                                                            I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData(), true);
                                                        }
                                                        break;
                                                    case "KD-2072":
                                                        break;
                                                    default:
                                                        setInitData2Device(device);
                                                        sendCmd2Device(device, isReadMem);
                                                }

                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                break;
                                            case BLE_SET_DEVICE:
                                                publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                                setInitData2Device(device);
                                                sendCmd2Device(device, isReadMem);
                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                break;
                                            // Idle: a status other than 2 ends the session at
                                            // once. Three null reads in a row also end it, and a
                                            // good read resets the count.
                                            case IDEL:
                                                data = I2CCmd.Read(mServiceMessenger, 0x50, 4);

                                                if (data != null) {
                                                    if (data[0] != 2) {
                                                        ProductRef.curPID = PID.NULL;
                                                        ProductRef.stillReading = false;
                                                        break;
                                                    }
                                                    cnt = 0;
                                                } else if (++cnt > 2) {
                                                    ProductRef.curPID = PID.NULL;
                                                    ProductRef.stillReading = false;
                                                }
                                                SystemClock.sleep(1500);
                                                break;
                                            default:
                                                break;
                                        }
                                    } while (ProductRef.stillReading);
                                    break;
                                }
                            }
                            break;
                    }
                    break;
                }
            }
            // Power is switched off when the I2C branch is left normally; the early returns above
            // skip this.
            I2CCmd.setPowerOn(mServiceMessenger, false);
        }
        Log.i("kavor", "delay 5 Secs");
        // One-second pause before the result goes to onPostExecute.
        SystemClock.sleep(1000);
        return null;

    }

	/**
	 * Init command for the multi-product path: 0x99 when that product's clear_mem setting is on,
	 * otherwise 0x88, and 0x66 whenever type_mode is 0. InitFormat is shared static state, so
	 * setInitData2Device must fill it first. The write goes to 0x54 between BLE_WRITE and
	 * BLE_SUCCESS, followed by a 1.5 s pause.
	 */
	private void sendCmd2Device(PID mPID, boolean readMemory) {


		byte cmd = 0;

		if (SharedPrefsUtil.getValue(context,
				"clear_mem" + mPID.ordinal(), false)) {
			cmd = (byte) 0x99;
		} else {
			cmd = (byte) 0x88;
		}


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

	/**
	 * Fills the shared InitFormat with the phone date. For KD it adds the alarm status, fever
	 * alarm, temperature unit, current user and alarm time; other products get only the date.
	 */
	private void setInitData2Device(PID mPID) {

		InitFormat.setDate(new Date());

		System.out.println("Write Initial");
		switch (mPID) {
			case KD:

				ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(context,
						"alarm_status_kd", 0);
				InitFormat.setStatus(ProductRef.ALARM_ON_OFF_KD);
				System.out.println("ProductRef.ALARM_ON_OFF_KD "
						+ ProductRef.ALARM_ON_OFF_KD);

				// The fever alarm is stored per mode with default 995 and sent as (value - 320) *
				// 10, so 995 gives 6750.
				InitFormat
						.setFeverAlarm((SharedPrefsUtil.getValue(context,
								"faver_alarm_f" + KdRef.SelectMode, 995)-320)*10);


				InitFormat.setTempUnit(ProductRef.Scale);

				// Reads the device field, so the info block must have been read on the I2C path.
				InitFormat.setCurent_user(device.getCurUser());

				// Bit 0x8 of the alarm status turns the alarm on.
				InitFormat.setAlarm(ProductRef.ALARM_HR, ProductRef.ALARM_MIN,
						(ProductRef.ALARM_ON_OFF_KD & 0x8) == 8);
				break;
			default:
				break;
		}


	}

	/**
	 * Runs on the main thread after doInBackground. TIMEOUT_AND_RECONNECT shows the disconnected
	 * title with a reconnecting message. For any result, null included, the service is then asked
	 * to drop the link, and the shared session flags, the serial and KPCID2 are reset.
	 */
	@Override
	protected void onPostExecute(TASK_RESULT result) {
		super.onPostExecute(result);
		MyDialog.cancel();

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

		ProductRef.isBLE = false;
		ProductRef.stillReading = false;
		ProductRef.bleConnected = false;
		ProductRef.curPID = PID.NULL;
		ProductRef.RealtimeTaskRun = false;
		mDccSn = null;
		SharedPrefsUtil.KPCID2 = "  ";
		Log.i(TAG, "END\u3000===== BLE4STRealtimeTask1");

	}

	/**
	 * Public wrapper for the protected publishProgress, so code holding this task, such as the
	 * card maker it is passed to, can post a single status byte.
	 */
	public void publishMassage(byte b) {
		this.publishProgress(b);
	}
    /**
     * Main-thread handler of status codes. progress[0] is an NFCV ordinal, and the bytes after it
     * depend on that code. Most cases rebuild MyDialog. REAL_DATA_READ and GET_RESULT also change
     * the shared measurement state, and GET_RESULT saves a blood-pressure reading. dialogShow
     * records the code at the end.
     */
    @Override
    protected void onProgressUpdate(Byte... progress) {
        super.onProgressUpdate(progress);

        switch (NFCV.values()[progress[0]]) {

            case DCC_NET_ERROR:
				MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
				MyDialog.msgTxt.setText(context.getString(R.string.failed_please_check_internet));
				break;
			case SHOW_TOAST:
				Toast.makeText(context, mDccSn, Toast.LENGTH_LONG).show();
				break;

			case CARD_ERROR:
				MyDialog.cancel();
				context.errDialog(POP.INTERNET_ERR.ordinal());
				MyDialog.typeTxt.setText(context.getString(R.string.title_card_error));
				MyDialog.msgTxt.setText(context.getString(R.string.remove_the_card_and_reinsert_the_card));
				break;

			case READ_CARD:
				MyDialog.cancel();
				context.errDialog(POP.INTERNET_ERR.ordinal());
				MyDialog.typeTxt.setText(context.getString(R.string.title_card_reading));
				MyDialog.msgTxt.setText(context.getString(R.string.please_wait));
				break;
			case READ_CARD_V2:
				MyDialog.cancel();
				context.errDialog(POP.INTERNET_ERR.ordinal());
				MyDialog.typeTxt.setText(context.getString(R.string.title_card_reading));
				MyDialog.msgTxt.setText(context.getString(R.string.please_wait));
				break;
			case SYNC_WAIT:
				MyDialog.cancel();
				context.errDialog(POP.INTERNET_ERR.ordinal());
				MyDialog.typeTxt.setText(context.getString(R.string.title_data_transferring));
				MyDialog.msgTxt.setText(context.getString(R.string.please_wait));
				break;
			case SYNC_FINISH:
				MyDialog.cancel();
				MyDialog.typeTxt.setText(context.getString(R.string.title_data_transferring));
				MyDialog.msgTxt.setText(context.getString(R.string.done));
				break;
			case DDC_INIT:
				MyDialog.cancel();
				context.errDialog(POP.INTERNET_ERR.ordinal());
				MyDialog.typeTxt.setText(context.getString(R.string.title_device_connected));
				MyDialog.msgTxt.setText(context.getString(R.string.initializing));
				break;
			case DDC_CONNECT:
                MyDialog.cancel();
				context.errDialog(POP.INTERNET_ERR.ordinal());
				MyDialog.typeTxt.setText(context.getString(R.string.title_device_connected));
                MyDialog.msgTxt.setText(context.getString(R.string.initialized_please_insert_card));
                break;
            case DDC_CONNECT_V2:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_device_connected));

                MyDialog.msgTxt.setText(context.getString(R.string.initialized_place_your_card_close_to_the_device));
                break;

            case DDC_RECONNECT:
				MyDialog.cancel();
				context.errDialog(POP.INTERNET_ERR.ordinal());
				MyDialog.typeTxt.setText(context.getString(R.string.title_device_reconnected));
				MyDialog.msgTxt.setText(context.getString(R.string.please_keep_on_measuring));
				break;
			case PLS_INSERT_CARD:
				ProductRef.refashScreen = true;
				MyDialog.cancel();
				context.errDialog(POP.INTERNET_ERR.ordinal());
				MyDialog.msgTxt.setText(context.getString(R.string.please_insert_the_card));
				break;

				case PLS_INSERT_CARD_V2:
					ProductRef.refashScreen = true;
					MyDialog.cancel();
					context.errDialog(POP.INTERNET_ERR.ordinal());
					MyDialog.msgTxt.setText(context.getString(R.string.place_your_card_close_to_the_device));
					break;

            case MAKE_CARD_NEAR:
                // only rebuild the dialog when the status changed
                if (dialogShow != progress[0]) {
                    MyDialog.cancel();
                    context.errDialog(POP.INTERNET_ERR.ordinal());
                    MyDialog.typeTxt.setText(context.getString(R.string.title_card_creating));
                    MyDialog.msgTxt.setText(context.getString(R.string.place_your_card_close_to_the_device));
                }

                break;
            case MAKE_CARD_WRITE:
                if (dialogShow != progress[0]) {
                    MyDialog.cancel();
                    context.errDialog(POP.INTERNET_ERR.ordinal());
                    MyDialog.typeTxt.setText(context.getString(R.string.title_card_creating));
                    MyDialog.msgTxt.setText(context.getString(R.string.writing_in) + "\n" +
                            context.getString(R.string.please_wait));
                }
                break;

            case MAKE_CARD_NEW:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_card_creating));
                MyDialog.msgTxt.setText(context.getString(R.string.please_fill_the_profile));
                break;
            case MAKE_CARD_PREPARE:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_card_creating));
                MyDialog.msgTxt.setText(context.getString(R.string.please_wait));

                break;
            case MAKE_CARD_OK:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_card_creating));
                MyDialog.msgTxt.setText(context.getString(R.string.success));
                // A made card resets the shared card profile, so the next card starts from an
                // empty form.
                ProductRef.cardinfo = new MakeCardFormat();
                ProductRef.refashScreen = true;
                break;
            case MAKE_CARD_FAIL:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_card_creating));
                MyDialog.msgTxt.setText(context.getString(R.string.failed));
                break;
            case MAKE_CARD_CANCEL:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_card_creating));
                MyDialog.msgTxt.setText(context.getString(R.string.stop_creating_card));
                break;
            case MAKE_CARD_INFO_ERR:

                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_card_creating));
                MyDialog.msgTxt.setText(context.getString(R.string.invalid_profile));
                break;
            case MAKE_CARD_UPLOAD:

                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_uploading_card_profile));
                MyDialog.msgTxt.setText(context.getString(R.string.please_wait));
                break;
            case MAKE_CARD_UPLOAD_FAIL:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_uploading_card_profile));
                MyDialog.msgTxt.setText(context.getString(R.string.failed));
                break;
            case MAKE_CARD_REPORT:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_sync_the_profile));
                MyDialog.msgTxt.setText(context.getString(R.string.please_wait));
                break;
            case MAKE_CARD_REPORT_SUCCESS_FAIL:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_sync_the_profile));
                MyDialog.msgTxt.setText(context.getString(R.string.creating_card_success_sync_failed));
                break;
            case MAKE_CARD_REPORT_UNSUCCESS_FAIL:
                MyDialog.cancel();
                context.errDialog(POP.INTERNET_ERR.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_sync_the_profile));
                MyDialog.msgTxt.setText(context.getString(R.string.creating_card_failed_sync_failed));
                break;
            case READ_CARD_FINISH:
				MyDialog.cancel();
				break;

            case INPUT_HIGHT:
				MyDialog.cancel();
                context.errDialog(POP.SET_HIGHT_VALUE.ordinal());
                MyDialog.typeTxt.setText(context.getString(R.string.title_please_enter_your_height));
                break;
			case NET_ERROR:
				MyDialog.cancel();
			    context.errDialog(POP.INTERNET_ERR.ordinal());
				break;
			// Cancel here clears isTransfer, which the KD-2280 read checks between records.
			case BLE_SCAN:
				context.errDialog(POP.PROGRESS_BAR.ordinal());
				MyDialog.setProgressPercent("Scanning ...");
				MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProductRef.isTransfer = false;
						MyDialog.cancel();
					}
				});
				break;
            case BLE_SCAN1:
                context.errDialog(POP.PROGRESS_BAR1.ordinal());
				MyDialog.setProgressPercent("Scan...");
				MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProductRef.isTransfer = false;
						MyDialog.cancel();
					}
				});
			    break;
			case BLE_CONNECT:
				MyDialog.setProgressPercent("Connect...");
				break;
			case BLE_DATA_READ:
				// Shows the "n/total" text the worker set just before publishing.
				MyDialog.setProgressPercent("Read..."+"\n" +readMSg);
				break;
			case BLE_WRITE:
				MyDialog.setProgressPercent("Write..."+"\n");
				break;
			case BLE_SUCCESS:
				MyDialog.setProgressPercent("Successfully!!"+"\n");
				// the success text stays on screen for 3 s, then the dialog closes
				mHandler.postDelayed(MyDialog::cancel, 3000);
				break;
			case KEY_SET_PASSWORD:
				MyDialog.cancel();
				context.errDialog(POP.PASSWORD_INPUT.ordinal());
				break;

			case KEY_MENUAL_PASSWORD:
				MyDialog.cancel();
				context.errDialog(POP.MENUAL_PASSWORD_INPUT.ordinal());
				break;

			case KEY_SET_FAIL:
				MyDialog.cancel();
				context.errDialog(POP.UNPLUG.ordinal());
				break;
			case KEY_SET_OK:
				MyDialog.cancel();
				context.errDialog(POP.NFC_KEY_CMD_OK.ordinal());
				break;
			case KEY_NO_CMD:
				MyDialog.cancel();
				context.errDialog(POP.NFC_KEY_NO_CMD.ordinal());
				break;

			case KEY_SPID_ERR:
				MyDialog.cancel();
				context.errDialog(POP.NFC_KEY_ERR.ordinal());
				break;
			case KEY_INIT_OK:
				MyDialog.cancel();
				context.errDialog(POP.NFC_KEY_INIT_OK.ordinal());
				break;

			case KEY_OTHER_ERR:
				MyDialog.cancel();
				context.errDialog(POP.NFC_KEY_ERR.ordinal());
				break;

			// Acts only while the loop is still in READ_P_BUFFER. Byte 2 0xAA requests the result,
			// 0x55 is an emergency stop, and anything else is the cuff pressure.
			case REAL_DATA_READ:
				context.errDialog(POP.NULL.ordinal());
				err = 0;
					if (ProductRef.nfcCmdStatus == NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal()) {
						System.out.println(String.format("READ_P_BUFFER ---- %2x %2x", progress[2], progress[1]));
						switch (progress[2]) {
							case (byte) 0xAA:
								// measurement finished, fetch the result
								if (ProductRef.stillReading && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
									ProductRef.nfcCmdStatus = NFC_STATUS.GET_RESULT.ordinal();
								}
								break;
							case 0x55:
								// The loop picks up STOP_MEASURE on its next pass.
								ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
								ProductRef.curPID = PID.NULL;
								context.errDialog(POP.EMERGENCY_STOP.ordinal());
								break;
							default:
								// current cuff pressure, high byte first
								ArrayToConvert[0] = progress[2];
								ArrayToConvert[1] = progress[1];
								Log.i("robtest1", "pump:" + Helper.Convert2bytesHexaFormatToInt(ArrayToConvert));
								// Example: bytes 0x00 and 0x96 give 150, which is shown; values of
								// 300 or more are ignored.
								if (Helper.Convert2bytesHexaFormatToInt(ArrayToConvert) < 300) {
									ProductRef.value_pressure = Helper.Convert2bytesHexaFormatToInt(ArrayToConvert);
								}
								break;
						}
					}
				break;

			// Applied only while reading on the measure screen. Byte 1 bit 7 is IPD, and bytes 2
			// to 4 are systolic, diastolic and pulse. Three equal bytes carry an error code;
			// otherwise the reading is checked and, if plausible, saved.
			case GET_RESULT:
				System.out.println("GET_RESULT");
				Log.i("BLE UART ", "GET RESULT");
				if (ProductRef.stillReading && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
					APP.RestoreRingVolume(context);
					ProductRef.Systolic = (progress[2] & 0xff);
					ProductRef.Diastolic = (progress[3] & 0xff);
					ProductRef.Pulse = (progress[4] & 0xff);
					ProductRef.IPD = (progress[1] & 0x80) == 0x80;

					ProductRef.INFO = 0;
					// three identical values carry an error code instead of a reading
					if (progress[2].byteValue() == progress[3].byteValue() && progress[3].byteValue() == progress[4].byteValue()) {
						// Codes below 21 are handled only while errMessage is false. Codes 1 to 4,
						// 19 and 20 pick their dialogs, 0 resets the bridge and returns to the
						// main screen, and other codes below 21 show nothing.
						if (progress[4] < 21 && !ProductRef.errMessage) {
							switch (progress[2]) {
								case 1:
									context.errDialog(POP.LL_ERR.ordinal());
									break;
								case 2:
									context.errDialog(POP.UU_ERR.ordinal());
									break;
								case 3:
									context.errDialog(POP.P_ERR.ordinal());
									break;
								case 4:
									context.errDialog(POP.RR_ERR.ordinal());
									break;

									case 0:
										UartCmd.Reset(mServiceMessenger);
										ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
										break;

									case 19:
										context.errDialog(POP.HI_ERR.ordinal());
										break;
									case 20:
										context.errDialog(POP.LOW_BETTERY.ordinal());
										break;
							}
							try {
								// For two stored client ids, a spoken error or the bundled retry
								// sound follows.
								if (SharedPrefsUtil.KPCID2.equals("lichi")) {
									LANGUAGE lan;
									int temp = SharedPrefsUtil.getValue(context,
											"language" + ProductRef.userId,
											LANGUAGE.ENIGISH.ordinal());
									lan = LANGUAGE.values()[temp];
									mServiceMessenger.send(Message.obtain(null,
											STATUS.VOICE_ERR.ordinal(), lan.ordinal(),
											LANGUAGE.ENIGISH.ordinal()));
								} else if (SharedPrefsUtil.KPCID2.equals("Jiamei")) {
									MediaPlayer mp = new MediaPlayer();
									mp.stop();
									mp.reset();
									try {
										mp.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.retry));
										mp.prepare();
									} catch (IOException e) {
										e.printStackTrace();
									}

									mp.start();
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}

							// restart the measurement after an error
							if (progress[2] != 0) {
								handler.removeCallbacks(restart);
								handler.postDelayed(restart, 5000L);
							}
						}
					} else {
						// systolic above 255 wraps around in the single byte
						ProductRef.Systolic = ((ProductRef.Systolic < 46) ? ProductRef.Systolic + 256 : ProductRef.Systolic);
						// Plausibility check: systolic at least diastolic + 15, diastolic above
						// 20, pulse at least 20. Bytes 37, 130 and 70 become 293/130/70 and pass,
						// since 293 ≥ 145. A reading that fails is neither saved nor shown as a
						// result.
						if (ProductRef.Systolic >= ProductRef.Diastolic + 15
								&& ProductRef.Diastolic > 20
								&& ProductRef.Pulse >= 20) {
							// STOP_WAIT lets the loop idle out after the result.
							ProductRef.nfcCmdStatus = NFC_STATUS.STOP_WAIT.ordinal();
							// Stored as a reading from the jack is: the result bytes as a memory
							// record without a date (year 0xFF), which takes the phone's time.
							KpFromat kp = new KpFromat(new byte[]{0, (byte) 0xFF, 0, 0, 0, progress[1], progress[2], progress[3], progress[4]});
							new SaveResult(context).Data(kp);
							// The result date and time texts come from the saved record, which
							// took the phone clock.
							ProductRef.resultDate = ProductRef.myFmtDate.format(kp.getDate());
							ProductRef.resultTime = ProductRef.myFmtTime.format(kp.getDate());
							ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
							System.out.println("**************RESULT 2");
							try {
								// The result is spoken through the list frame.
								context.resultSpeakerNew(STATUS.VOICE_RESULT);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;

			// A second NOT_READY in a row ends the session.
			case NOT_READY:
				err++;
				System.out.println(err + " ---- " + err);
				if (err > 1) {
					ProductRef.stillReading = false;
				}
				break;

			case NO_DATA:
				Toast.makeText(context,
						context.getResources().getString(R.string.NO_MEMORRY),
						Toast.LENGTH_SHORT).show();
				MyDialog.cancel();
				ProductRef.isInitFinished = true;
				break;

			case GET_DATA:
				ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
				Toast.makeText(context,
						context.getResources().getString(R.string.SUCCESS),
						Toast.LENGTH_SHORT).show();
				MyDialog.cancel();
				break;

				case NO_DATA_TO_MAIN: // When no data need to return main
					if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
						// A realtime device returns to the main screen; any other goes to the
						// result screen.
						if (!device.isRealTime()) {
							ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
							System.out.println("**************RESULT 3");
						} else {
							ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
						}
						ProductRef.refashScreen = true;
						ProductRef.autoSwitchScreen = false;
					}

					Toast.makeText(context,
							context.getResources().getString(R.string.NO_MEMORRY),
							Toast.LENGTH_SHORT).show();
					MyDialog.cancel();
					ProductRef.isInitFinished = true;
					break;

			case RETRAY:
				Toast.makeText(context, " Retry again !!",
							Toast.LENGTH_SHORT).show();
				MyDialog.cancel();
				ProductRef.isInitFinished = true;
				break;

		    case BPM_EMERGENCY_STOP:
				MyDialog.cancel();
				context.errDialog(POP.EMERGENCY_STOP.ordinal());
				break;

		}
		dialogShow = progress[0];
	}


	/**
	 * Downloads the current user's records from device memory, saves them and fills the display
	 * with the newest. User u's records start at add = start / 4 + max * (u - 1) * 2 words, two
	 * words each, read at word * 4. Example: start 512, max 60, user 2 gives add = 128 + 120 =
	 * 248, and record 3 is read at (6 + 248) * 4 = 1016.
	 */
	public void readDatafromDevice(EPromInfoBLE ephm, LastMemFormat memory){

		int add = ephm.getMem_start_adr() / 4 + ephm.getMax_memory() * (ephm.getCurUser() - 1) * 2;

		// The pointer block is read fresh here; getPointer is the number of records the user
		// holds.
		LastMemFormat user_memory = new LastMemFormat(I2CCmd.Read(mServiceMessenger, 0x6C, 0x0C),
				I2CCmd.Read(mServiceMessenger, 0x78, 0x08), ephm);

		switch (ephm.getCurPID()) {

			case KP:
				ProductRef.Systolic = -1;
				ProductRef.Diastolic = -1;
				ProductRef.Pulse = -1;
				kpSaveData = new ArrayList<KpFromat>();

				ProductRef.select_type = PID.KP.ordinal();

				System.out.println("memory.getPointer() " + user_memory.getPointer() + " " + ephm.getMax_memory());
				boolean KP_READ_STATUS = true;

				// Last-memory KP keeps one record: the slot before the pointer, with up to three
				// tries, saved at once. A pointer of 0 saves nothing and ends in NO_DATA_TO_MAIN.
				if (ephm.isLastMemoryMode()) {
					System.out.println("Last Memory");

					if (user_memory.getPointer() > 0) {
						int cc = 0;
						do {
							kpResult = new KpFromat(I2CCmd.Read(mServiceMessenger, ((user_memory.getPointer() - 1) * 2 + add) * 4, 8), 2);
							cc++;
						} while (!kpResult.isValided() && cc < 3);
						// read failed: leave without publishing any result
						if (!kpResult.isValided())
							break;
						kpSaveData.add(kpResult);
						SaveResult result = new SaveResult(context);
						result.Data(kpSaveData.get(0));
					}
				} else {
					// Multiple memory: records 0 to pointer - 1 are read only when the pointer is
					// within the slot count. A record still invalid after three tries stops the
					// read, and nothing is saved.
					System.out.println("Multiple Memory");

					readMSg ="0/"+user_memory.getPointer();
					publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
					for (int i = 0; i < user_memory.getPointer() && user_memory.getPointer() <= ephm.getMax_memory(); i++) {
						int cc = 0;
						do {
							kpResult = new KpFromat(I2CCmd.Read(mServiceMessenger, (i * 2 + add) * 4, 8), 2);
							cc++;
						} while (!kpResult.isValided() && cc < 3);
						if (!kpResult.isValided()) {
							KP_READ_STATUS = false;
							break;
						}
						kpSaveData.add(kpResult);
						//To update data;
						readMSg =(i+1)+"/"+user_memory.getPointer();
						publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
					}

					/*Clear Memory*/
					if (KP_READ_STATUS) {
						// Clearing happens only after a complete read and before saving: the
						// user's part of the pointer block is cleared and written back to 0x6C.
						if (SharedPrefsUtil.getValue(context, "clear_mem" + ephm.getCurPID().ordinal(), false)) {
							if (!ephm.isLastMemoryMode())
								user_memory.clearUserData(ephm.getCurUser());
							I2CCmd.Write(mServiceMessenger, 0x6C, user_memory.getData());
						}

						/* Save Result */
						for (int i = 0; i < kpSaveData.size() && KP_READ_STATUS; i++) {
							SaveResult result = new SaveResult(context);
							result.Data(kpSaveData.get(i));
						}
					}

				}
				// select_type follows the product just read, so the result screen shows KP.
				ProductRef.select_type = ephm.getCurPID().ordinal();

				// RETRAY after a failed read, GET_DATA when records were read, NO_DATA_TO_MAIN
				// when there were none.
				if (KP_READ_STATUS) {
					if (kpSaveData.size() > 0)
						publishProgress((byte) NFCV.GET_DATA.ordinal());
					else
						publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
				} else {
					publishProgress((byte) NFCV.RETRAY.ordinal());
				}

				// The newest record fills the display and is spoken.
				if (kpSaveData.size() > 0 && KP_READ_STATUS) {
					ProductRef.Systolic = kpSaveData.get(kpSaveData.size() - 1).getSystolic();
					ProductRef.Diastolic = kpSaveData.get(kpSaveData.size() - 1).getDiastolic();
					ProductRef.Pulse = kpSaveData.get(kpSaveData.size() - 1).getPulse();
					ProductRef.IPD = kpSaveData.get(kpSaveData.size() - 1).isIPD();
					try {
						SpeakVoice speakVoice = new SpeakVoice(context);
						speakVoice.send(mServiceMessenger,
								STATUS.VOICE_RESULT);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				break;

			// Temperature devices. Last-memory mode reads every record up to the pointer. Multiple
			// memory chooses the start address per model and brackets the read with writes to
			// register 0x65.
			case KD:
			case KI:

				ProductRef.Systolic = -1;
				ProductRef.Diastolic = -1;
				ProductRef.Pulse = -1;
				boolean KD_READ_STATUS = true;
				ephm.getOperationMode();

				System.out.println("Stander mode " + user_memory.getPointer() + "  " + ephm.getMax_memory());
				kdSaveData = new ArrayList<KdFormat>();

				if (ephm.isLastMemoryMode()) {
					Log.d(TAG, "readDatafromDevice: Last Memory");
					for (int i = 0; i < user_memory.getPointer() && user_memory.getPointer() <= ephm.getMax_memory(); i++) {
						int cc = 0;
						do {
							kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, (i * 2 + add) * 4, 8), true);
							cc++;
						} while (!kdResult.isValided() && cc < 3);
						if (!kdResult.isValided()) {
							KD_READ_STATUS = false;
							break;
						}
						kdSaveData.add(kdResult);
					}
				} else {
					System.out.println("Multiple Memory");


					readMSg ="0/"+user_memory.getPointer();
					publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());

					// register 0x65 is set while the records are being read
					byte[] syncFlag = {0x0A};
					I2CCmd.Write(mServiceMessenger, 0x65, syncFlag);
					for (int i = 0; i < user_memory.getPointer() && user_memory.getPointer() <= ephm.getMax_memory(); i++) {
						int cc = 0;
						do {
							System.out.println("memory.getPointer4KD2070() "+user_memory.getPointer4KD2070());
							if (cc != 0)
								SystemClock.sleep(250);
							if(bleDevice.getName().equals("KD-2070") && user_memory.getPointer() == ephm.getMax_memory()){//ใช้กับแค่KD-2070
								// With a full ring on KD-2070, reading starts at getPointer4KD2070
								// and wraps: max 30, offset 12 and i = 20 read slot (20 + 12) mod
								// 30 = 2.
								kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, (add + (i + user_memory.getPointer4KD2070()) % ephm.getMax_memory() * 2) * 4, 8), true);
							}
							else if((bleDevice.getName().equals("KD-2161") || bleDevice.getName().equals("KI-2880")) && user_memory.getLastMemory4BBT() != 0){
								// KD-2161 and KI-2880 with a nonzero getLastMemory4BBT start at
								// getCurrent4BBT and wrap the same way.
								kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, ((i + user_memory.getCurrent4BBT()) % ephm.getMax_memory() * 2 + add) * 4, 8), true);
							}else if(bleDevice.getName().equals("KD-2105")) {
								kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, (i * 2 + add) * 4, 8),bleDevice.getName());
							}else {
								kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, (i * 2 + add) * 4, 8), true);
							}
							System.out.println("i = " + i + " " +kdResult.getDate().toString()+ "  "+ kdResult.isWithoutDate() + "  "+ kdResult.getTemperature());
							cc++;
						} while (!kdResult.isValided() && cc < 3);
						// On KD-2070 a bad record ends the read but keeps what was read so far. On
						// other devices it fails the whole read, and nothing is saved.
						if (!kdResult.isValided()) {
							if (bleDevice.getName().equals("KD-2070")){
								break;
							}
							KD_READ_STATUS = false;
							break;
						}
						kdSaveData.add(kdResult);
						//To update data;
						readMSg =(i+1)+"/"+user_memory.getPointer();
						publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
					}
					// reset register 0x65 after reading
					syncFlag[0] = 0;
					I2CCmd.Write(mServiceMessenger, 0x65, syncFlag);
				}

				// KD-2105 records are saved through KdFormatRFC; others are saved as read.
				for (int i = 0; i < kdSaveData.size() && KD_READ_STATUS; i++) {
					if(bleDevice.getName().equals("KD-2105")){
						SaveResult result = new SaveResult(context);
						Log.d(TAG, "new SaveResult: "+ result.Data(new KdFormatRFC(kdSaveData.get(i))));
					}else {
						SaveResult result = new SaveResult(context);
						result.Data(kdSaveData.get(i));
					}
				}

				if (KD_READ_STATUS) {
					if (kdSaveData.size() > 0) {
						// The name after its first three characters picks the type: "KI-2880"
						// gives "2880" and selects KI; anything else selects KD.
						switch (ProductRef.deviceName.substring(3)) {
							case "2880":
								System.out.println("*************** KI");
								ProductRef.select_type = PID.KI.ordinal();
								break;
							default:
								ProductRef.select_type = PID.KD.ordinal();
								break;
						}
						ProductRef.prorcol_id = 0;

						// KD-2105 only refreshes the screen and leaves, skipping GET_DATA,
						// clearing and the display values below.
						if(bleDevice.getName().equals("KD-2105")){
							ProductRef.refashScreen = true;
							break;
						}
						publishProgress((byte) NFCV.GET_DATA.ordinal());

						// Clearing is written to 0x6C after GET_DATA is published.
						if (SharedPrefsUtil.getValue(context, "clear_mem" + ephm.getCurPID().ordinal(), false)) {
							Log.i(TAG, "-- CLEAR MEM --");
							I2CCmd.Write(mServiceMessenger, 0x6C, user_memory.getclearUserData(ephm.getCurUser()));
						}
					} else {
						publishProgress((byte) NFCV.NO_DATA.ordinal());
					}
				} else {
					publishProgress((byte) NFCV.RETRAY.ordinal());
				}
				if (kdSaveData.size() > 0 && KD_READ_STATUS) {
					ProductRef.Scale = kdSaveData.get(kdSaveData.size() - 1).isUnitC();
					SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
						// Display values from the newest record, with t its temperature. BASAL
						// mode and data format 1 give round(t * 10 / 18) and t + 3200, so t = 3600
						// gives 2000 and 6800. Format 0 gives t / 10 and TempC2F2(t) / 10, or the
						// rounded values below for KI-2880.
						switch (KdRef.MODE.values()[KdRef.SelectMode]) {
							case BASAL:

								ProductRef.Systolic = (int) Math.round(kdSaveData.get(kdSaveData.size() - 1).getTemperature() * 10 / 18.0);
								ProductRef.Diastolic = kdSaveData.get(kdSaveData.size() - 1).getTemperature() + 3200;
								break;
							default:
								switch(kdSaveData.get(kdSaveData.size()-1).getDataFormat()){
									case 0:
										//C F
										switch (ProductRef.deviceName.substring(3)) {
											case "2880":
												// For KI-2880, t = 3657 gives 36.57, rounded to 36.6
												// and scaled to 366. The second value is (3657 * 9 /
												// 5 + 3200) / 100 with integer division first: 6582
												// + 3200 = 9782, 97.82, rounded to 97.8, giving 978.
												ProductRef.Systolic = (int) BigDecimalC(Math.rint(kdSaveData.get(kdSaveData.size() - 1).getTemperature()) / 100);
												ProductRef.Diastolic = (int) BigDecimalC(Math.rint((kdSaveData.get(kdSaveData.size() - 1).getTemperature() * 9 / 5) + 3200) / 100);
												System.out.println("***********  0"+ProductRef.Systolic + "  " + ProductRef.Diastolic);
												break;
											default:
												ProductRef.Systolic = kdSaveData.get(kdSaveData.size() - 1).getTemperature() / 10;
												ProductRef.Diastolic = KiFunc.TempC2F2(kdSaveData.get(kdSaveData.size() - 1).getTemperature())/10 ;
												break;
										}
										break;
									case 1:
										ProductRef.Systolic = (int) Math.round(kdSaveData.get(kdSaveData.size() - 1).getTemperature() * 10 / 18.0);
										ProductRef.Diastolic = kdSaveData.get(kdSaveData.size() - 1).getTemperature() + 3200;
										System.out.println("***********  1" +ProductRef.Systolic + "  " + ProductRef.Diastolic);
										break;

								}
								break;
						}



						Log.d("****** ",String.format("Sys: %s, Dia: %s",ProductRef.Systolic, ProductRef.Diastolic));
						try {

							SpeakVoice speakVoice = new SpeakVoice(context);
							speakVoice.send(mServiceMessenger, STATUS.VOICE_RESULT);

						} catch (RemoteException e) {

							e.printStackTrace();

						}

					}

				break;
			default:
				break;
		}
	}


	/**
	 * Fills InitFormat only when the device asks for an initial write. For KD it adds the alarm
	 * status, the fever alarm as (value - 320) * 10, unit, current user, the left-hand setting and
	 * alarm time; KP and KI get only the date.
	 */
	public void setInitData2Device(EPromInfoBLE ephm){
		if(ephm.isWriteInitial()){
			InitFormat.setDate(new Date());
			Log.d(TAG, "setInitData2Device");

			switch (ephm.getCurPID()){
				case KP:
					break;
				case KD:
					ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(context, "alarm_status_kd", 0);
					InitFormat.setStatus(ProductRef.ALARM_ON_OFF_KD);
					Log.d(TAG, "ProductRef.ALARM_ON_OFF_KD "+ ProductRef.ALARM_ON_OFF_KD);
					InitFormat.setFeverAlarm((SharedPrefsUtil.getValue(context, "faver_alarm_f" + KdRef.SelectMode, 995) - 320) * 10);
					InitFormat.setTempUnit(ProductRef.Scale);

					InitFormat.setCurent_user(ephm.getCurUser());
					InitFormat.setLeft(SharedPrefsUtil.getValue(context,"left_hamd" + ProductRef.select_type,true));
					InitFormat.setAlarm(ProductRef.ALARM_HR, ProductRef.ALARM_MIN,(ProductRef.ALARM_ON_OFF_KD& 0x08)==0x08);
					break;
				case KI:
					break;
				default:
					break;
			}


		}
	}
	/**
	 * The write goes to 0x54, with the extra flag for KD-2070, between BLE_WRITE and BLE_SUCCESS,
	 * and a 1.5 s pause follows. setInitData2Device must have filled InitFormat first.
	 */
	public void sendCmd2Device(EPromInfoBLE ephm, boolean readMemory){
		byte command;

		if(ephm.isWriteInitial()){
			// On an initial write, 0x99 is sent only when the memory is read and the device is
			// in last-memory mode, has clear_mem set, or is a KI-2880. Otherwise 0x88 is sent.
			// Without an initial write the command is 0xAA or 0x77, and type_mode 0 overrides
			// every choice with 0x66.
			if(readMemory && (ephm.isLastMemoryMode() || SharedPrefsUtil.getValue(context, "clear_mem"+ephm.getCurPID().ordinal(), false) || ProductRef.deviceName.equals("KI-2880")))
				command = (byte) 0x99;
			else
				command = (byte) 0x88;
		}else{
			if(ephm.isLastMemoryMode())
				command = (byte)0xAA;
			else
				command = (byte)0x77;
		}
		if(type_mode == 0)
			command = 0x66;
		Log.d(TAG, "sendCmd2Device: command 0x"+command);
		System.out.printf("----command 0x%2x \n", command);

		InitFormat.setCmd(command);
		publishProgress((byte) NFCV.BLE_WRITE.ordinal());
		if(bleDevice.getName().equals("KD-2070"))
			I2CCmd.Write(mServiceMessenger,0x54,InitFormat.getData(),true);
		else
			I2CCmd.Write(mServiceMessenger,0x54,InitFormat.getData());
		publishProgress((byte) NFCV.BLE_SUCCESS.ordinal());
		SystemClock.sleep(1500);

	}

    /**
     * Downloads one product type from memory laid out in 500-word regions from the start address:
     * KP at +0, KD at +500, KI at +1000 and KG at +1500. Example: start 1024 puts KP at word 256
     * and KD at 756, with KD record k read at (756 + 2k) * 4. Each record gets three tries, and
     * one that stays invalid is skipped.
     */
    public void readAllTypeDevice(LastMemFormat lastMemFormat, PID current_pid) {

        int init_Ad = device.getMem_start_adr() / 4;
        System.out.println("KP Multiple Mode " + lastMemFormat.getPointer4KP()+" "+init_Ad);
        if (current_pid == PID.KP) {
            // =========== read KP ====================

            readMSg = 0 + "/" + lastMemFormat.getPointer();
            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
            ArrayList<KpFromat> kpFormats_tmp = new ArrayList<>();
            // No record is read when the pointer exceeds 250.
            for (int kp_cnt = 0; kp_cnt < lastMemFormat.getPointer4KP() && lastMemFormat.getPointer4KP() <= 250; kp_cnt++) {
                int retry = 0;
                do {
                    kpResult = new KpFromat((I2CCmd.Read(mServiceMessenger, (init_Ad + kp_cnt * 2) * 4, 8)), 2);
                    retry++;
                } while (!kpResult.isValided() && retry < 3);
                if (kpResult.isValided()) {
                    kpFormats_tmp.add(kpResult);
                    readMSg = kp_cnt + 1 + "/" + lastMemFormat.getPointer();
                    publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
                }
            }

            // With clear_mem on for KP, user 1 is cleared in the pointer block and the block is
            // written back to 108, before any record is saved.
            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KP.ordinal(), false)) {
                lastMemFormat.clearUserData(1);
                I2CCmd.Write(mServiceMessenger, 108, lastMemFormat.getData());
            }
            for (int j = 0; j < kpFormats_tmp.size(); j++)
                new SaveResult(context).Data(kpFormats_tmp.get(j));
            if (kpFormats_tmp.size() > 0)
                publishProgress((byte) NFCV.GET_DATA.ordinal());
            else
                publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
            if (kpFormats_tmp.size() > 0) {
                ProductRef.Systolic = ((KpFromat) kpFormats_tmp.get(kpFormats_tmp.size() - 1)).getSystolic();
                ProductRef.Diastolic = (((KpFromat) kpFormats_tmp.get(kpFormats_tmp.size() - 1)).getDiastolic());
                ProductRef.Pulse = (((KpFromat) kpFormats_tmp.get(kpFormats_tmp.size() - 1)).getPulse());
                ProductRef.IPD = (((KpFromat) kpFormats_tmp.get(kpFormats_tmp.size() - 1)).isIPD());
                try {
                    new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        init_Ad += 500;

        // =========== read KD ====================
        System.out.println("KD Multiple Mode " + lastMemFormat.getPointer4KD()+" "+init_Ad);
        readMSg = 0 + "/" + lastMemFormat.getPointer4KD();
        ArrayList<KdFormat> kdFormats_tmp = new ArrayList<>();
        publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
        if (current_pid == PID.KD) {
            for (int kd_cnt = 0; kd_cnt < lastMemFormat.getPointer4KD() && lastMemFormat.getPointer4KD() <= 250; kd_cnt++) {
                int retry = 0;
                do {
                    kdResult = new KdFormat((I2CCmd.Read(mServiceMessenger, (init_Ad + kd_cnt * 2) * 4, 8)), true);
                    retry++;
                } while (!kdResult.isValided() && retry < 3);
                if (kdResult.isValided()) {
                    kdFormats_tmp.add(kdResult);
                    readMSg = kd_cnt + 1 + "/" + lastMemFormat.getPointer4KD();
                    publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
                }
            }

            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KD.ordinal(), false)) {
                // KD passes 7 to clearUserData, KI 8 and KG 9, where KP passed 1; each then writes
                // the block back to 108.
                lastMemFormat.clearUserData(7);
                I2CCmd.Write(mServiceMessenger, 108, lastMemFormat.getData());
            }

            for (int j = 0; j < kdFormats_tmp.size(); j++) {
                new SaveResult(context).Data((KdFormat) kdFormats_tmp.get(j));
            }
            if (kdFormats_tmp.size() > 0) {
                publishProgress((byte) NFCV.GET_DATA.ordinal());
            } else {
                // Without a KD record the display values become -1.
                ProductRef.Systolic = -1;
                ProductRef.Diastolic = -1;
                publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
            }
            if (kdFormats_tmp.size() > 0) {
                ProductRef.Scale = (((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).isUnitC());
                SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
                switch (KdRef.MODE.values()[KdRef.SelectMode]) {
                    case BASAL: {
                        ProductRef.Systolic = (int) Math.round(((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).getTemperature() * 10 / 18.0);
                        ProductRef.Diastolic = (((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).getTemperature() + 3200);
                        break;
                    }
                    default: {
                        ProductRef.Systolic = (((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).getTemperature() / 10);
                        ProductRef.Diastolic = KiFunc.TempC2F2(((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).getTemperature()) / 10;
                        break;
                    }
                }
                try {
                    new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        init_Ad += 500;

        System.out.println("KI Multiple Mode " + lastMemFormat.getPointer4KI()+" "+init_Ad);
        // KI records are not read here; only the clear setting is applied.
        if (current_pid == PID.KI) {
            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KI.ordinal(), false)) {
                lastMemFormat.clearUserData(8);
                I2CCmd.Write(mServiceMessenger, 108, lastMemFormat.getData());
            }
        }
        init_Ad += 500;

        // =========== read KG ====================
        System.out.println("KG Multiple Mode " + lastMemFormat.getPointer4KG()+" "+init_Ad);
        // KG records are saved without progress texts or display values.
        if (current_pid == PID.KG) {
            ArrayList<KgFormat> kgFormats_tmp = new ArrayList<>();
            for (int kg_cnt = 0; kg_cnt < lastMemFormat.getPointer4KG() && lastMemFormat.getPointer4KG() <= 250; kg_cnt++) {
                int retry = 0;
                do {
                    kgResult = new KgFormat((I2CCmd.Read(mServiceMessenger, (init_Ad + kg_cnt * 2) * 4, 8)));
                    retry++;
                } while (!kgResult.isValided() && retry < 3);
                if (kgResult.isValided())
                    kgFormats_tmp.add(kgResult);
            }

            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KG.ordinal(), false)) {
                lastMemFormat.clearUserData(9);
                I2CCmd.Write(mServiceMessenger, 108, lastMemFormat.getData());
            }
            for (int j = 0; j < kgFormats_tmp.size(); j++)
                new SaveResult(context).Data((KgFormat) kgFormats_tmp.get(j));
        }


    }

    /**
     * Live reader for a second-format card in the station. result holds the flag bytes: byte 1 bit
     * 7 means a card, bit 4 a new profile, and bits 3 to 0 new KP, KD, weight and glucose readings
     * at block words +17 to +20. Each reading is stored, its bit cleared and the flags written
     * back to 128. It is then spoken if in range, or reported as TEST_OUT_OF_RANGE; a bad read
     * reports TEST_READ_FAIL.
     */
    private void read_DDC_data_V2(int Init_Ad, byte[] result) throws RemoteException {
        Log.i(TAG, "Hospital 2 read_DDC_data_V2 " + Init_Ad);
        if ((result[1] & 0x80) == 0x80 && ProductRef.stillReading) {
            // check ROC result
            if ((result[1] & 0x10) == 0x10 && ProductRef.stillReading) {
                System.out.println("Read ROC " + Init_Ad);
                Kp7800FormatV2 profile = readDdcProfileV2(hospitalDataV2, Init_Ad);
                if (profile == null) {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                    return;
                }
                hospitalDataV2 = profile;
                // The flags are re-read after the profile, so the reading checks below see the
                // station's current bits.
                result = readDDCDeviceInfo();
                if (result == null) {
                    return;
                }
                result[1] = (byte) (result[1] & (~0x10));
                I2CCmd.Write(mServiceMessenger, 128, result);
                publishProgress((byte) NFCV.READ_CARD_FINISH.ordinal());
            }

            // The result screen shows the card's member code and full name.
            if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
                if (hospitalDataV2 != null) {
                    ProductRef.userIdstr = hospitalDataV2.getNfcCode();
                    ProductRef.userName = new FullName(hospitalDataV2.getFirstName(), hospitalDataV2.getLastName(), hospitalDataV2.getContryCode()).getmFullName();
                }
            }

            // check KP result
            if ((result[1] & 0x08) == 0x08 && ProductRef.stillReading) {
                System.out.println("Read KP " + Init_Ad);
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 17) * 4, 8);

                // A KP read counts when its status is 2 and none of bytes 3 to 5 is 0xff.
                if (tmp[0] == 2 && tmp.length >= 8
                        && (tmp[3] & 0xff) != 0xff && (tmp[4] & 0xff) != 0xff && (tmp[5] & 0xff) != 0xff) {
                    hospitalDataV2.setKpData(tmp, 8);
                    ProductRef.Systolic = (hospitalDataV2.getKp_sys());
                    ProductRef.Diastolic = (hospitalDataV2.getKp_dia());
                    ProductRef.Pulse = (hospitalDataV2.getKp_pulse());
                    ProductRef.IPD = (hospitalDataV2.getKp_ipd() == 1);

                    result[1] = (byte) (result[1] & (~0x08));
                    I2CCmd.Write(mServiceMessenger, 128, result);

                    // Spoken range: systolic and diastolic 21 to 299, pulse 41 to 199.
                    if (hospitalDataV2.getKp_sys() > 20 && hospitalDataV2.getKp_sys() < 300 &&
                            hospitalDataV2.getKp_dia() > 20 && hospitalDataV2.getKp_dia() < 300 &&
                            hospitalDataV2.getKp_pulse() > 40 && hospitalDataV2.getKp_pulse() < 200
                            ) {
                        new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KP.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            // ======== check KD result
            if ((result[1] & 0x04) == 0x04 && ProductRef.stillReading) {
                System.out.println("Read KD");
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 18) * 4, 8);

                if (tmp[0] == 2 && tmp.length >= 8 && (tmp[6] & 0xff) != 0xff) {
                    hospitalDataV2.setKdData(tmp, 8);
                    ProductRef.Temperature = hospitalDataV2.getKd_data();

                    result[1] = (byte) (result[1] & (~0x04));
                    I2CCmd.Write(mServiceMessenger, 128, result);
                    // Temperatures from 323 to 432 are spoken.
                    if (hospitalDataV2.getKd_data() > 322 && hospitalDataV2.getKd_data() < 433) {
                        new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KD.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            // ======= check BMI result
            if ((result[1] & 0x02) == 0x02 && ProductRef.stillReading) {
                System.out.println("Read BMI");
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 19) * 4, 8);

                if (tmp[0] == 2 && tmp.length >= 8 && (tmp[7] & 0xff) != 0xff) {
                    hospitalDataV2.setKsData(tmp, 8);
                    ProductRef.Weight = hospitalDataV2.getKs_data();

                    result[1] = (byte) (result[1] & (~0x02));
                    I2CCmd.Write(mServiceMessenger, 128, result);
                    // Weights from 1 to 1799 are spoken.
                    if (hospitalDataV2.getKs_data() > 0 && hospitalDataV2.getKs_data() < 1800) {
                        new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KB.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            // ======= check KG result
            if ((result[1] & 0x01) == 0x01 && ProductRef.stillReading) {
                System.out.println("Read KG");
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 20) * 4, 8);

                if (tmp[0] == 2 && tmp.length >= 8 && (tmp[7] & 0xff) != 0xff) {
                    hospitalDataV2.setKgData(tmp, 8);
                    ProductRef.Blood_data = (hospitalDataV2.getKg_data());
                    ProductRef.ACPC = (hospitalDataV2.getKgACPC());

                    result[1] = (byte) (result[1] & (~0x01));
                    I2CCmd.Write(mServiceMessenger, 128, result);
                    // Glucose values from 21 to 599 are spoken.
                    if (hospitalDataV2.getKg_data() > 20 && hospitalDataV2.getKg_data() < 600) {
                        new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KG.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }
        }
    }


    /**
     * Reads one stored second-format block during a sync: the profile, then each reading the
     * profile marks as present, each with three tries 100 ms apart. A reading that stays
     * unreadable returns null, which stops the sync walk at this slot. The values are also copied
     * into the shown ProductRef fields.
     */
    private Kp7800FormatV2 read_DDC_data_BlockV2(int Init_Ad) {
        Log.i(TAG, "Read DDC data block " + Init_Ad);
        Kp7800FormatV2 profile = readDdcProfileV2(new Kp7800FormatV2(), Init_Ad);
        if (profile == null) return null;

        ProductRef.userIdstr = profile.getMemberId();
        ProductRef.userName = new FullName(profile.getFirstName(), profile.getLastName(), profile.getContryCode()).getmFullName();

        if (profile.isHad_kp() && ProductRef.stillReading) {
            int retryTimes = 0;
            while (true) {
                if (retryTimes == 3) {
                    Log.e(TAG, "Read DDC data block KP fail; retry count " + retryTimes);
                    return null;
                }
                if (retryTimes > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KP; retry count " + retryTimes);
                ++retryTimes;
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 17) * 4, 8);
                if (tmp == null || tmp[0] != 2 || tmp.length < 8) continue;
                // A reading whose bytes 3 to 5 are all 0xff is retried.
                if ((tmp[3] & 0xff) == 0xff && (tmp[4] & 0xff) == 0xff && (tmp[5] & 0xff) == 0xff) continue;

                profile.setKpData(tmp, 8);
                ProductRef.Systolic = profile.getKp_sys();
                ProductRef.Diastolic = profile.getKp_dia();
                ProductRef.Pulse = profile.getKp_pulse();
                ProductRef.IPD = (profile.getKp_ipd() == 1);
                break;
            }
        }

        if (profile.isHad_kd() && ProductRef.stillReading) {
            int retryTimes = 0;
            while (true) {
                if (retryTimes == 3) {
                    Log.e(TAG, "Read DDC data block KD fail; retry count " + retryTimes);
                    return null;
                }
                if (retryTimes > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KD; retry count " + retryTimes);
                ++retryTimes;
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 18) * 4, 8);
                if (tmp == null || tmp[0] != 2 || tmp.length < 8 || (tmp[6] & 0xff) == 0xff) continue;

                profile.setKdData(tmp, 8);
                ProductRef.Temperature = profile.getKd_data();
                break;
            }
        }

        if (profile.isHad_ks() && ProductRef.stillReading) {
            int retryTimes = 0;
            while (true) {
                if (retryTimes == 3) {
                    Log.e(TAG, "Read DDC data block BMI fail; retry count " + retryTimes);
                    return null;
                }
                if (retryTimes > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block BMI; retry count " + retryTimes);
                ++retryTimes;
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 19) * 4, 8);
                if (tmp == null || tmp[0] != 2 || tmp.length < 8 || (tmp[7] & 0xff) == 0xff) continue;

                profile.setKsData(tmp, 8);
                ProductRef.Weight = profile.getKs_data();
                break;
            }
        }

        if (profile.isHad_kg() && ProductRef.stillReading) {
            int retryTimes = 0;
            while (true) {
                if (retryTimes == 3) {
                    Log.e(TAG, "Read DDC data block KG fail; retry count " + retryTimes);
                    return null;
                }
                if (retryTimes > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KG; retry count " + retryTimes);
                ++retryTimes;
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 20) * 4, 8);
                if (tmp == null || tmp[0] != 2 || tmp.length < 8 || (tmp[7] & 0xff) == 0xff) continue;

                profile.setKgData(tmp, 8);
                ProductRef.Blood_data = profile.getKg_data();
                ProductRef.ACPC = profile.getKgACPC();
                break;
            }
        }
        return profile;
    }

    /**
     * First-format counterpart of read_DDC_data_V2: the readings sit at block words +10 to +13,
     * and each cleared flag bit is written back to 128.
     */
    private void read_DDC_data(int readpage, byte[] data) throws RemoteException {
        if ((data[1] & 0x80) == 0x80 && ProductRef.stillReading) {

            if ((data[1] & 0x10) == 0x10 && ProductRef.stillReading) {
                System.out.println("Read ROC " + readpage);
                //Read ROC
                Kp7800Format profile = readDdcProfileV1(hospitalData, readpage);
                if (profile == null) {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                    return;
                }
                hospitalData = profile;

                publishProgress((byte) NFCV.READ_CARD_FINISH.ordinal());
                data = readDDCDeviceInfo();
                if (data == null) {
                    return;
                }

                //Clear ROC Bit
                data[1] &= 0xEF;
                I2CCmd.Write(mServiceMessenger, 128, data);
            }

            if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
                if (hospitalData != null) {
                    ProductRef.userIdstr = hospitalData.getRocId();
                    ProductRef.userName = hospitalData.getName();
                }
            }

            if ((data[1] & 0x08) == 0x08 && ProductRef.stillReading) {
                byte[] temp;
                System.out.println("Read KP " + readpage);
                //Get KP data
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 10) * 4, 8);
                if (temp[0] == 2 && temp.length >= 8 && ((temp[3] & 0xFF) != 0xFF && (temp[4] & 0xFF) != 0xFF && (temp[5] & 0xFF) != 0xFF)) {
                    hospitalData.setKpData(temp, 8);
                    ProductRef.Systolic = hospitalData.getKp_sys();
                    ProductRef.Diastolic = hospitalData.getKp_dia();
                    ProductRef.Pulse = hospitalData.getKp_pulse();
                    ProductRef.IPD = (hospitalData.getKp_ipd() == 1);

                    //Clear KP Bit
                    data[1] &= 0xF7;
                    I2CCmd.Write(mServiceMessenger, 128, data);

                    if (hospitalData.getKp_sys() > 20 && hospitalData.getKp_sys() < 300 &&
                            hospitalData.getKp_dia() > 20 && hospitalData.getKp_dia() < 300 &&
                            hospitalData.getKp_pulse() > 40 && hospitalData.getKp_pulse() < 200) {
                        SpeakVoice speakvoice = new SpeakVoice(context);
                        speakvoice.sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KP.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            if ((data[1] & 0x04) == 0x04 && ProductRef.stillReading) {
                byte[] temp;
                System.out.println("Read KD");
                //Get KD data
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 11) * 4, 8);
                if (temp[0] == 2 && temp.length >= 8 && ((temp[6] & 0xFF) != 0xFF)) {
                    hospitalData.setKdData(temp, 8);
                    ProductRef.Temperature = hospitalData.getKd_data();

                    //Clear KD Bit
                    data[1] &= 0xFB;
                    I2CCmd.Write(mServiceMessenger, 128, data);
                    if (hospitalData.getKd_data() > 322 && hospitalData.getKd_data() < 433) {
                        SpeakVoice speakvoice = new SpeakVoice(context);
                        speakvoice.sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KD.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            if ((data[1] & 0x02) == 0x02 && ProductRef.stillReading) {
                byte[] temp;
                System.out.println("Read BMI");
                //Get KS data
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 12) * 4, 8);
                if (temp[0] == 2 && temp.length >= 8 && ((temp[7] & 0xFF) != 0xFF)) {
                    hospitalData.setKsData(temp, 8);
                    ProductRef.Weight = hospitalData.getKs_data();

                    //Clear KS Bit
                    data[1] &= 0xFD;
                    I2CCmd.Write(mServiceMessenger, 128, data);
                    if (hospitalData.getKs_data() > 0 && hospitalData.getKs_data() < 1800) {
                        SpeakVoice speakvoice = new SpeakVoice(context);
                        speakvoice.sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KB.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            if ((data[1] & 0x01) == 0x01 && ProductRef.stillReading) {
                byte[] temp;
                System.out.println("Read KG");
                //Get KG data
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 13) * 4, 8);
                if (temp[0] == 2 && temp.length >= 8 && ((temp[7] & 0xFF) != 0xFF)) {
                    hospitalData.setKgData(temp, 8);
                    ProductRef.Blood_data = hospitalData.getKg_data();
                    ProductRef.ACPC = hospitalData.getKgACPC();
                    //Clear KG Bit

                    data[1] &= 0xFE;
                    I2CCmd.Write(mServiceMessenger, 128, data);
                    if (hospitalData.getKg_data() > 20 && hospitalData.getKg_data() < 600) {
                        SpeakVoice speakvoice = new SpeakVoice(context);
                        speakvoice.sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KG.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }
        }
    }

    /**
     * First-format counterpart of read_DDC_data_BlockV2, with readings at words +10 to +13 and the
     * same three tries per reading.
     */
    private Kp7800Format read_DDC_data_Block(int readpage) {

        byte[] temp;
        int retry_count = 0;
        Log.i(TAG, "Read DDC data block " + readpage);

        // Read ROC
        Kp7800Format retKp7800Format = readDdcProfileV1(new Kp7800Format(), readpage);
        if (retKp7800Format == null) {
            return null;
        }

        ProductRef.userIdstr = retKp7800Format.getRocId();
        ProductRef.userName = retKp7800Format.getName();

        if (retKp7800Format.isHad_kp() && ProductRef.stillReading) {
            //Get KP data
            for (retry_count = 0; ; retry_count++) {
                if (retry_count == 3) {
                    Log.e(TAG, "Read DDC data block KP fail; retry count " + retry_count);
                    return null;
                }
                if (retry_count > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KP; retry count " + retry_count);
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 10) * 4, 8);
                if (temp == null || temp[0] != 2 || temp.length < 8 ||
                        ((temp[3] & 0xFF) == 0xFF && (temp[4] & 0xFF) == 0xFF && (temp[5] & 0xFF) == 0xFF)) {
                    continue;
                }
                break;
            }
            retKp7800Format.setKpData(temp, 8);
            ProductRef.Systolic = retKp7800Format.getKp_sys();
            ProductRef.Diastolic = retKp7800Format.getKp_dia();
            ProductRef.Pulse = retKp7800Format.getKp_pulse();
            ProductRef.IPD = (retKp7800Format.getKp_ipd() == 1);
        }

        if (retKp7800Format.isHad_kd() && ProductRef.stillReading) {
            //Get KD data
            for (retry_count = 0; ; retry_count++) {
                if (retry_count == 3) {
                    Log.e(TAG, "Read DDC data block KD fail; retry count " + retry_count);
                    return null;
                }
                if (retry_count > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KD; retry count " + retry_count);
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 11) * 4, 8);
                if (temp == null || temp[0] != 2 || temp.length < 8 || (temp[6] & 0xFF) == 0xFF) {
                    continue;
                }
                break;
            }
            retKp7800Format.setKdData(temp, 8);
            ProductRef.Temperature = retKp7800Format.getKd_data();
        }

        if (retKp7800Format.isHad_ks() && ProductRef.stillReading) {
            //Get KS data
            for (retry_count = 0; ; retry_count++) {
                if (retry_count == 3) {
                    Log.e(TAG, "Read DDC data block BMI fail; retry count " + retry_count);
                    return null;
                }
                if (retry_count > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block BMI; retry count " + retry_count);
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 12) * 4, 8);
                if (temp == null || temp[0] != 2 || temp.length < 8 || (temp[7] & 0xFF) == 0xFF) {
                    continue;
                }
                break;
            }
            retKp7800Format.setKsData(temp, 8);
            ProductRef.Weight = retKp7800Format.getKs_data();
        }

        if (retKp7800Format.isHad_kg() && ProductRef.stillReading) {
            //Get KG data
            for (retry_count = 0; ; retry_count++) {
                if (retry_count == 3) {
                    Log.e(TAG, "Read DDC data block KG fail; retry count " + retry_count);
                    return null;
                }
                if (retry_count > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KG; retry count " + retry_count);
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 13) * 4, 8);
                if (temp == null || temp[0] != 2 || temp.length < 8 || (temp[7] & 0xFF) == 0xFF) {
                    continue;
                }
                break;
            }
            retKp7800Format.setKgData(temp, 8);
            ProductRef.Blood_data = retKp7800Format.getKg_data();
            ProductRef.ACPC = retKp7800Format.getKgACPC();
        }

        return retKp7800Format;
    }

    /**
     * Reads a first-format profile at word readPointer: id 8 bytes at +0, card 12 at +2, name 8 at
     * +5, birthday 8 at +7 and measure day 4 at +9. All five need status 2 and a first data byte
     * other than 0xff, with up to four tries 100 ms apart. The top bit of the id's first byte is
     * cleared. A card id that does not parse returns null, and a null target gets a new object.
     */
    private Kp7800Format readDdcProfileV1(Kp7800Format retKp7800Format, int readPointer) {
        if (retKp7800Format == null) {
            retKp7800Format = new Kp7800Format();
        }

        byte[] roc;
        byte[] name;
        byte[] card;
        byte[] birthday;
        byte[] measureday;

        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "Read DDC data block profile fail; retry count " + retry_count);
                return null;
            }
            if (retry_count > 0) {
                SystemClock.sleep(100);
            }
            Log.i(TAG, "Read DDC data block profile; retry count " + retry_count);
            roc = I2CCmd.Read(mServiceMessenger, readPointer * 4, 8);
            name = I2CCmd.Read(mServiceMessenger, (readPointer + 5) * 4, 8);
            card = I2CCmd.Read(mServiceMessenger, (readPointer + 2) * 4, 12);
            birthday = I2CCmd.Read(mServiceMessenger, (readPointer + 7) * 4, 8);
            measureday = I2CCmd.Read(mServiceMessenger, (readPointer + 9) * 4, 4);
            if (roc == null || roc[0] != 2 ||
                    name == null || name[0] != 2 ||
                    card == null || card[0] != 2 ||
                    birthday == null || birthday[0] != 2 ||
                    measureday == null || measureday[0] != 2 ||
                    (roc[1] & 0xFF) == 0xFF || (name[1] & 0xFF) == 0xFF || (card[1] & 0xFF) == 0xFF || (birthday[1] & 0xFF) == 0xFF || (measureday[1] & 0xFF) == 0xFF) {

                continue;
            }

            roc[1] &= 0x7F; //clear the high bit
            retKp7800Format.setRocId(roc, 8);
            retKp7800Format.setCardId(card, 12);
            if (retKp7800Format.getCardId() == null) {
                return null;
            }
            retKp7800Format.setName(name, 8);
            retKp7800Format.setBirthday(birthday, 8);
            retKp7800Format.setMeasureday(measureday, 4);
            return retKp7800Format;
        }
    }

    /**
     * Second-format profile: member id at +0, card at +2, a 40-byte name at +5, birthday at +15
     * and measure day at +16. The same checks apply, plus one on the name's second data byte.
     */
    private Kp7800FormatV2 readDdcProfileV2(Kp7800FormatV2 retKp7800FormatV2, int readPointer) {
        if (retKp7800FormatV2 == null) {
            retKp7800FormatV2 = new Kp7800FormatV2();
        }

        byte[] memberId;
        byte[] name;
        byte[] card;
        byte[] birthday;
        byte[] measureday;

        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "Read DDC data block profile fail; retry count " + retry_count);
                return null;
            }
            if (retry_count > 0) {
                SystemClock.sleep(100);
            }
            Log.i(TAG, "Read DDC data block profile; retry count " + retry_count);
            memberId = I2CCmd.Read(mServiceMessenger, readPointer * 4, 8);
            name = I2CCmd.LongRead(mServiceMessenger, (readPointer + 5) * 4, 40);
            card = I2CCmd.Read(mServiceMessenger, (readPointer + 2) * 4, 12);
            birthday = I2CCmd.Read(mServiceMessenger, (readPointer + 15) * 4, 4);
            measureday = I2CCmd.Read(mServiceMessenger, (readPointer + 16) * 4, 4);
            if (memberId == null || memberId[0] != 2 ||
                    name == null || name[0] != 2 ||
                    card == null || card[0] != 2 ||
                    birthday == null || birthday[0] != 2 ||
                    measureday == null || measureday[0] != 2 ||
                    (memberId[1] & 0xFF) == 0xFF || (name[1] & 0xFF) == 0xFF || (name[2] & 0xFF) == 0xFF || (card[1] & 0xFF) == 0xFF || (birthday[1] & 0xFF) == 0xFF || (measureday[1] & 0xFF) == 0xFF) {

                continue;
            }

            memberId[1] &= 0x7F; //clear the high bit
            retKp7800FormatV2.setMemberId(memberId, 8);
            retKp7800FormatV2.setCardId(card, 12);
            if (retKp7800FormatV2.getCardId() == null) {
                return null;
            }
            retKp7800FormatV2.setName(name);
            retKp7800FormatV2.setBirthday(birthday);
            retKp7800FormatV2.setMeasureday(measureday);
            return retKp7800FormatV2;
        }
    }

    /**
     * A first-format profile counts as present when its id is non-empty.
     */
    private boolean dccHasProfile(Kp7800Format kp7800format) {
        return !(kp7800format == null || kp7800format.getRocId() == null || kp7800format.getRocId().isEmpty());
    }

    /**
     * A second-format profile counts as present when its card id is non-empty.
     */
    private boolean dccHasProfile(Kp7800FormatV2 kp7800formatV2) {
        return !(kp7800formatV2 == null || kp7800formatV2.getCardId() == null || kp7800formatV2.getCardId().isEmpty());
    }

    /**
     * Data means a profile plus at least one nonzero reading. An id with all four readings at 0
     * gives false, so nothing is saved for it.
     */
    private boolean dccHasData(Kp7800Format kp7800format) {
        return !(kp7800format == null || kp7800format.getRocId() == null || kp7800format.getRocId().isEmpty() ||
                (kp7800format.getKp_sys() == 0 && kp7800format.getKd_data() == 0 && kp7800format.getKs_data() == 0 && kp7800format.getKg_data() == 0));
    }

    private boolean dccHasData(Kp7800FormatV2 kp7800formatV2) {
        return !(kp7800formatV2 == null || kp7800formatV2.getCardId() == null || kp7800formatV2.getCardId().isEmpty() ||
                (kp7800formatV2.getKp_sys() == 0 && kp7800formatV2.getKd_data() == 0 && kp7800formatV2.getKs_data() == 0 && kp7800formatV2.getKg_data() == 0));
    }

    /**
     * Clears bit 7 of byte 2 in the caller's own array and writes all four bytes to 128, up to
     * four tries with no pause.
     */
    private boolean clearNewCardFlag(byte[] data) {
        data[2] &= 0x7F; //clear new card check flag
        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "清除新卡 flag fail; retry count " + (retry_count + 1));
                return false;
            }

            if (!I2CCmd.Write(mServiceMessenger, 128, data)) {
                continue;
            }

            return true;
        }
    }

    //Read device status
    private byte[] readDDCDeviceInfo() {
        // Reads the 4 flag bytes at 128, up to four tries 100 ms apart; the status must be 2 and
        // the first flag byte not 0xff. On success the status byte is dropped. After the last
        // failure stillReading is cleared, so the caller's loop ends too.
        byte[] status;
        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "Disconnect because read status fail; retry count " + retry_count);
                ProductRef.stillReading = false;
                return null;
            }
            if (retry_count > 0) {
                Log.w(TAG, "Read status fail retry count " + retry_count);
                SystemClock.sleep(100);
            }
            status = I2CCmd.Read(mServiceMessenger, 128, 4);

            if (status == null || status[0] != 2 || (status[1] & 0xFF) == 255) {
                continue;
            }
            byte[] returnData = new byte[4];
            System.arraycopy(status, 1, returnData, 0, 4);
            return returnData;
        }
    }

    //Read offset
    private byte[] readDDCPointer() {
        // Six pointer bytes at 108, as the callers use them: bytes 0-1 are the sync start, 2-3 the
        // sync end and 4-5 the current slot. The status byte is dropped, with up to four tries.
        byte[] pointer;
        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "Read offset fail; retry count " + retry_count);
                return null;
            }
            if (retry_count > 0) {
                SystemClock.sleep(100);
            }
            pointer = I2CCmd.Read(mServiceMessenger, 108, 6);
            if (pointer == null || pointer[0] != 2) {
                continue;
            }
            byte[] returnData = new byte[6];
            System.arraycopy(pointer, 1, returnData, 0, 6);
            return returnData;
        }
    }

    /**
     * Writes one byte as part of its aligned two-byte pair. Example: offset 0xb reads the pair at
     * 0xa, replaces index 1 and writes both back, while 0x54 replaces index 0. A failed read
     * returns false without writing.
     */
    private boolean writeRetry(int offset, byte data) {
        int offset0 = offset - (offset % 2);
        byte ret[] = I2CCmd.readNew(mServiceMessenger, offset0, 2);
        if (ret != null && ret.length == 2) {
            ret[offset - offset0] = data;
            return writeRetry(offset0, ret);
        }
        return false;
    }

    /**
     * Up to three writes, 100 ms apart; returns true on the first that succeeds.
     */
    private boolean writeRetry(int offset, byte[] data) {
        int retry_count;
        for (retry_count = 0; retry_count < 3; retry_count++) {
            if (retry_count > 0) {
                Log.w(TAG, "writeRetry " + retry_count);
                SystemClock.sleep(100);
            }
            if (!I2CCmd.Write(mServiceMessenger, offset, data)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets every shown reading to 0, the name to empty, the id text to "123" and the card type to
     * 0, and asks for a redraw.
     */
    private void clearDdcDisplayData() { // clear all data
        ProductRef.Systolic = 0;
        ProductRef.Diastolic = 0;
        ProductRef.Pulse = 0;
        ProductRef.Temperature = 0;
        ProductRef.Weight = 0;
        ProductRef.Blood_data = 0;
        ProductRef.userName = "";
        ProductRef.userIdstr = "123";
        HospitalRef.setCardType(0);
        ProductRef.refashScreen = true;
    }

    /**
     * Loop for OUWATCH as the selected product, 100 ms per pass. A memory pass loads the pointer
     * block, downloads each selected product type and then writes the settings whether or not new
     * data came. A pointer-block failure ends the task, and a settings-only pass just writes.
     */
    private void enterKw3910Circle(EPromInfoBLE ePromInfo) {
        ProductRef.stillReading = true;
        ProductRef.nfcCmdStatus = readOrSet();

        while (ProductRef.stillReading) {

            switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                case BLE_READ_MEMORY:
                    Log.i(TAG, "# 開始從KW-3910讀取資料");
                    publishProgress((byte) NFCV.BLE_SCAN1.ordinal());
                    //------- 開始讀取LastMem -------
                    Log.i(TAG, "開始讀取LastMemory");
                    LastMemFormat lastMemFormat = readLastMemoryFromKw3910(ePromInfo);
                    if (lastMemFormat == null) {
                        Log.e(TAG, "讀取LastMemory失敗");
                        return;
                    } else {
                        Log.i(TAG, "讀取LastMemory成功");
                    }
                    //------- 開始讀取全部類型裝置的資料 -------
                    readAllTypeDeviceFromKw3910(lastMemFormat);
                    //------- 開始寫入全部設定資料(無論有無新資料) -------
                    publishProgress((byte) NFCV.BLE_WRITE.ordinal());
                    writeAllTypeDeviceFromKw3910();
                    publishProgress((byte) NFCV.BLE_SUCCESS.ordinal());
                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                    break;
                case BLE_SET_DEVICE:
                    publishProgress((byte) NFCV.BLE_SCAN1.ordinal());
                    publishProgress((byte) NFCV.BLE_WRITE.ordinal());
                    writeAllTypeDeviceFromKw3910();
                    publishProgress((byte) NFCV.BLE_SUCCESS.ordinal());
                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                    break;
                default:
                    break;
            }
            SystemClock.sleep(100);
        }
    }
    //------- 讀取LastMem資料 -------
    private LastMemFormat readLastMemoryFromKw3910(EPromInfoBLE ePromInfo) {
        // Three tries to read the 12-byte and 8-byte halves at 108 and 120; both need status 2.
        for (int retry_count = 0; retry_count < 3; retry_count++) {
            if (retry_count != 0) {
                Log.w(TAG, "讀取LastMemory; retry " + retry_count);
                SystemClock.sleep(100);
            }
            byte header[] = I2CCmd.Read(mServiceMessenger, 108, 12);
            byte tail[] = I2CCmd.Read(mServiceMessenger, 120, 8);

            if (header == null || tail == null || header[0] != 2 || tail[0] != 2) {
                continue;
            }
            return new LastMemFormat(header, tail, ePromInfo);
        }
        return null;
    }

    //------- 寫入AP設定資料 -------
    private boolean writeAllTypeDeviceFromKw3910() {
        //------- 1.取得待寫入資料 -------
        //寫入現在時間
        InitFormat.setDate(new Date());

        //寫入鬧鐘設定
        InitFormat.setAlarm_1(ProductRef.ALARM1_HR, ProductRef.ALARM1_MIN);
        InitFormat.setAlarm_2(ProductRef.ALARM2_HR, ProductRef.ALARM2_MIN);
        InitFormat.setAlarm_3(ProductRef.ALARM3_HR, ProductRef.ALARM3_MIN);
        InitFormat.setAlarm_4(ProductRef.ALARM4_HR, ProductRef.ALARM4_MIN);
        InitFormat.setStatus(ProductRef.ALARM_ON_OFF);
        // Command 0x88 goes with the date, four alarm times and the alarm status. The block is
        // written at 84 with up to three tries.
        InitFormat.setCmd((byte) 0x88);

        //------- 最後,重新寫入設定資料 -------
        for (int retry_count = 0; retry_count < 3; retry_count++) {
            if (retry_count != 0) {
                Log.w(TAG, "寫入設定資料; retry " + retry_count);
                SystemClock.sleep(100);
            }
            if (I2CCmd.Write(mServiceMessenger, 84, InitFormat.getData())) {
                Log.i(TAG, "寫入設定資料成功");
                return true;
            }
        }
        return true;
    }

    /**
     * 開始讀取受測量數據
     */
    private boolean readAllTypeDeviceFromKw3910(LastMemFormat memFormat) {
        // Types are read in the order KP, temperature, KI, glucose and weight, each only when
        // selected. The first type that fails stops the rest and returns false.
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KP.toString())) {
            Log.i(TAG, "開始讀取血壓資料");
            if (!readKpTypeDeviceFromKw3910(memFormat)) {
                Log.e(TAG, "讀取血壓資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取血壓資料成功");
            }
        }


        // 讀取溫度計量測資料
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.BBT.toString()) ||
                KwRef.getSelectedProduct().contains(KwRef.PRODUCT.CBT.toString())) {
            Log.i(TAG, "開始讀取溫度資料");
            if (!readKdTypeDeviceFromKw3910(memFormat)) {
                Log.i(TAG, "讀取溫度資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取溫度資料成功");
            }
        }

        // 讀取非接觸式溫度計量測資料
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KI.toString())) {
            Log.i(TAG, "開始讀取非接觸式溫度計資料");
            if (!readKiTypeDeviceFromKw3910(memFormat)) {
                Log.i(TAG, "讀取溫度資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取溫度資料成功");
            }
        }

        // 讀取血糖計量測資料
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KG.toString())) {
            Log.i(TAG, "開始讀取血糖資料");
            if (!readKgTypeDeviceFromKw3910(memFormat)) {
                Log.i(TAG, "讀取血糖資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取血糖資料成功");
            }
        }

        // 讀取體重計量測資料
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KB.toString())) {
            Log.i(TAG, "開始讀取體重計資料");
            if (!readKsTypeDeviceFromKw3910(memFormat)) {
                Log.i(TAG, "讀取體重計資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取體重計資料成功");
            }
        }

        return true; // 資料都讀取完畢
    }


    /**
     * 讀取Stock血壓資料
     */
    private boolean readKpTypeDeviceFromKw3910(LastMemFormat memFormat) {
        // Six users each own a 320-byte region from 0xC0, with 8-byte records: user index 1,
        // record 3 is at 0xC0 + 320 + 24 = 536. A record still invalid after three tries stops the
        // whole read, and nothing is saved. With clear_mem on, which is the default, 12 zero bytes
        // are written at 0x6C.
        boolean result = true;
        ArrayList<KpFromat> kpSaveData = new ArrayList<>();
        int baseAddr = 0xC0;
        int recordSize = 8;
        for (int i = 0; i < 6 && result; i++) {
            Log.i(TAG, "開始讀取血壓資料User " + (i + 1) + " 有 " + memFormat.getPointer4KpUser(i) + " 筆");
            readMSg = 0 + "/" + memFormat.getPointer4KpUser(i);
            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
            for (int k = 0; k < memFormat.getPointer4KpUser(i) && result; k++) {
                Log.i(TAG, "開始讀取血壓資料第  " + (k + 1) + " 筆");
                readMSg = (k + 1) + "/" + memFormat.getPointer4KpUser(i);
                publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
                KpFromat rKpData = readSingleKpDataFromKw3910(baseAddr + k * recordSize);
                if (null == rKpData) {
                    result = false;
                    break;
                }
                kpSaveData.add(rKpData);
            }
            baseAddr += recordSize * 40;
        }

        int i;
        if (result) {
            for (KpFromat data : kpSaveData) {
                new SaveResult(context).Data(data);
            }
            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KP.ordinal(), true)) {  // Clear Memory
                Log.i(TAG, "清理血壓資料");
                for (i = 0; i < 3; i++) {
                    if (0 != i) {
                        Log.w(TAG, "清理血壓資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x6C, new byte[12])) {
                        Log.i(TAG, "清理血壓資料成功");
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 讀取Stock血壓資料
     */
    private KpFromat readSingleKpDataFromKw3910(int addr) {
        // The result is null when all three tries stay invalid, since retry stays below 3 only
        // after a break.
        KpFromat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] stockData = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KpFromat(stockData, 2);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * 讀取Stock溫度計資料
     */
    private boolean readKdTypeDeviceFromKw3910(LastMemFormat memFormat) {
        // Temperature records, 8 bytes each from 0x890; a failed record ends the loop through
        // result. A record is saved unless its mode maps to BBT or CBT and that type is not
        // selected. Clearing zeroes pointer bytes 12 and 13 and writes bytes 12 to 15 to 0x78,
        // with the setting on by default.
        boolean result = true;
        ArrayList<KdFormat> kdSaveData = new ArrayList<>();
        int baseAddr = 0x890;
        int recordSize = 8;
        Log.i(TAG, "開始讀取溫度資料有 " + memFormat.getPointer4KD() + " 筆");
        readMSg = 0 + "/" + memFormat.getPointer4KD();
        publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
        for (int i = 0; i < memFormat.getPointer4KD() && result; i++) {
            Log.i(TAG, "開始讀取溫度資料第  " + (i + 1) + " 筆");
            readMSg = (i + 1) + "/" + memFormat.getPointer4KD();
            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
            KdFormat rKdData = readSingleKdDataFromKw3910(baseAddr + i * recordSize);
            if (null == rKdData) {
                result = false;
            } else {
                kdSaveData.add(rKdData);
            }
        }
        if (result) {
            for (KdFormat data : kdSaveData) {
                // The record's type indexes KdRef.MODE to find its product; products other than
                // BBT and CBT are always saved.
                KdRef.MODE mode = KdRef.MODE.values()[data.getType()];
                switch (KdRef.getProduct(mode)) {
                    case BBT:
                        if (!KwRef.getSelectedProduct().contains(KwRef.PRODUCT.BBT.toString())) {
                            continue;
                        }
                        break;
                    case CBT:
                        if (!KwRef.getSelectedProduct().contains(KwRef.PRODUCT.CBT.toString())) {
                            continue;
                        }
                        break;
                }
                new SaveResult(context).Data(data);
            }
            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KD.ordinal(), true)) {  // Clear Memory
                int index = 12;
                memFormat.setBuf(index++, (byte) 0);
                memFormat.setBuf(index, (byte) 0);
                byte[] bPtr = new byte[4];
                System.arraycopy(memFormat.getBuf(), 12, bPtr, 0, bPtr.length);
                Log.i(TAG, "清理溫度資料 " + Helper.getHexStr(bPtr));
                int i = 0;
                for (; i < 3; ) {
                    if (0 != i) {
                        Log.w(TAG, "清理溫度資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x78, bPtr)) {
                        Log.i(TAG, "清理溫度資料成功");
                        break;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * 讀取Stock溫度計資料
     */
    private KdFormat readSingleKdDataFromKw3910(int addr) {
        KdFormat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] data = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KdFormat(data, true);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * 讀取Stock非接觸式溫度計資料
     */
    private boolean readKiTypeDeviceFromKw3910(LastMemFormat memFormat) {
        // Non-contact records from 0x1060. Clearing zeroes bytes 14 and 15 and writes bytes 14 to
        // 17 to 0x7A, with the setting off by default.
        boolean result = true;
        ArrayList<KiFormat> kiSaveData = new ArrayList<>();
        int baseAddr = 0x1060;
        int recordSize = 8;
        Log.i(TAG, "開始讀取非接觸式溫度資料有 " + memFormat.getPointer4KI() + " 筆");
        readMSg = 0 + "/" + memFormat.getPointer4KI();
        publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
        for (int i = 0; i < memFormat.getPointer4KI() && result; i++) {
            Log.i(TAG, "開始讀取非接觸式溫度資料第  " + (i + 1) + " 筆");
            readMSg = (i + 1) + "/" + memFormat.getPointer4KI();
            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
            KiFormat rData = readSingleKiDataFromKw3910(baseAddr + i * recordSize);
            if (null == rData) {
                result = false;
            } else {
                kiSaveData.add(rData);
            }
        }
        if (result) {
            for (KiFormat data : kiSaveData) {
                new SaveResult(context).Data(data);
            }
            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KI.ordinal(), false)) {  // Clear Memory
                int index = 14;
                memFormat.setBuf(index++, (byte) 0);
                memFormat.setBuf(index, (byte) 0);
                byte[] bPtr = new byte[4];
                System.arraycopy(memFormat.getBuf(), 14, bPtr, 0, bPtr.length);
                Log.i(TAG, "清理非接觸式溫度資料 " + Helper.getHexStr(bPtr));
                int i = 0;
                for (; i < 3; ) {
                    if (0 != i) {
                        Log.w(TAG, "清理非接觸式溫度資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x7A, bPtr)) {
                        Log.i(TAG, "清理非接觸式溫度資料成功");
                        break;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    private KiFormat readSingleKiDataFromKw3910(int addr) {
        KiFormat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] data = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KiFormat(data, 2);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * 讀取Stock血糖計資料
     */
    private boolean readKgTypeDeviceFromKw3910(LastMemFormat memFormat) {
        // Glucose records from 0x1448. Clearing zeroes bytes 16 and 17 and writes bytes 16 to 19
        // to 0x7C, with the setting on by default.
        boolean result = true;
        ArrayList<KgFormat> kgSaveData = new ArrayList<>();
        int baseAddr = 0x1448;
        int recordSize = 8;
        Log.i(TAG, "開始讀取血糖資料有 " + memFormat.getPointer4KG() + " 筆");
        readMSg = 0 + "/" + memFormat.getPointer4KG();
        publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
        for (int i = 0; i < memFormat.getPointer4KG() && result; i++) {
            Log.i(TAG, "開始讀取血糖資料第  " + (i + 1) + " 筆");
            readMSg = (i + 1) + "/" + memFormat.getPointer4KG();
            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
            KgFormat rData = readSingleKgDataFromKw3910(baseAddr + i * recordSize);
            if (null == rData) {
                result = false;
            } else {
                kgSaveData.add(rData);
            }
        }
        if (result) {
            for (KgFormat data : kgSaveData) {
                new SaveResult(context).Data(data);
            }
            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KG.ordinal(), true)) {  // Clear Memory
                int index = 16;
                memFormat.setBuf(index++, (byte) 0);
                memFormat.setBuf(index, (byte) 0);
                byte[] bPtr = new byte[4];
                System.arraycopy(memFormat.getBuf(), 16, bPtr, 0, bPtr.length);
                Log.i(TAG, "清理血糖資料 " + Helper.getHexStr(bPtr));
                int i = 0;
                for (; i < 3; ) {
                    if (0 != i) {
                        Log.w(TAG, "清理血糖資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x7C, bPtr)) {
                        Log.i(TAG, "清理血糖資料成功");
                        break;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    private KgFormat readSingleKgDataFromKw3910(int addr) {
        KgFormat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] data = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KgFormat(data, true);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * 讀取Stock體重計資料
     */
    private boolean readKsTypeDeviceFromKw3910(LastMemFormat memFormat) {
        // Weight records from 0x1808. Clearing zeroes bytes 18 and 19 in the buffer, logs bytes 16
        // to 19 and writes two zero bytes to 0x7E, with the setting off by default.
        boolean result = true;
        ArrayList<KsFormat> ksSaveData = new ArrayList<>();
        int baseAddr = 0x1808;
        int recordSize = 8;
        Log.i(TAG, "開始讀取體重資料有 " + memFormat.getPointer4KS() + " 筆");
        readMSg = 0 + "/" + memFormat.getPointer4KS();
        publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
        for (int i = 0; i < memFormat.getPointer4KS() && result; i++) {
            Log.i(TAG, "開始讀取體重資料第  " + (i + 1) + " 筆");
            readMSg = (i + 1) + "/" + memFormat.getPointer4KS();
            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
            KsFormat rData = readSingleKsDataFromKw3910(baseAddr + i * recordSize);
            if (null == rData) {
                result = false;
            } else {
                ksSaveData.add(rData);
            }
        }
        if (result) {
            for (KsFormat data : ksSaveData) {
                new SaveResult(context).Data(data);
            }
            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KB.ordinal(), false)) {  // Clear Memory
                int index = 18;
                memFormat.setBuf(index++, (byte) 0);
                memFormat.setBuf(index, (byte) 0);
                byte[] bPtr = new byte[4];
                System.arraycopy(memFormat.getBuf(), 16, bPtr, 0, bPtr.length);
                Log.i(TAG, "清理體重資料 " + Helper.getHexStr(bPtr));
                int i = 0;
                for (; i < 3; ) {
                    if (0 != i) {
                        Log.w(TAG, "清理體重資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x7E, new byte[2])) {
                        Log.i(TAG, "清理體重資料成功");
                        break;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    private KsFormat readSingleKsDataFromKw3910(int addr) {
        KsFormat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] stockData = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KsFormat(stockData, 2);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * Ring read. Records are two bytes at 0x80 + 2 * slot, walking slots downward and wrapping
     * from 0 back to 9. For example, start 3 reads 0x86, 0x84, 0x82, then 0x92. A failed read is
     * retried on the same slot.
     */
    private void irtForBleReadBack() {
        // Two pointer bytes at 11 set start and amount, then records are read down the ring.
        byte[] bpPtr = I2CCmd.Read(mServiceMessenger, 11, 2);
        if (!setPointer4KI8186(bpPtr)) {
            return;
        }
        int readAddr = start;
        kdSaveData = new ArrayList<KdFormat>();
        ProductRef.Systolic = -1; // initial BP
        ProductRef.Diastolic = -1;
        ProductRef.Pulse = -1;
        readMSg = 0 + "/" + amount;
        publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
        int i = 0;
        while (i < amount) {
            int retry = 0;
            // records are read backwards through a ring of slots 9..1
            do {
                if (readAddr == 0) {
                    readAddr = 9;
                }
                // Each slot holds two bytes, parsed with the 8186 variant of KdFormat.
                kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, 0x80 + 2 * readAddr, 2), 8186);
                retry++;
            } while (!kdResult.isValided() && retry < 3);
            readAddr--;
            if (!kdResult.isValided()) {
                // A bad slot stops the read and clears isReadMem, which skips the display update
                // below. Records read before it are still saved.
                isReadMem = false;
                break;
            }
            kdSaveData.add(kdResult);
            i++;
            readMSg = i + "/" + amount;
            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
        }
        for (i = 0; i < kdSaveData.size(); i++) {
            new SaveResult(context).Data(kdSaveData.get(i));
        }
        if (kdSaveData.size() > 0 && isReadMem) {
            ProductRef.Systolic =
                    kdSaveData.get(kdSaveData.size() - 1).getTemperature() / 10;
            ProductRef.Diastolic =

                    KiFunc.TempC2F2(kdSaveData.get(
                            kdSaveData.size() - 1).getTemperature()) / 10;
        }
        try {
            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    /**
     * Drops the status byte; bit 7 of the next-but-one byte marks a full ring. When full, max is
     * 10, start is 9 minus the low nibble and amount is 10, so 0x83 gives start 6. Otherwise max
     * is 0, start 9 and amount 9. data needs at least three bytes.
     */
    public boolean setPointer4KI8186(byte[] data) {
        byte[] bData = new byte[data.length - 1];
        System.arraycopy(data, 1, bData, 0, bData.length);
        max = ((bData[1] >> 7) & 0x1) * 10;
        start = max == 10 ? 9 - (bData[1] & 0xF) : 9;
        amount = max == 10 ? max : start;
        return true;
    }

    /**
     * Rounds to one decimal, half up, and multiplies by 10, so 36.57 gives 366. new
     * BigDecimal(double) takes the exact binary value, so a tie is judged on that value.
     */
    public double BigDecimalC(double value) {
        BigDecimal b = new BigDecimal(value);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() * 10;
    }

    /**
     * Sets MAT_HISTRY_ID to the current minute as "yyyy-MM-dd HH:mm" while it is still empty; a
     * value already set is kept.
     */
    private void saveMatHistoryDay() {
        if (SharedPrefsUtil.MAT_HISTRY_ID.equals("")) {
            Date d = new Date();
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SharedPrefsUtil.MAT_HISTRY_ID = sdFormat.format(d);
        }
    }

}
