/*
 * Runs one read-and-configure session with a tag-equipped device as an Android AsyncTask, then for
 * real-time devices keeps polling it until reading stops. onPreExecute raises the shared
 * ProductRef flags and the progress dialog. doInBackground does every block read and write through
 * ST and ST_15693. Each outcome reaches the UI thread as an NFCV ordinal byte through
 * publishProgress and is decoded in onProgressUpdate. The polling loop and the UI thread
 * coordinate only through ProductRef fields such as nfcCmdStatus, stillReading and value_pressure,
 * plus this task's err counter.
 */
package evvavik.com.nfc;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.UnsupportedEncodingException;

import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.usb.UsbReader;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.Kd168Format;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.data.fromat.TptFormat;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.misc.RocID;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.DBConnection4User;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.EPromInfo;
import evvavik.ou21010518.MemoryIndex;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;

/**
 * Progress values are Bytes: element 0 is an NFCV ordinal and any later elements are raw block
 * bytes from the device.
 */
public class NFCVReadTask extends AsyncTask<Void, Byte, Void>
		implements NFC_Interface,KP_Interface
{
	private static final String TAG = "NFCVReadTask";
	CardFormat cardInfo;
	EPromInfo dev_info;
	EPromInfo device;
	MemoryIndex index;
	Kd168Format kd168Result;
	KdFormat kdResult;
	KgFormat kgResult;
	KpFromat kpResult;
	TptFormat temperature;

	/**
	 * Wall-clock time in milliseconds before which the idle poll skips reading block 20; zero
	 * makes the first poll read at once.
	 */
	long nextMili = 0;
	/**
	 * Counts consecutive idle polls whose third byte is zero; the third in a row clears curPID,
	 * and a 0x55 poll resets it.
	 */
	int check_err = 0;
	/**
	 * Holds the per-PID read_mem preference, which decides whether memory is read and is also
	 * passed to sendCmd2Device.
	 */
	boolean isReadMem = false;
	byte []data = null;
	/**
	 * Used by both threads: the UI side counts NOT_READY reports and exceptions, and the poll loop
	 * zeroes it after a good idle read, so only failures with no success between them stop
	 * reading.
	 */
	int err = 0;

	/**
	 * Reused scratch pair for pressure conversion on the UI thread: slot 0 gets the second raw
	 * byte and slot 1 the first.
	 */
	byte ArrayToConvert[] = new byte[2];

	EvvaVikActivity context;
	DataDevice dataDevice;
	Messenger mServiceMessenger;
	private UsbReader.OUReaderConnection usbOUReader;

	/**
	 * Constructor for the tag path; it clears USB mode, so doInBackground must see checkDevice
	 * succeed before reading.
	 */
	public NFCVReadTask(EvvaVikActivity context, Messenger mService, DataDevice dataDevice){
		this.context = context;
		this.dataDevice = dataDevice;
		this.mServiceMessenger = mService;
		ProductRef.isUsbReadMode = false;
	}

	/**
	 * Constructor for the USB path; it leaves isUsbReadMode as it is and keeps the reader so
	 * onPostExecute can report completion to it.
	 */
	public NFCVReadTask(EvvaVikActivity context, Messenger mService, DataDevice dataDevice, UsbReader.OUReaderConnection ouReader){
		this.context = context;
		this.dataDevice = dataDevice;
		this.mServiceMessenger = mService;
		usbOUReader = ouReader;
	}


	/**
	 * Runs on the UI thread before the background work: marks a read in progress, resets init
	 * completion and shows the progress dialog unless the measure screen is up. data is cleared so
	 * no block survives from an earlier run.
	 */
	@Override
	protected void onPreExecute() {//執行緒開始前，呼叫此（UI thread）
		super.onPreExecute();
		ProductRef.isReadNFCV = true;
		ProductRef.isInitFinished = false;
		if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
			context.errDialog(POP.NFC_PROGRESS_BAR.ordinal());
		}
		data = null;

		System.out.println("into NFCVReadTask");
	}

	/**
	 * The sequence is identify, optional memory read, init and command writes, then the real-time
	 * loop. Most early exits publish RETRAY first, but a null first block read and the PID
	 * branches that simply stop return without a report.
	 */
	@Override
	protected Void doInBackground(Void... params) {//這是背景執行的Thread
		int retry = 0;
		// -1 marks the KD RF type as not yet known for this session.
		ProductRef.KdRfcType= -1;

		// Two listed product names set isIC16; every other product first gets D0 config 7 written,
		// and the same non-IC16 case later writes 0 or 8.
		switch (dataDevice.getProductName()){
			case "ST25DV04K":
			case "ST25DV16K":
				Log.d(TAG, "The latest product (with ic16) will run this case.");
				ProductRef.isIC16 = true;
				break;
			default:
				Log.d(TAG, "The old product (with ic4) will run this line.");
				ProductRef.isIC16 = false;
				ST.setD0config((byte) 7, dataDevice);
				break;
		}

		// Short pause before the first tag command; in USB mode the checkDevice probe is skipped.
		SystemClock.sleep(100);
		if (ProductRef.isUsbReadMode || ST.checkDevice(1, dataDevice)){
			// Blood-pressure values are set to -1 so readers see no value until the real-time loop
			// reports one.
			ProductRef.Systolic = -1;
			ProductRef.Diastolic = -1;
			ProductRef.Pulse = -1;
			// Identification repeats until the three blocks from 32 parse as a valid EPromInfo,
			// with at most five attempts, each after a 100 ms pause.
			do{
				SystemClock.sleep(100);
				try {
					byte[] buf;
					byte[] buf11;
					buf = ST.ReadBlock(0,  6, dataDevice);
					if(buf ==null)
						return null;
					// The second byte of block 0 is kept as an unsigned decimal string; only the
					// value 225 leads to reading a product name.
					ProductRef.ndef = (buf[1]&0xff)+"";
					Log.d(TAG, "測試====="+ProductRef.ndef);
					if(ProductRef.ndef.equals("225")) {
							// the product name is stored in the NDEF record
							buf11 = ST.ReadBlock(11, 3, dataDevice);
							// Seven ASCII bytes from offset 4 of the three blocks at 11 form the
							// name that decides ndefClearData.
							byte []name = new byte[7];
							System.arraycopy(buf11, 4, name, 0,7);
							try {
								System.out.println("========== ndefName " + new String(name, "US-ASCII"));
								ProductRef.ndefName = new String(name, "US-ASCII");
								switch (ProductRef.ndefName){
									case "KD-2202":
									case "KD-2207":
										KdRef.setProduct(KdRef.PRODUCT.DTT);
										ProductRef.ndefClearData = true;
										break;
									case "KD-1300":
									case "KD-1340":
									case "KD-1481":
									case "KD-1501":
									case "KD-1540":
									case "KD-2181":
										ProductRef.ndefClearData = false;// ndef product but No Clear data
										break;
									default:
										ProductRef.ndefClearData = true;
										break;

								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
					}else {
						// Tags without that marker always get ndefClearData true.
						ProductRef.ndefClearData = true;
					}

					device = new EPromInfo(ST.ReadBlock(32,  3, dataDevice));

				}catch(UnexpectedNfcException | NullPointerException e){
					e.printStackTrace();
					Log.d(TAG, "RETRAY1");
					publishProgress((byte)NFCV.RETRAY.ordinal());
					return null;
				}
				++retry;
			}while(!device.isValided() && retry<5);

			// Two pauses, 207 ms in all, come before the ready test in the log line and the PID
			// dispatch.
			SystemClock.sleep(7);
			SystemClock.sleep(200);

			Log.d(TAG, "retry "+retry+" device.isValided() "+device.isValided()+"  ST.TsetUnitReady(dataDevice) " + ST.TsetUnitReady(dataDevice));
			Log.d(TAG,"curPID = "+device.getCurPID());
			if(device.isValided()){
				// On the user-id screen in hospital mode the task only writes the selected user's
				// RocID value to block 10. If the write succeeds, it deletes that user's row from
				// resultdata and requests a screen refresh. Any exception is ignored and the
				// session ends.
				if(ProductRef.hospitalMode && ProductRef.screen_type == SCREEN_TYPE.USERID.ordinal()){
					try {
						DataBank dataBank = (DataBank) ProductRef.resultDataAdpter.getItem(SharedPrefsUtil.getValue(context,"hostital_userid", 0));
						Log.d(TAG, "Write card id" + dataBank.getUserName());
						if (ST.WriteBlock(10, new RocID(dataBank.getUserName()).toInt(), dataDevice)){
							DBConnection4User db = new DBConnection4User(context, "userinfo");
							SQLiteDatabase sqlDB = db.getReadableDatabase();
							sqlDB.delete("resultdata", "id =" + dataBank.getId(), null);
							sqlDB.close();
							ProductRef.refashScreen = true;
						}
					}catch(Exception e){}
					return null;
				}

				// This first dispatch decides whether the session continues. KD picks a product
				// from the device type and stops if none matches. KP restores D0 config 0 on older
				// chips and stops. OUWATCH and HOSPITAL go on, and any other PID stops.
				switch (device.getCurPID()) {
					case KD:
						KdRef.PRODUCT product = KdRef.getProduct(KdRef.MODE.values()[device.getDevice_type()]);
						if (product == null) return null;
						KdRef.setProduct(product);
						break;
					case KP:
						if (!ProductRef.isIC16) ST.setD0config((byte)0, dataDevice);
						return null;
					case OUWATCH:
					case HOSPITAL:
						break;
					default:
						return null;
				}

				// ST_15693 is built with this task, the context, the service messenger and the
				// device handle; a construction failure ends with RETRAY.
				ST_15693 st_;
				try {
					st_ = new ST_15693(this, context, mServiceMessenger, dataDevice);
				}catch(UnexpectedNfcException | NullPointerException e){
					e.printStackTrace();
					Log.d(TAG, "RETRAY2");
					publishProgress((byte)NFCV.RETRAY.ordinal());
					return null;
				}

				switch (device.getCurPID()) {
					// KL switches to the SET_ACPC screen. keyType keeps the top three bits of the
					// device type and bit 0 picks paulsLock over result4lock, so type 0xE1 gives
					// keyType 0xE0 and calls paulsLock.
					case KL:
						ProductRef.screen_type = SCREEN_TYPE.SET_ACPC.ordinal();
						ProductRef.select_type = PID.KL.ordinal();
						ProductRef.INFO = device.getDevice_type();
						ProductRef.keyType = ProductRef.INFO & 0xe0;
						try {
							if ((device.getDevice_type() & 1) == 1)
								st_.paulsLock();
							else
								st_.result4lock();
						}catch(UnexpectedNfcException | NullPointerException e){
							e.printStackTrace();
							Log.d(TAG, "RETRAY3");
							publishProgress((byte)NFCV.RETRAY.ordinal());
							return null;
						}
						break;
					case HOSPITAL:
						break;
					default:
						Log.d(TAG, "user isValided " + device.getCurPID());
						// On the product screen the view is switched to the detected PID first.
						if(ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal())
							context.productSwitch(device.getCurPID(), false);

						LastMemFormat lastInMem;
						try {
							// The five blocks from 27 give the last memory pointer, read with
							// ReadBlockRetry rather than ReadBlock.
							lastInMem = new LastMemFormat(ST.ReadBlockRetry(27, 5, dataDevice), device);
						}catch(UnexpectedNfcException | NullPointerException e){
							e.printStackTrace();
							Log.d(TAG, "RETRAY4");
							publishProgress((byte)NFCV.RETRAY.ordinal());
							return null;
						}

						ReadDataResult read_complete =null;
						// The preference key is read_mem plus the PID ordinal, default true; it
						// gates the memory download.
						if(isReadMem = SharedPrefsUtil.getValue(context, "read_mem"+device.getCurPID().ordinal(), true)){
							try {
								if(device.getCurPID() != PID.OUWATCH){
									Log.d(TAG, lastInMem.getPointer()+" user isValided "+device.getMax_memory());
									// A pointer beyond the device's max memory is treated as a bad
									// read and ends with RETRAY. OUWATCH skips this check and uses
									// readAllTypeDevice, which leaves read_complete null.
									if (lastInMem.getPointer()>device.getMax_memory()){
										Log.d(TAG, "RETRAY5");
										publishProgress((byte)NFCV.RETRAY.ordinal());
										return null;
									}
									read_complete = st_.readDatafromDevice(device, lastInMem);
								}else{
									st_.readAllTypeDevice(device, lastInMem);
								}
							}catch(UnexpectedNfcException | NullPointerException e){
								e.printStackTrace();
								Log.d(TAG, "RETRAY6");
								publishProgress((byte)NFCV.RETRAY.ordinal());
								return null;
							}
						}


						// Init data is written up to three times, 10 ms apart. The command is sent
						// only after init succeeds, again with up to three tries. complete ends as
						// the outcome of the last step reached.
						boolean complete = false;
						int i_init;
						for (i_init = 0; i_init < 3 && !complete; i_init++) {
							if (i_init != 0){
								Log.w(TAG, "Init setting retry " + i_init);
								SystemClock.sleep(10);
							}
							complete = st_.setInitData2Device(device);
						}
						if (complete){
							complete = false;
							for (i_init = 0; i_init < 3 && !complete; i_init++) {
								if (i_init != 0){
									Log.w(TAG, "Write Cmd retry " + i_init);
									SystemClock.sleep(10);
								}
								complete = st_.sendCmd2Device(device, isReadMem);
							}
						}

						SystemClock.sleep(100);
						// Older chips get D0 config 8 once the writes are done.
						if (!ProductRef.isIC16) ST.setD0config((byte)8, dataDevice);

						// With no memory result, only the write outcome is reported. Otherwise the
						// read result is reported when the writes succeeded. On write failure,
						// GET_DATA becomes RETRAY after a page switch, while the two no-data
						// results are still sent unchanged.
						if(read_complete==null){
							Log.d(TAG, complete ? "SUCCESS" : "RETRAY7-1");
							publishProgress(complete? (byte)NFCV.SUCCESS.ordinal():(byte)NFCV.RETRAY.ordinal());
						}else{
							switch(NFCV.values()[read_complete.getResult()])
							{
								case GET_DATA:{
									if(complete){
										publishProgress((byte)NFCV.GET_DATA.ordinal());
									}else{
										Evvavik.switchPage();
										Log.d(TAG, "RETRAY7-2");
										publishProgress((byte)NFCV.RETRAY.ordinal());
									}
								}
								break;
								case NO_DATA:{
									if(complete){
										publishProgress((byte)NFCV.NO_DATA.ordinal());
									}else{
										publishProgress((byte)read_complete.getResult());
									}
								}
								break;
								case NO_DATA_TO_MAIN:{
									if(complete){
										publishProgress((byte)NFCV.NO_DATA_TO_MAIN.ordinal());
									}else{
										publishProgress((byte)read_complete.getResult());
									}
								}
								break;
								case RETRAY :
									Log.d(TAG, "RETRAY8");
									publishProgress((byte)NFCV.RETRAY.ordinal());
									break;
								default :
									break;
							}
							// Voice playback of the result is requested through the service
							// messenger when the read result asks for it.
							if(read_complete.isSpeak()){

								try {
									new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}

						// The dialog is closed at the end of every outcome in this branch, after
						// any earlier report.
						publishProgress((byte)NFCV.CLOSE_DIALOG.ordinal());
						break;
				}
			}else {
				Log.d(TAG, "RETRAY10");
				publishProgress((byte)NFCV.RETRAY.ordinal());
				return null;
			}
			// Only real-time devices go on to polling; SetEHenable is called before the loop
			// starts.
			if(!device.isRealTime()){
				return null;
			}
			err = 0;
			ST.SetEHenable(dataDevice);
			Log.i(TAG, "------------------- Realtime -------------------");

			ProductRef.curPID = device.getCurPID();
			// The loop is a state machine over NFC_STATUS held in ProductRef.nfcCmdStatus, which
			// the UI thread also changes. Every pass sleeps 100 ms, and the loop ends when
			// stillReading goes false or a step fails too often.
			switch (device.getCurPID()){
				case KP:
					ProductRef.stillReading = true;
					int wait_cnt = 0;
					int failCount = 0;
					// Outside the measure screen polling starts idle. On that screen wait_cnt
					// starts at 9, so the first NFC_WAIT pass already moves to READ_P_BUFFER and
					// publishes data.
					if(ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal())
						ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
					else{
						ProductRef.nfcCmdStatus = NFC_STATUS.NFC_WAIT.ordinal();
						wait_cnt = 9;
					}
					while (ProductRef.stillReading) {
						try {
							switch(NFC_STATUS.values()[ProductRef.nfcCmdStatus]){
								// STOP_WAIT counts passes with curPID cleared and hands over to
								// STOP_MEASURE on the 21st. Either way the pass also runs the idle
								// poll below.
								case STOP_WAIT :
									Log.i(TAG, wait_cnt+" STOP_WAIT "+device.isCardMode());
									++wait_cnt;
									if(wait_cnt>20){
										ProductRef.nfcCmdStatus = NFC_STATUS.STOP_MEASURE.ordinal();
									}
									else{
										ProductRef.curPID = PID.NULL;
										SystemClock.sleep(5);
									}
									// falls through to the idle polling
								
								case IDEL :
									// Byte 0 zero is treated as a good read. After that, byte 2
									// zero three times in a row clears curPID and 0x55 marks KP
									// present. A bad read reports NOT_READY and delays the next
									// poll by 600 ms.
									if (System.currentTimeMillis() >= nextMili) {
										data = ST.ReadBlock(20, 1,
												dataDevice);
										Log.i(TAG, "IDEL "+Helper.getHexStr(data));
										if(data[0] == 0){
											if(data[2] == 0){
												if(++check_err>2)
													ProductRef.curPID = PID.NULL;
												nextMili = System.currentTimeMillis() + 600;
											}
											else if(data[2] == (byte)0x55){
												ProductRef.curPID= PID.KP;
												nextMili = System.currentTimeMillis() + 500;
												check_err = 0;
											}
											err = 0;
										}
										else
										{
											Log.w(TAG, "IDEL ERR");
											nextMili = System.currentTimeMillis() + 600;
											publishProgress((byte)NFCV.NOT_READY.ordinal());
										}
									}
									break;
								// NFC_WAIT counts passes and moves to READ_P_BUFFER once wait_cnt
								// passes 8. Starting from 0 after START_MEASRUE, the ninth pass
								// makes the switch, and the earlier passes fall through and read
								// block 20 without publishing.
								case NFC_WAIT :
									Log.i(TAG, "NFC_WAIT " + wait_cnt);
									if(++wait_cnt>8)
										ProductRef.nfcCmdStatus = NFC_STATUS.READ_P_BUFFER.ordinal();
									// falls through to read the pressure buffer
								case READ_P_BUFFER :
									data = ST.ReadBlock(20, 1,
											dataDevice);
									Log.i(TAG, "READ_P_BUFFER "+Helper.getHexStr(data));
									// Pressure bytes 1 and 2 go to the UI unless byte 1 is 0xff;
									// eleven failed reads in a row end the loop.
									if(data[0] == 0){
										if(data[1] != (byte)0xff && wait_cnt>8)
											publishProgress((byte)NFCV.REAL_DATA_READ.ordinal(), data[1], data[2]);
										failCount = 0;
									}else{
										if(++failCount > 10){
											Log.w(TAG, "READ_P_BUFFER ERR");
											ProductRef.curPID = PID.NULL;
											ProductRef.stillReading = false;
											return null;
										}
									}
									break;
								// In card mode the task waits 500 ms before reading block 19 and
								// then needs a valid card record from the five blocks at 10. An
								// invalid record breaks out without publishing, so the state stays
								// GET_RESULT and is read again next pass.
								case GET_RESULT :
									if (device.isCardMode())
										SystemClock.sleep(500);
									data = ST.ReadBlock(19, 1,
											dataDevice);
									if(data[0] == 0)
									{
										if (device.isCardMode()){
											Log.i(TAG, " in CardMode");
											cardInfo =new CardFormat(ST.ReadBlock(10, 5, dataDevice));
											if (cardInfo.isValided()) {
												ProductRef.CardID = cardInfo.getCard_id();
												ProductRef.CardName = cardInfo.getName();
												Log.i(TAG, "CardMode ..."+ProductRef.CardID+" "+ProductRef.CardName);
											}else{
												break;
											}
										}
										else {
											ProductRef.CardID = null;
											ProductRef.CardName = null;
										}
										ProductRef.isCardMode = device.isCardMode();
										// Result bytes 1 to 4 are published, and the counters
										// reset so a following STOP_WAIT counts from zero.
										publishProgress((byte)NFCV.GET_RESULT.ordinal(), data[1], data[2], data[3], data[4]);
										wait_cnt = 0;
										failCount = 0;
									}else{
										if(++failCount > 10){
											Log.w(TAG, "GET_RESULT ERR");
											ProductRef.curPID = PID.NULL;
											ProductRef.stillReading = false;
											return null;
										}
									}
									break;
								// Starting needs a device check, a clear write to block 20, a
								// start write to block 25 and a read-back of block 25 whose byte 1
								// matches. The fourth failure in a row ends the loop at IDEL, and
								// success mutes the ringer and enters NFC_WAIT.
								case START_MEASRUE :
									Log.i(TAG, "START_MEASRUE");
									boolean f_clear = false;
									if(ST.checkDevice(1, dataDevice) && 
											ST.WriteBlock(20, ST.CLEAR_BMP, dataDevice) && 
											ST.WriteBlock(25, ST.START_BMP, dataDevice)){
										data = ST.ReadBlock(25, 1, dataDevice);
										if(data[0] == 0 && data[1] == (byte)0x32)
											f_clear = true;
									}
									
									if(f_clear){
										ProductRef.nfcCmdStatus = NFC_STATUS.NFC_WAIT.ordinal();
										ProductRef.value_pressure = 0;
										APP.SetRingMute(context);
										wait_cnt = 0;
										failCount = 0;
									}else{
										if(++failCount > 3){
											Log.w(TAG, "START_MEASRUE ERR");
											ProductRef.curPID = PID.NULL;
											ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
											ProductRef.stillReading = false;
											return null;
										}
									}

									break;
								// Stopping mirrors starting with the stop command and its own
								// read-back value; success restores the ringer volume and returns
								// to IDEL with KP as current PID.
								case STOP_MEASURE :
									Log.i(TAG, "STOP_MEASURE");
									f_clear = false;
									if(ST.checkDevice(1, dataDevice) && 
											ST.WriteBlock(20, ST.CLEAR_BMP, dataDevice) && 
											ST.WriteBlock(25, ST.STOP_BMP, dataDevice)){
										data = ST.ReadBlock(25, 1, dataDevice);
										if(data[0] == 0 && data[1] == (byte)0x31)
											f_clear = true;
									}
									
									if(f_clear){
										ProductRef.curPID = PID.KP;
										ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
										APP.RestoreRingVolume(context);
										failCount = 0;
									}else{
										if(++failCount > 3){
											Log.w(TAG, "STOP_MEASURE ERR");
											ProductRef.curPID = PID.NULL;
											ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
											ProductRef.stillReading = false;
											return null;
										}
									}
									break;
							}
							
						} catch (UnexpectedNfcException | NullPointerException e) {
							e.printStackTrace();
							ProductRef.curPID = PID.NULL;
							ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
							ProductRef.stillReading = false;
							return null;
						}
						SystemClock.sleep(100);
					}
					break;
			}
		}else {
			Log.d(TAG, "RETRAY9");
			publishProgress((byte)NFCV.RETRAY.ordinal());
		}
		return null;
	}

	/**
	 * Runs on the UI thread for each publishProgress call and maps the leading NFCV ordinal to
	 * toasts, dialogs and ProductRef changes. A bad ordinal or any other exception counts in err,
	 * and the third one stops real-time reading.
	 */
	@Override
	protected void onProgressUpdate(Byte... vals) {//背景執行緒，執行publishProgress()時，呼叫此（UI thread）
		super.onProgressUpdate(vals);
		try{
			switch(NFCV.values()[vals[0]]){

				case GET_DATA:{
					Evvavik.switchPage();
					Toast.makeText(context, context.getResources().getString(R.string.SUCCESS), Toast.LENGTH_SHORT).show();
					MyDialog.cancel();
				}
				break;
				case NO_DATA:{
					Toast.makeText(context, context.getResources().getString(R.string.NO_MEMORRY), Toast.LENGTH_SHORT).show();
					MyDialog.cancel();
					ProductRef.isInitFinished = true;
				}break;
				// Outside the measure screen the view goes to RESULT for non-real-time devices and
				// to MAIN otherwise, with a refresh requested and auto switching turned off.
				case NO_DATA_TO_MAIN:{
					if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()){
						if(!device.isRealTime()) ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
						else ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
						ProductRef.refashScreen = true;
						ProductRef.autoSwitchScreen = false;
					}
					Toast.makeText(context, context.getResources().getString(R.string.NO_MEMORRY), Toast.LENGTH_SHORT).show();
					MyDialog.cancel();
					ProductRef.isInitFinished = true;
					break;
				}
				case CLOSE_DIALOG:{
					MyDialog.cancel();
				}break;
				case RETRAY:{
					// A pending no-data flag turns the retry message into an empty-data message
					// once, then is cleared.
					if(SharedPrefsUtil.isNoDataFromKi8271){
						SharedPrefsUtil.isNoDataFromKi8271 = false;
						Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, " Retry again !!", Toast.LENGTH_SHORT).show();
					}
					MyDialog.cancel();
					ProductRef.isInitFinished = true;
				}break;
				case SUCCESS:{
					Toast.makeText(context, "Successfully !!", Toast.LENGTH_SHORT).show();
					MyDialog.cancel();
				}break;
				case REAL_DATA_READ:{
					err = 0;
					// Samples are used only in READ_P_BUFFER. While reading on the measure screen,
					// a second byte of 0xaa moves the state machine to GET_RESULT instead.
					if(ProductRef.nfcCmdStatus == NFC_STATUS.READ_P_BUFFER.ordinal()){
						if((vals[2] == (byte)0xaa) & ProductRef.stillReading && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()){
							ProductRef.nfcCmdStatus = NFC_STATUS.GET_RESULT.ordinal();
						}else{
							ArrayToConvert[0] = vals[2];
							ArrayToConvert[1] = vals[1];
			
							int pressure = Helper.Convert2bytesHexaFormatToInt(ArrayToConvert);
							
							// Samples of 300 or more are dropped. The first is taken as is, and
							// later ones only within 30 of the current value, so after 120 a
							// reading of 140 is kept but 160 is ignored.
							if(pressure < 300){
								if(ProductRef.value_pressure == 0)
									ProductRef.value_pressure = pressure;
								else if(Math.abs(ProductRef.value_pressure - pressure) < 30)
									ProductRef.value_pressure = pressure;
							}
						}
					}
				}break;
				case GET_RESULT:{
					System.out.println("GET_RESULT");
					if(ProductRef.stillReading && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()){
						APP.RestoreRingVolume(context);
						// Systolic is read unsigned and raised by 256 below 46, so a raw 30
						// becomes 286; the top bit of byte 1 sets IPD.
						ProductRef.Systolic = vals[2] & 0xff;
						ProductRef.Systolic = (ProductRef.Systolic < 46) ?	ProductRef.Systolic += 256 : ProductRef.Systolic;
						ProductRef.Diastolic = vals[3] & 0xff;
						ProductRef.Pulse = vals[4] & 0xff;

						ProductRef.IPD = (vals[1] & 0x80) == 0x80;
						
						// three equal values below 21 carry an error code
						if(vals[2] == vals[3] && vals[3] == vals[4] && vals[4] < 21){
							// Codes 1 to 4, 19 and 20 pick a dialog. Any such code, listed or not,
							// moves to STOP_MEASURE unless ProductRef.errMessage is set.
							if(!ProductRef.errMessage){
								switch(vals[4]){
									case 1:
										context.errDialog(POP.LL_ERR.ordinal());
										break;
									case 2://uu
										context.errDialog(POP.UU_ERR.ordinal());
										break;
									case 3:
										context.errDialog(POP.P_ERR.ordinal());
										break;
									case 4:
										context.errDialog(POP.RR_ERR.ordinal());
										break;
									case 19:
										context.errDialog(POP.HI_ERR.ordinal());
										break;
									case 20:
										context.errDialog(POP.LOW_BETTERY.ordinal());
										break;
								}
								ProductRef.nfcCmdStatus = NFC_STATUS.STOP_MEASURE.ordinal();
							}
						}else{
							// A result is accepted only if systolic is at least diastolic plus 15,
							// diastolic is above 20 and pulse is at least 20; 120/80 with pulse 70
							// passes, since 120 is at least 95. Acceptance starts STOP_WAIT, shows
							// the result screen and speaks it, while rejected values leave the
							// state as it was.
							if(ProductRef.Systolic >= ProductRef.Diastolic + 15 && ProductRef.Diastolic > 20 && ProductRef.Pulse >= 20){
								ProductRef.nfcCmdStatus = NFC_STATUS.STOP_WAIT.ordinal();
								ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
								context.resultSpeaker(STATUS.VOICE_RESULT);
							}
						}
					}
				}break;
				// Key-command outcomes close the progress dialog and open the matching dialog.
				case KEY_MENUAL_PASSWORD:	MyDialog.cancel();context.errDialog(POP.MENUAL_PASSWORD_INPUT.ordinal());break;
				case KEY_SET_PASSWORD:		MyDialog.cancel();context.errDialog(POP.PASSWORD_INPUT.ordinal());break;
				case KEY_SET_FAIL:			MyDialog.cancel();context.errDialog(POP.UNPLUG.ordinal());break;
				case KEY_SET_OK:			MyDialog.cancel();context.errDialog(POP.NFC_KEY_CMD_OK.ordinal());break;
				case KEY_NO_CMD:			MyDialog.cancel();context.errDialog(POP.NFC_KEY_NO_CMD.ordinal());break;
				case KEY_SPID_ERR:			MyDialog.cancel();context.errDialog(POP.NFC_KEY_ERR.ordinal());break;
				case KEY_OTHER_ERR:			MyDialog.cancel();context.errDialog(POP.NFC_KEY_ERR.ordinal());break;
				case KEY_INIT_OK:			MyDialog.cancel();context.errDialog(POP.NFC_KEY_INIT_OK.ordinal());break;
				case NOT_READY:{
					// err is zeroed by good pressure samples and good idle reads, so two NOT_READY
					// reports with no success between them stop reading.
					++err;
					System.out.println(err+" ---- "+err);
					if(err>1){
						ProductRef.stillReading = false;
					}
				}break;
			}
		}catch(Exception e){
			++err;
			System.out.println(err+" ---- "+err);
			if(err>2){
				ProductRef.stillReading = false;
			}
		}
	}

	/**
	 * Runs on the UI thread after doInBackground. The dialog is closed only while the progress bar
	 * is the current error code, so an error dialog opened during the session stays up. Session
	 * flags and curPID are reset, and in USB mode the reader is told the task finished and USB
	 * mode is cleared.
	 */
	@Override
	protected void onPostExecute(Void result) {//背景執行緒，doInBackground後，呼叫此（UI thread）
		super.onPostExecute(result);
		System.out.println("~~~~~~~~~~~~~~~~~~ exit nfc process");
		if(ProductRef.errCode == POP.NFC_PROGRESS_BAR.ordinal())
			MyDialog.cancel();

		ProductRef.isReadNFCV = false;
		ProductRef.isInitFinished = false;
		ProductRef.isNFC = false;
		ProductRef.curPID = PID.NULL;
		if(ProductRef.isUsbReadMode) {
			usbOUReader.setStatus(UsbReader.USB_STATUS.TASK_FINISHED_15693);
			ProductRef.isUsbReadMode = false;
		}
	}


	/**
	 * Public bridge to the protected publishProgress, so code holding this task can send an NFCV
	 * ordinal to onProgressUpdate from the background thread.
	 */
	public void doProgress(Byte value){
		publishProgress(value);
	}

	/**
	 * Publishes cmd alone, so onProgressUpdate receives a single value.
	 */
	public void doProgress(Byte cmd,Byte[] args){
		publishProgress(cmd);
	}
}
