package evvavik.com.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.InitFormat;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_Interface;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;

/**
 * Background BLE read task. Progress values are NFCV ordinals cast to byte, and readMSg carries a
 * "done/total" text alongside BLE_DATA_READ.
 */
public class BLE4STRealtimeTask1 extends AsyncTask<Void, Byte, TASK_RESULT> implements NFC_Interface, KP_Interface {

	private static final String TAG;
	KpFromat kpResult;
	KdFormat kdResult;
	Messenger mServiceMessenger = null;

	BluetoothDevice bleDevice;
	UiListFrame context;
	String readMSg;
	int type_mode;
	ArrayList<KpFromat> kpSaveData;
	ArrayList<KdFormat> kdSaveData;


	/**
	 * Reads the current user's records for the current product, saves them and publishes the
	 * outcome. The last record read supplies the values shown and spoken.
	 */
	public void readDatafromDevice(EPromInfoBLE ephm, LastMemFormat memory){

		// Word address of the current user's first record. Each record is 2 words of 4 bytes, so
		// reads use (slot*2+add)*4 and fetch 8 bytes. With mem start 0x80, max 60 and user 2, add
		// is 32+120=152.
		int add = ephm.getMem_start_adr() / 4 + ephm.getMax_memory() * (ephm.getCurUser() - 1) * 2;

		LastMemFormat user_memory = new LastMemFormat(I2CCmd.Read(mServiceMessenger, 0x6C, 0x0C),
				I2CCmd.Read(mServiceMessenger, 0x78, 0x08), ephm);

		switch (ephm.getCurPID()) {

			case KP:
				// Set to -1 so values from an earlier reading are not shown.
				ProductRef.Systolic = -1;
				ProductRef.Diastolic = -1;
				ProductRef.Pulse = -1;
				kpSaveData = new ArrayList<KpFromat>();

				ProductRef.select_type = PID.KP.ordinal();

				System.out.println("memory.getPointer() " + user_memory.getPointer() + " " + ephm.getMax_memory());
				boolean KP_READ_STATUS = true;

				if (ephm.isLastMemoryMode()) {
					System.out.println("Last Memory");

					if (user_memory.getPointer() > 0) {
						int cc = 0;
						do {
							// In last-memory mode only the newest record, at pointer-1, is read.
							kpResult = new KpFromat(I2CCmd.Read(mServiceMessenger, ((user_memory.getPointer() - 1) * 2 + add) * 4, 8), 2);
							cc++;
						} while (!kpResult.isValided() && cc < 3);
						// read failed: leave without publishing any result
						if (!kpResult.isValided() || cc >= 3)
							break;
						kpSaveData.add(kpResult);
						SaveResult result = new SaveResult(context);
						result.Data(kpSaveData.get(0));
					}
				} else {
					System.out.println("Multiple Memory");

					readMSg ="0/"+user_memory.getPointer();
					publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
					loop2:
					for (int i = 0; i < user_memory.getPointer() && user_memory.getPointer() <= ephm.getMax_memory(); i++) {
						// Each record gets at most three read attempts.
						int cc = 0;
						do {
							kpResult = new KpFromat(I2CCmd.Read(mServiceMessenger, (i * 2 + add) * 4, 8), 2);
							cc++;
						} while (!kpResult.isValided() && cc < 3);
						if (!kpResult.isValided() || cc >= 3) {
							KP_READ_STATUS = false;
							break loop2;
						}
						kpSaveData.add(kpResult);
						//To update data;
						readMSg =(i+1)+"/"+user_memory.getPointer();
						publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
					}

					/*Clear Memory*/
					if (KP_READ_STATUS) {
						// Memory is cleared only after every record was read without error, and
						// before the records are saved.
						if (SharedPrefsUtil.getValue(context, "clear_mem" + ephm.getCurPID().ordinal(), false)) {
							if (!ephm.isLastMemoryMode())
								user_memory.clearUserData(ephm.getCurUser());
							// The whole user memory block is written back to 0x6C.
							I2CCmd.Write(mServiceMessenger, 0x6C, user_memory.getData());
						}

						/* Save Result */
						for (int i = 0; i < kpSaveData.size() && KP_READ_STATUS; i++) {
							SaveResult result = new SaveResult(context);
							result.Data(kpSaveData.get(i));
						}
					}

				}
				ProductRef.select_type = ephm.getCurPID().ordinal();

				if (KP_READ_STATUS) {
					if (kpSaveData.size() > 0)
						publishProgress((byte) NFCV.GET_DATA.ordinal());
					else
						publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
				} else {
					publishProgress((byte) NFCV.RETRAY.ordinal());
				}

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
					loop:
					for (int i = 0; i < user_memory.getPointer() && user_memory.getPointer() <= ephm.getMax_memory(); i++) {
						int cc = 0;
						do {
							kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, (i * 2 + add) * 4, 8), true);
							cc++;
						} while (!kdResult.isValided() && cc < 3);
						if (!kdResult.isValided() || cc >= 3) {
							KD_READ_STATUS = false;
							break loop;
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
					loop2:
					for (int i = 0; i < user_memory.getPointer() && user_memory.getPointer() <= ephm.getMax_memory(); i++) {
						int cc = 0;
						do {
							System.out.println("memory.getPointer4KD2070() "+user_memory.getPointer4KD2070());
							if (cc != 0)
								SystemClock.sleep(250);
							// A KD-2070 with full memory is read as a ring starting at
							// getPointer4KD2070 and wrapping at max memory. With max 30 and start
							// 12, i=0 reads slot 12 and i=18 reads slot 0.
							if(bleDevice.getName().equals("KD-2070") && user_memory.getPointer() == ephm.getMax_memory()){//ใช้กับแค่KD-2070
								kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, (add + (i + user_memory.getPointer4KD2070()) % ephm.getMax_memory() * 2) * 4, 8), true);
							}
							else if((bleDevice.getName().equals("KD-2161") || bleDevice.getName().equals("KI-2880")) && user_memory.getLastMemory4BBT() != 0){
								// KD-2161 and KI-2880 wrap the same way from getCurrent4BBT, but
								// only when getLastMemory4BBT is nonzero. Otherwise they fall
								// through to plain sequential reads.
								kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, ((i + user_memory.getCurrent4BBT()) % ephm.getMax_memory() * 2 + add) * 4, 8), true);
							}else if(bleDevice.getName().equals("KD-2105")) {
								kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, (i * 2 + add) * 4, 8),bleDevice.getName());
							}else {
								kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, (i * 2 + add) * 4, 8), true);
							}
							System.out.println("i = " + i + " " +kdResult.getDate().toString()+ "  "+ kdResult.isWithoutDate() + "  "+ kdResult.getTemperature());
							cc++;
						} while (!kdResult.isValided() && cc < 3);
						if (!kdResult.isValided() || cc >= 3) {
							if (bleDevice.getName().equals("KD-2070")){
								// On a KD-2070 a failed record only ends the loop. KD_READ_STATUS
								// stays true, so the records read so far are still saved and
								// reported.
								break;
							}
							KD_READ_STATUS = false;
							break loop2;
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

				// KD-2105 records are saved through KdFormatRFC. Saving happens in last-memory
				// mode too.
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
						// substring(3) drops the model prefix, so "KI-2880" yields "2880".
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

						if(bleDevice.getName().equals("KD-2105")){
							ProductRef.refashScreen = true;
							// This break leaves the outer switch. For KD-2105 it skips GET_DATA,
							// the memory clear, the unit save and the voice output.
							break;
						}
						publishProgress((byte) NFCV.GET_DATA.ordinal());

						if (SharedPrefsUtil.getValue(context, "clear_mem" + ephm.getCurPID().ordinal(), false)) {
							Log.i(TAG, "-- CLEAR MEM --");
							// Memory is cleared only after GET_DATA was published.
							I2CCmd.Write(mServiceMessenger, 0x6C, user_memory.getclearUserData(ephm.getCurUser()));
						}
					} else {
						// An empty KD read reports NO_DATA, while KP reports NO_DATA_TO_MAIN.
						publishProgress((byte) NFCV.NO_DATA.ordinal());
					}
				} else {
					publishProgress((byte) NFCV.RETRAY.ordinal());
				}
				if (kdSaveData.size() > 0 && KD_READ_STATUS) {
					ProductRef.Scale = kdSaveData.get(kdSaveData.size() - 1).isUnitC();
					SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
						switch (KdRef.MODE.values()[KdRef.SelectMode]) {
							case BASAL:

								// Worked example: a temperature of 1800 gives Systolic 1000 and
								// Diastolic 5000.
								ProductRef.Systolic = (int) Math.round(kdSaveData.get(kdSaveData.size() - 1).getTemperature() * 10 / 18.0);
								ProductRef.Diastolic = kdSaveData.get(kdSaveData.size() - 1).getTemperature() + 3200;
								break;
							default:
								switch(kdSaveData.get(kdSaveData.size()-1).getDataFormat()){
									case 0:
										//C F
										switch (ProductRef.deviceName.substring(3)) {
											case "2880":
												ProductRef.Systolic = (int) BigDecimalC(Math.rint(kdSaveData.get(kdSaveData.size() - 1).getTemperature()) / 100);
												// With a temperature of 3650, BigDecimalC receives
												// 36.5 for Systolic and 97.7 for Diastolic. The
												// Diastolic value comes from integer math: 3650*9/5
												// = 6570, plus 3200.
												ProductRef.Diastolic = (int) BigDecimalC(Math.rint((kdSaveData.get(kdSaveData.size() - 1).getTemperature() * 9 / 5) + 3200) / 100);
												System.out.println("***********  0"+ProductRef.Systolic + "  " + ProductRef.Diastolic);
												break;
											default:
												// Integer division truncates, so 3657 becomes 365.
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


	public void setInitData2Device(EPromInfoBLE ephm){
		Boolean isWriteinitial = ephm.isWriteInitial();
		if(isWriteinitial){
			// The device clock is set to the current time.
			InitFormat.setDate(new Date());
			Log.d(TAG, "setInitData2Device");

			switch (ephm.getCurPID()){
				case KP:
					break;
				case KD:
					ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(context, "alarm_status_kd", 0);
					InitFormat.setStatus(ProductRef.ALARM_ON_OFF_KD);
					Log.d(TAG, "ProductRef.ALARM_ON_OFF_KD "+ ProductRef.ALARM_ON_OFF_KD);
					// The stored alarm value is offset and scaled. The default of 995 becomes
					// 6750.
					InitFormat.setFeverAlarm((SharedPrefsUtil.getValue(context, "faver_alarm_f" + KdRef.SelectMode, 995) - 320) * 10);
					InitFormat.setTempUnit(ProductRef.Scale);

					InitFormat.setCurent_user(ephm.getCurUser());
					InitFormat.setLeft(SharedPrefsUtil.getValue(context,"left_hamd" + ProductRef.select_type,true));
					// Bit 0x08 of the alarm status turns the time alarm on.
					InitFormat.setAlarm(ProductRef.ALARM_HR, ProductRef.ALARM_MIN,(ProductRef.ALARM_ON_OFF_KD& 0x08)==0x08);
					break;
				case KI:
					break;
				default:
					break;
			}


		}
	}
	public void sendCmd2Device(EPromInfoBLE ephm, boolean device_exits){
		byte command;

		Boolean isWriteinitial = ephm.isWriteInitial();
		if(isWriteinitial){
			// On an initial write, 0x99 is sent only for a device that exists and is in
			// last-memory mode, has clear_mem set, or is a KI-2880. Otherwise 0x88 is sent.
			// Without an initial write the command is 0xAA or 0x77, and type_mode 0 overrides
			// every choice with 0x66.
			if(device_exits && (ephm.isLastMemoryMode() || SharedPrefsUtil.getValue(context, "clear_mem"+ephm.getCurPID().ordinal(), false) || ProductRef.deviceName.equals("KI-2880")))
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
		// String concatenation prints the signed byte in decimal, so 0x99 appears as -103. The
		// printf below shows it in hex.
		Log.d(TAG, "sendCmd2Device: command 0x"+command);
		System.out.printf("----command 0x%2x \n", command);

		InitFormat.setCmd(command);
		publishProgress((byte) NFCV.BLE_WRITE.ordinal());
		// KD-2070 uses the four-argument Write overload.
		if(bleDevice.getName().equals("KD-2070"))
			I2CCmd.Write(mServiceMessenger,0x54,InitFormat.getData(),true);
		else
			I2CCmd.Write(mServiceMessenger,0x54,InitFormat.getData());
		publishProgress((byte) NFCV.BLE_SUCCESS.ordinal());
		// The task is held for 1.5 s after the write.
		SystemClock.sleep(1500);

	}
}
