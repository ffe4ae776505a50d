/*
 * Runs NFC-V (ISO 15693) exchanges with a tag through the static ST block read/write helpers on
 * dataDevice: lock commands in paulsLock and result4lock, initial setup data and command blocks in
 * setInitData2Device and sendCmd2Device, and record download in readDatafromDevice and
 * readAllTypeDevice. Shared state lives mostly in ProductRef statics (the pending lock command,
 * decoded readings, user selection) and in SharedPrefsUtil preferences such as "lock_reset" and
 * "clear_mem<pid>". Every outcome is reported as an NFCV ordinal through the static
 * publishProgress, which forwards to the task handed to the most recent constructor. Many steps
 * poll a tag block with short SystemClock sleeps and bounded retry counters until a status byte
 * changes.
 */
package evvavik.com.nfc;

import android.content.ContentValues;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import evvavik.LOCK_CMDSET;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.cloud.HistoryData;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.InitFormat;
import evvavik.data.fromat.Kd168Format;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.data.fromat.TptFormat;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.DBConnection4Lock;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.EPromInfo;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.User;

public class ST_15693 {
	private static final String TAG = "ST_15693";
	
	/**
	 * Static, so publishProgress can reach it without an instance; each new ST_15693 replaces it
	 * and all earlier instances then report to the newest task.
	 */
	static NFCVReadTask task;
	EvvaVikActivity context;
	DataDevice dataDevice;
	Messenger mServiceMessenger;
	/**
	 * Holds the last record read by the standard-mode loops; the BASAL default branch reads its
	 * data format after the loop, when it is the same object as the last saved record.
	 */
	KdFormat kdResult;
	Kd168Format kd168Result;
	KpFromat kpResult;
	KgFormat kgResult;
	TptFormat temperature;
	/**
	 * Read by paulsLock and result4lock for the serial, status and IMEI, and replaced at the end
	 * of result4lock by the status read back from blocks 0x12 onward.
	 */
	KeyInfo key_info;
	/**
	 * Compared with the IMEI read back from block 0x30 in paulsLock to decide whether the tag was
	 * set up by this phone.
	 */
	String IMEINumber;
	IMEIInfo imeiInfo;
	CardFormat cardInfo;

	/**
	 * Each construction resets the pending lock command to CLOSE and flags the screen for redraw,
	 * so a command chosen earlier does not carry over to the next tag.
	 */
	public ST_15693(NFCVReadTask task, EvvaVikActivity context,
			Messenger mServiceMessenger, DataDevice dataDevice) throws UnexpectedNfcException {
		this.context = context;
		this.dataDevice = dataDevice;
		this.mServiceMessenger = mServiceMessenger;
		ST_15693.task = task;

		ProductRef.cmd2Lock = LOCK_CMDSET.CLOSE.ordinal();
		ProductRef.refashScreen = true;
	}

	/**
	 * Sends ProductRef.cmd2Lock to the lock when the key serial is registered in the local
	 * "result_data_db_key" table. A key with status 0 gets the IMEI and an init pattern written;
	 * otherwise the IMEI on the tag must match and block 0x1a must be idle before the command is
	 * written and, for most commands, confirmed by polling. An empty serial makes the method
	 * return without publishing anything.
	 */
	public void paulsLock() throws UnexpectedNfcException {
		System.out.println("paulsLock");
		int cmd = ProductRef.cmd2Lock;
		// The command byte is repeated in all four bytes of the block written to 0x1a and 0x1f.
		byte[] byte_cmd = { (byte) cmd, (byte) cmd, (byte) cmd, (byte) cmd };
		byte[] initYC = { (byte) 0x80, 0, 0, 0 };
		byte[] clearYC = { 0, 0, 0, 0 };
		byte[] rep = null;
		boolean ret = true;
		ContentValues values = new ContentValues();

		values.put("ksySN", key_info.getSeria1String());

		if (!key_info.getSeria1String().equals("")) {
			if (DBConnection4Lock.queryDb(context, values,
					"result_data_db_key")) {

				// A pending "lock_reset" clears block 0x12 once and consumes the flag, so the
				// reset runs on the first tap after it is set. If the clear fails, the command
				// falls back to the first data byte read from block 0x1a.
				if (SharedPrefsUtil.getValue(context, "lock_reset", false)) {
					SystemClock.sleep(200);
					rep = ST.ReadBlock(0x1a, 0x01, dataDevice);
					ret = ST.WriteBlock(0x12, clearYC, dataDevice);
					if (!ret) {
						cmd = rep[1];
					}
					SharedPrefsUtil.putValue(context, "lock_reset", false);
					ProductRef.refashScreen = true;
				}
				// Status 0 is handled as an uninitialised key: this phone's IMEI goes to block
				// 0x30 and initYC to block 0x12.
				if (key_info.getSataus() == 0) {
					System.out.println("~~~~~~~~~~~~");

					// Up to five attempts, 200 ms apart; both writes must succeed in the same
					// pass. Success on the first try leaves count at 0 and success on the fifth
					// leaves it at 4, while five failures end with count at 5 and report
					// KEY_SET_FAIL.
					int count = 0;
					do {
						SystemClock.sleep(200);

						ret = ST.WriteBlock(0x30, key_info.getIMEINumber(),
								dataDevice)
								&& ST.WriteBlock(0x12, initYC, dataDevice);
					} while ((!ret) && (++count < 5));

					if (count < 5)
						publishProgress((byte) NFCV.KEY_INIT_OK.ordinal());
					else
						publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());
				} else {

					// Reads the two IMEI blocks up to three times, stopping early once they match
					// IMEINumber, to ride over flaky reads.
					int count = 0;
					do {
						rep = ST.ReadBlock(0x30, 2, dataDevice);
						imeiInfo = new IMEIInfo(rep);
						count++;
					} while ((!IMEINumber.equals(imeiInfo.getIMEI_Str()))
							&& (count < 3));

					rep = ST.ReadBlock(0x1a, 0x01, dataDevice);

					// Only a key bound to this phone with bytes 3 and 4 of block 0x1a both zero
					// gets the new command; anything else goes to the check of byte 3 below.
					if (IMEINumber.equals(imeiInfo.getIMEI_Str())
							&& (rep[4] == 0x00) && (rep[3] == 0x00)) {
						System.out
								.println("ProductRef.VoiceTaskStop "
										+ ProductRef.VoiceTaskStop);
						try {

							// Asks the service to play its LOCK_DIDADI sound before the command
							// write starts.
							SurfaceDrawActivity.mServiceMessenger
									.send(Message.obtain(null,
											STATUS.LOCK_DIDADI.ordinal()));

						} catch (RemoteException e1) {
							e1.printStackTrace();
						}
						// Writes the command to block 0x1a up to five times, 300 ms apart; count
						// below 5 is taken as a successful write.
						count = 0;
						do {
							SystemClock.sleep(300);
							count++;
						} while (!ST.WriteBlock(0x1a, byte_cmd, dataDevice)
								&& (count < 5));

						System.out.println("////// " + count);
						if (count < 5) {
							System.out.println("////// "
									+ LOCK_CMDSET.values()[ProductRef.cmd2Lock].toString());
							// CLOSE, ENU1SETTING and ENU2SETTING fall through to break with no
							// confirmation poll and no result published here; every other command
							// is confirmed below.
							switch (LOCK_CMDSET.values()[ProductRef.cmd2Lock]) {
							case CLOSE:

							case ENU1SETTING:

							case ENU2SETTING:
								break;

							default:
								// the lock echoes the command in both nibbles once it has been applied
								int CheckStatus = ProductRef.cmd2Lock | (ProductRef.cmd2Lock << 4);
								// count tracks consecutive reads whose first byte is nonzero and
								// is reset by each clean read; counter tracks clean reads.
								count = 0;
								int counter = 0;

								// Each pass rereads block 0x1a and rewrites the command to block
								// 0x1f, 200 ms apart. The loop ends when byte 3 equals
								// CheckStatus, after 15 clean reads, or after 3 bad reads in a
								// row. Example: cmd2Lock 3 gives CheckStatus 0x33 (51).
								do {
									rep = ST.ReadBlock(0x1a, 0x01, dataDevice);

									ret = ST.WriteBlock(0x1f, byte_cmd, dataDevice);
									SystemClock.sleep(200);

									System.out.println("read flag-3 == " + rep[3]
											+ "read flag-4 == " + rep[4] + "  retry== " + count);
									if (rep[0] != 0) {
										count++;
									} else {
										counter++;
										count = 0;
									}
								} while (((counter < 15) && (rep[3] != CheckStatus))
										&& (count < 3));
								System.out.println("counter " + counter);
								// Failure is reported only when the echo never appeared and fewer
								// than 15 clean reads happened, as when three bad reads in a row
								// end the loop early.
								if ((counter <= 14) && (rep[3] != CheckStatus)) {
									publishProgress((byte) NFCV.KEY_SET_FAIL
											.ordinal());

								} else {

									ProductRef.VoiceTaskStop = false;
									try {
										publishProgress((byte) NFCV.KEY_SET_OK
												.ordinal());
										// Block 0x1a is cleared 75 ms after KEY_SET_OK is
										// published, and the beep is sent only after that write.
										SystemClock.sleep(75);
										ST.WriteBlock(0x1a, clearYC, dataDevice);

										SurfaceDrawActivity.mServiceMessenger
												.send(Message
														.obtain(null,
																STATUS.LOCK_BEEP
																		.ordinal()));
									} catch (RemoteException e1) {
										e1.printStackTrace();
									}

								}
								break;
							}
						} else {
							publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());
						}
						ProductRef.VoiceTaskStop = false;
					} else {
						// Byte 3 equal to 0x44 is accepted as success: D0 is set to 0x08 unless
						// isIC16, block 0x1a is cleared and a beep is sent. Any other value
						// reports KEY_SPID_ERR and still clears block 0x1a.
						if (rep[3] == 0x44) {
							try {
								SystemClock.sleep(100);
								if (!ProductRef.isIC16)
									ST.setD0config((byte) 0x08, dataDevice);

								SystemClock.sleep(100);

								ST.WriteBlock(0x1a, clearYC, dataDevice);

								publishProgress((byte) NFCV.KEY_SET_OK
										.ordinal());
								SurfaceDrawActivity.mServiceMessenger
										.send(Message.obtain(null,
												STATUS.LOCK_BEEP.ordinal()));

							} catch (RemoteException e1) {
								e1.printStackTrace();
							}
						} else {
							publishProgress((byte) NFCV.KEY_SPID_ERR.ordinal());
							ST.WriteBlock(0x1a, clearYC, dataDevice);
						}
					}
				}
			} else {
				// The serial is not in the local key table, so the UI is asked for a password and
				// nothing is written to the tag.
				publishProgress((byte) NFCV.KEY_SET_PASSWORD.ordinal());
				ProductRef.refashScreen = true;
			}
		}
	}

	/**
	 * Second lock flow: a scrambled command frame goes to block 0x15 and a wake pattern to block
	 * 0x1A, then the method polls block 0x1A until the lock's MCU wakes and finishes, and finally
	 * decodes the status in block 0x12 into KEY_SET_OK, KEY_INIT_OK, KEY_SPID_ERR, KEY_OTHER_ERR
	 * or KEY_SET_FAIL. It does nothing further unless pre_cmd2Lock is 0, and it sets pre_cmd2Lock
	 * itself, so one command is sent per reset of that field.
	 */
	public void result4lock() throws UnexpectedNfcException {
		System.out.println("into result4lock");

		byte[] rep = null;
		boolean ret = false;
		ContentValues values = new ContentValues();

		// A pending "lock_reset" takes priority over any command: only the first byte of block
		// 0x12 is zeroed, the flag is consumed and KEY_INIT_OK is published.
		if (SharedPrefsUtil.getValue(context, "lock_reset", false)) {
			byte[] lockdata = { 0, 0, 0, 0 };
			rep = ST.ReadBlock(0x12, 0x01, dataDevice);

			// The four data bytes are copied from index 1 of the read response; the other three
			// bytes are written back unchanged.
			System.arraycopy(rep, 1, lockdata, 0, 4);
			lockdata[0] = 0;
			ret = ST.WriteBlock(0x12, lockdata, dataDevice);
			SharedPrefsUtil.putValue(context, "lock_reset", false);
			ProductRef.refashScreen = true;
			publishProgress((byte) NFCV.KEY_INIT_OK.ordinal());
			return;
		}
		// An empty serial skips everything except the "SN_ERR" log line.
		if (!key_info.getSeria1String().equals("")) {

			values.put("ksySN", key_info.getSeria1String());

			// An unregistered serial asks for a password and calls ResetEHenable on the tag.
			if (!DBConnection4Lock.queryDb(context, values,
					"result_data_db_key")) {
				publishProgress((byte) NFCV.KEY_SET_PASSWORD.ordinal());
				ST.ResetEHenable(dataDevice);

			} else if (ProductRef.pre_cmd2Lock == 0) {
				if (key_info.isHadInitialize()) {

					// On an initialised key, only commands at or above INITIALIZE's ordinal are
					// sent; lower ones publish KEY_NO_CMD. In manual mode the typed password is
					// used once and then cleared, and an empty one publishes KEY_MENUAL_PASSWORD
					// and stops.
					if (ProductRef.cmd2Lock >= LOCK_CMDSET.INITIALIZE.ordinal()) {
						if (ProductRef.isMenual) {
							if (ProductRef.password_menual.equals("")) {
								System.out.println("no password");
								publishProgress((byte) NFCV.KEY_MENUAL_PASSWORD
										.ordinal());
								return;
							} else {
								ProductRef.password = ProductRef.password_menual;
								ProductRef.password_menual = "";
							}
						}
					} else {
						publishProgress((byte) NFCV.KEY_NO_CMD.ordinal());
						return;
					}

				} else {
					// An uninitialised key is always sent INITIALIZE, whatever command was
					// selected.
					ProductRef.cmd2Lock = LOCK_CMDSET.INITIALIZE.ordinal();
				}

				// From here on pre_cmd2Lock is nonzero (for any command ordinal above 0), which
				// blocks a resend on the next call.
				ProductRef.pre_cmd2Lock = ProductRef.cmd2Lock;

				KeyCmdFormat cmd = new KeyCmdFormat(
						key_info.getSeria1Number(), ProductRef.password, "0000",
						key_info.getIMEINumber(), ProductRef.cmd2Lock);

				byte[] init = { 10, 10, 10, 10 };

				// The command frame must be in block 0x15 before block 0x1A receives the wake
				// pattern of four 10s, with 50 ms gaps between the steps.
				ret = ST.WriteBlock(0x15, cmd.getScrambleData(), dataDevice);

				SystemClock.sleep(50);
				ret = ST.WriteBlock(0x1A, init, dataDevice);

				SystemClock.sleep(50);

				System.out.println("==========  "
						+ LOCK_CMDSET.values()[ProductRef.cmd2Lock].toString()
						+ "   Waitting for mcu wakeup");

				// On boards without isIC16, D0 is set to 0x00 while the lock works and restored to
				// 0x08 at the end of the send branch.
				if (!ProductRef.isIC16)
					ST.setD0config((byte) 0x00, dataDevice);

				// Polls block 0x1A every 20 ms, up to 15 reads (about 300 ms), until data byte 2
				// no longer holds the wake value 10.
				int count = 0;
				do {
					rep = ST.ReadBlock(0x1A, 0x01, dataDevice);
					SystemClock.sleep(20);
					count++;
				} while ((rep[2] == 10) && (count < 15));

				// The MCU counts as awake only if the poll ended before its limit and the last
				// read's first byte is 0.
				if ((count < 15) && (rep[0] == 0)) {
					System.out.println("======= Mcu wakeup ========== " + count);

					int count2 = 0;
					count = 0;

					// Waits up to 100 passes while byte 3 still holds 10. A read whose first byte
					// is nonzero is retried in the inner loop, whose count2 limit of 100 covers
					// the whole wait, not each pass.
					do {
						rep = ST.ReadBlock(0x1A, 0x01, dataDevice);

						SystemClock.sleep(20);
						System.out.println(String.format("1. 0x%02x 0x%02x",
								rep[0], rep[3]));
						if (rep[0] != 0) {
							do {
								rep = ST.ReadBlock(0x1A, 0x01, dataDevice);

								SystemClock.sleep(20);
								System.out.println(String.format(
										"2 --- retry 0x%02x 0x%02x", rep[0],
										rep[3]));
							} while ((++count2 < 100) && (rep[0] != 0));
						}

						count++;

					} while ((rep[0] == 0) && (rep[3] == 10) && (count < 100));

					// Byte 3 equal to 0 means the lock cleared the wake value and finished the
					// command.
					if (rep[3] == 0) {
						System.out.println("======  cmd ok ============ " + count);

						switch (LOCK_CMDSET.values()[ProductRef.cmd2Lock]) {
						case CLOSE:
							System.out.println("CLOSE == " + count);
							break;

						case OPEN:
							try {
									SurfaceDrawActivity.mServiceMessenger
											.send(Message.obtain(null,
													STATUS.LOCK_BEEP.ordinal()));


							} catch (RemoteException e1) {
								e1.printStackTrace();
							}

							// After OPEN, SetEHenable is called 14 times, 20 ms apart, for roughly
							// 280 ms.
							count = 0;
							do {
								ST.SetEHenable(dataDevice);
								SystemClock.sleep(20);
							} while (++count < 14);

							System.out.println("============  10sec ok ===================== "
									+ count);
							break;
						case INITIALIZE:
							// INITIALIZE is logged as ok only when the final wait took fewer than
							// three passes; the result sent to the UI is still decided from block
							// 0x12 below.
							if ((rep[0] == 0) && (count < 3)) {
								System.out.println("============  INITIALIZE ok ===================== "
										+ count);

							} else {
								System.out.println("============  INITIALIZE fail ===================== ");
							}
							break;

						default:
							break;
						}
					} else {
						System.out.println("========= cmd fail ========= "
								+ count);
					}
				}

				System.out.println("============  Show status ===================== "
						+ count);

				// A nonzero first byte in the last read means the exchange failed, whatever the
				// lock did.
				if (rep[0] != 0) {
					publishProgress((byte) NFCV.KEY_SET_FAIL.ordinal());
					System.out.println("KEY_SET_FAIL");
				} else {
					// The status is reread from two blocks starting at 0x12 and replaces key_info,
					// so later calls see the lock's new state.
					rep = ST.ReadBlock(0x12, 0x02, dataDevice);
					key_info = new KeyInfo(rep);
					if (key_info.isCmdSuccess()) {
						switch (LOCK_CMDSET.values()[ProductRef.cmd2Lock]) {
						case CLOSE:
						case OPEN:

							publishProgress((byte) NFCV.KEY_SET_OK.ordinal());
							break;

						case INITIALIZE:
							publishProgress((byte) NFCV.KEY_INIT_OK.ordinal());
							break;

						default:
							break;
						}
					} else {
						if (key_info.isSPID_ERR()) {
							publishProgress((byte) NFCV.KEY_SPID_ERR.ordinal());
							System.out.println("KEY_SPID_ERR");
						} else {
							publishProgress((byte) NFCV.KEY_OTHER_ERR
									.ordinal());
							System.out.println("KEY_OTHER_ERR");
						}
					}
				}
				if (!ProductRef.isIC16)
					ST.setD0config((byte) 0x08, dataDevice);
			}
		} else {
			System.out.println("SN_ERR");
		}
	}

	/**
	 * Writes the four-byte command block to block 0x19 and returns whether the write succeeded.
	 * The command byte is 0x88 by default; on a write-initial device it becomes 0x99 when
	 * clear_mem is requested and the "clear_mem<pid>" preference is on; otherwise it is 0xaa in
	 * last-memory mode and 0x77 in any other mode.
	 */
	public boolean sendCmd2Device(EPromInfo device, boolean clear_mem) {
		boolean ret = false;
		byte cmd = (byte) 0x88;
		if (device.isWriteInitial()) {
			if (clear_mem
					&& SharedPrefsUtil.getValue(context, "clear_mem"
							+ device.getCurPID().ordinal(), false))
				cmd = (byte) 0x99;
		} else {
			cmd = (byte) (device.isLastMemoryMode() ? 0xaa : 0x77);
		}
		// InitFormat holds static state, so this command byte also replaces the 0 that
		// setInitData2Device put there.
		InitFormat.setCmd(cmd);
		Log.i(TAG, "Cmd Block " + Helper.getHexStr(InitFormat.getCmdBlock()));

		ret = ST.WriteBlock(0x19, InitFormat.getCmdBlock(), dataDevice);

		return ret;
	}

	/**
	 * On a write-initial device, fills the static InitFormat with the current date, product and
	 * per-product settings and writes its data to block 0x15, returning the write result; other
	 * devices return true with nothing written.
	 */
	public boolean setInitData2Device(EPromInfo device) {
		Log.i(TAG, "setInitData2Device " + device.isWriteInitial());
		boolean ret = false;
		if (device.isWriteInitial()) {
			InitFormat.setDate(new Date());
			InitFormat.setDevice(device.getCurPID());

			switch (device.getCurPID()) {
			case KD:
				// On boards without isIC16, D0 is set to 0x07 before the setup data is written.
				if (!ProductRef.isIC16) {
					ST.setD0config((byte) 0x07, dataDevice);
					System.out.println("The old product (with ic4) will run this line.");
				}

				ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(context,
						"alarm_status_kd", 0);
				InitFormat.setStatus(ProductRef.ALARM_ON_OFF_KD);
				// The preference is offset by 320 and scaled by 10: the default 995 becomes (995 -
				// 320) * 10 = 6750.
				InitFormat.setFeverAlarm((SharedPrefsUtil.getValue(context,
						"faver_alarm_f" + KdRef.SelectMode, 995) - 320) * 10);
				InitFormat.setTempUnit(ProductRef.Scale);
				InitFormat.setCurent_user(device.getCurUser());
				// The hand flag is written only when the device type's mode is not BASAL.
				if (KdRef.MODE.BASAL != KdRef.MODE.values()[device
						.getDevice_type()]) {
					InitFormat.setLeft(SharedPrefsUtil.getValue(context,
							"left_hamd" + ProductRef.select_type, true));
				}
				// Bit 3 of the on/off mask enables the alarm: 0x0C gives true, 0x04 gives false.
				InitFormat.setAlarm(ProductRef.ALARM_HR, ProductRef.ALARM_MIN,
						(ProductRef.ALARM_ON_OFF_KD & 8) == 8);

				break;

			case KG:
				InitFormat.setCurent_user(device.getCurUser());
				InitFormat.setAlarm_1(ProductRef.ALARM1_HR, ProductRef.ALARM1_MIN);
				InitFormat.setAlarm_2(ProductRef.ALARM2_HR, ProductRef.ALARM2_MIN);
				InitFormat.setAlarm_3(ProductRef.ALARM3_HR, ProductRef.ALARM3_MIN);
				InitFormat.setAlarm_4(ProductRef.ALARM4_HR, ProductRef.ALARM4_MIN);
				InitFormat.setStatus(ProductRef.ALARM_ON_OFF);
				// Both bits 0x20 and 0x40 must be set for rotation: 0x60 gives true, 0x40 alone
				// gives false.
				InitFormat.setRotate((ProductRef.ALARM_ON_OFF & 0x60) == 0x60);
				InitFormat.setUnit(ProductRef.KGUNIT);

				break;

			default:
				break;
			}
			// The command byte is zeroed so the data block carries no leftover command from an
			// earlier sendCmd2Device call.
			InitFormat.setCmd((byte) 0x0);
			ret = ST.WriteBlock(0x15, InitFormat.getData(), dataDevice);

			return ret;
		} else {
			return true;
		}

	}

	/**
	 * Forwards to the task stored by the most recent constructor; calling it before any instance
	 * exists would use a null task.
	 */
	public static void publishProgress(Byte progress) {
		task.doProgress(progress);
	}

	/**
	 * Reads the current user's stored records from a KD device and returns a ReadDataResult whose
	 * result holds an NFCV ordinal (GET_DATA, NO_DATA or RETRAY) and whose speak flag asks for a
	 * voice readout. Records are saved through SaveResult, and the newest one is copied into
	 * ProductRef.Systolic and Diastolic for display. Any product other than KD returns a fresh
	 * result with only the logo reset applied.
	 */
	public ReadDataResult readDatafromDevice(EPromInfo device,
			LastMemFormat last_mem) throws UnexpectedNfcException {
		ReadDataResult result = new ReadDataResult();
		boolean isValided;
		// Each user owns max_memory * 2 blocks after the start block (the start address in bytes
		// divided by 4). Example: start 128, max_memory 30, user 2 gives 32 + 30 * 1 * 2 = 92.
		int start_address = device.getMem_start_adr() / 4
				+ device.getMax_memory() * (device.getCurUser() - 1) * 2;
		ArrayList<KdFormat> kdSaveData;
		int cnt;
		// The logo is reset on every read; only a matching card id in the standard multiple-memory
		// loop sets a brand logo again.
		UiListFrame.LogoSource = R.drawable.button_empty;
		ProductRef.isLogo = false;
		switch (device.getCurPID()) {
		case KD:
			// -1 marks the readings as not yet read, so a failed read leaves no old value on
			// screen.
			ProductRef.Systolic = -1;
			ProductRef.Diastolic = -1;
			ProductRef.Pulse = -1;
			// Five blocks from 0x0a decide whether a reading is saved locally or uploaded with the
			// card's second id.
			cardInfo = new CardFormat(ST.ReadBlock(0x0a, 0x05, dataDevice));

			System.out.println("-- " + cardInfo.getCard_id());

			// Operation mode 1 stores two compact records per block and only the newest one, at
			// the pointer, is read.
			if (device.getOperationMode() == 1) {

				if (device.isLastMemoryMode()) {
					System.out.println("Robin's Last Memory");
					System.out.println(last_mem.getPointer() + "  "
							+ device.getMax_memory());

					int count = 0;
					do {
						// Record n (1-based) sits in block start + (n - 1) / 2, in half (n - 1) %
						// 2. Example: pointer 5 gives block start + 2, half 0; pointer 6 gives
						// block start + 2, half 1.
						kd168Result = new Kd168Format(ST.ReadBlock(
								start_address + (last_mem.getPointer() - 1)
										/ 2, 0x01, dataDevice), (last_mem.getPointer() - 1) % 2);
						isValided = kd168Result.isValided();
						if (isValided) {

							ProductRef.Scale = kd168Result.isUnit_c();
							ProductRef.Systolic = kd168Result.getTemperature_c() / 10;
							ProductRef.Diastolic = kd168Result.getTemperature_f() / 10;
							ProductRef.select_type = PID.KD.ordinal();
							kd168Result.setType(device.getDevice_type());
							SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
							ProductRef.prorcol_id = 0;
							result.setResult(NFCV.GET_DATA.ordinal());
							// Only values from 321 to 439 after dividing the Celsius field by 10
							// are saved or uploaded: 3650 becomes 365 and is kept, while 4400
							// becomes 440 and is dropped.
							if (ProductRef.Systolic < 440 & ProductRef.Systolic > 320) {
								// Without a second card id the reading is saved and spoken; with
								// one it is uploaded under that id and not saved locally.
								if (!cardInfo.isIscard_id_2()) {
									new SaveResult(context).Data(kd168Result);
									result.setSpeak(true);
								} else {
									Date date = new Date();
									SimpleDateFormat tempSdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm");
									ProductRef.resultTime = new SimpleDateFormat(
											ProductRef.TIME_FORMAT).format(date);
									ProductRef.resultDate = new SimpleDateFormat(
											ProductRef.DATE_FORMAT).format(date);

									ArrayList<HistoryData> uploadList = new ArrayList<HistoryData>();
									HashMap<String, String> userData_tmp = new HashMap<String, String>();
									userData_tmp.put("name", "");
									userData_tmp.put("ROCId",
											cardInfo.getCard_id_2());

									// One two-field row: the value divided by 10.0 with one
									// decimal (365 becomes "36.5") and the current date and time
									// joined by a space.
									HistoryData mData = new HistoryData(2);
									mData.setValue(0, String.format("%3.1f",
											(ProductRef.Systolic / (10.0))));
									mData.setValue(1, ProductRef.resultDate + " "
											+ ProductRef.resultTime);
									uploadList.add(mData);

									ConnectServer.uploadThermometerData(
											uploadList, userData_tmp);
								}

							}
						} else {
							SystemClock.sleep(7);
							count++;
						}

					} while (!isValided && (count < 3));

				} else {
					// Same read of the newest record as the last-memory branch, but a valid record
					// is always saved and spoken with no range check.
					System.out.println("Robin's Multiple Memory");
					System.out.println(last_mem.getPointer() + "  "
							+ device.getMax_memory());
					int count = 0;
					do {
						kd168Result = new Kd168Format(ST.ReadBlock(
								start_address + (last_mem.getPointer() - 1)
										/ 2, 0x01, dataDevice), (last_mem.getPointer() - 1) % 2);
						isValided = kd168Result.isValided();
						if (isValided) {
							ProductRef.Scale = kd168Result.isUnit_c();
							ProductRef.Systolic = kd168Result.getTemperature_c() / 10;
							ProductRef.Diastolic = kd168Result.getTemperature_f() / 10;
							ProductRef.select_type = PID.KD.ordinal();
							kd168Result.setType(device.getDevice_type());
							SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
							ProductRef.prorcol_id = 0;

							new SaveResult(context).Data(kd168Result);
							result.setResult(NFCV.GET_DATA.ordinal());
							result.setSpeak(true);
						} else {
							SystemClock.sleep(7);
							count++;
						}

					} while (!isValided && (count < 3));
				}

			} else {
				// Standard mode reads every record up to the pointer, two blocks per record, and
				// saves them all or none.
				System.out.println("Stander mode " + last_mem.getPointer() + "  "
						+ device.getMax_memory());
				if (device.isLastMemoryMode()) {
					System.out.println("Last Memory");
					kdSaveData = new ArrayList<KdFormat>();
					// false once a record could not be read
					boolean isComplete = true;
					// When the pointer exceeds max_memory the loop runs zero times, which ends as
					// NO_DATA.
					for (cnt = 0; cnt < last_mem.getPointer()
							&& last_mem.getPointer() <= device.getMax_memory(); cnt++) {
						int count = 0;
						do {
							// The listed models are decoded with the extra block 0x11 passed to
							// KdFormat; every other name uses the two record blocks alone. Each
							// record is read up to three times until it validates.
							switch (ProductRef.ndefName) {
								case "KD-1300":
								case "KD-1340":
								case "KD-1781":
								case "KD-1501":
								case "KD-1540":
								case "KD-1782":
								case "KD-2092":
								case "KD-1760":
								case "KD-2090":
								case "KD-2207":
								case "KD-2208":
								case "KD-2280":
								case "KD-2270":
								case "KD-2202":
								case "KD-2230":
								case "KD-2250":
									kdResult = new KdFormat(
											ST.ReadBlock(
													cnt * 2 + start_address, 2, dataDevice),
											ST.ReadBlock(0x11, 0x01, dataDevice));
								System.out.println("下testeetse");
									break;

								default:
									kdResult = new KdFormat(
											ST.ReadBlock(cnt * 2 + start_address, 2, dataDevice));
									break;
							}

							count++;
						} while (!kdResult.isValided() && (count < 3));

						// One unreadable record stops the loop and marks the whole download
						// incomplete.
						if (kdResult.isValided()) {
							kdSaveData.add(kdResult);
						} else {
							isComplete = false;
							break;
						}
					}

					// Records are saved only when every one was read, so a retry never stores a
					// partial set twice.
					for (int i = 0; i < kdSaveData.size() && isComplete; i++) {
						System.out.println("KdFormat: kdSaveData.size() = "
								+ kdSaveData.size());

						new SaveResult(context).Data(kdSaveData
								.get(i));
					}
					// A complete set with records reports GET_DATA and clears this user's memory
					// on the tag when both the "clear_mem<pid>" preference and ndefClearData are
					// on; an empty set reports NO_DATA and an incomplete one RETRAY.
					if (isComplete) {
						if (kdSaveData.size() > 0) {
							ProductRef.select_type = PID.KD.ordinal();
							ProductRef.prorcol_id = 0;
							result.setResult(NFCV.GET_DATA.ordinal());
							if (SharedPrefsUtil.getValue(context, "clear_mem"
									+ device.getCurPID().ordinal(), false)
									&& ProductRef.ndefClearData) {
								last_mem.clearUserData(device.getCurUser());
								ST.WriteBlock(0x1b, last_mem.getData(), dataDevice);
							}
						} else {
							result.setResult(NFCV.NO_DATA.ordinal());
						}
					} else {
						result.setResult(NFCV.RETRAY.ordinal());
						Log.d(TAG, "asdoaskdakdpqaowed1");
					}

					// Display values come from the newest record, and the unit flag is also saved
					// to the "kdunit" preference.
					if (kdSaveData.size() > 0 && isComplete) {
						ProductRef.Scale = kdSaveData.get(kdSaveData.size() - 1)
								.isUnitC();
						SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);

						// The selected mode and model name choose how the raw value is scaled for
						// ProductRef.Systolic (Celsius side) and Diastolic (Fahrenheit side).
						switch (KdRef.MODE.values()[KdRef.SelectMode]) {
							case BASAL:
								switch (ProductRef.ndefName) {
									case "KD-1782":
									case "KD-2092":
									case "KD-2162":
									case "KD-2160":
									case "KD-2161":
									case "KD-2188":
									case "KD-2481":
										// Only KD-2160 turns on the advanced flag; the other
										// listed models turn it off, in both ProductRef and the
										// "isadvanced_model" preference.
										switch (ProductRef.ndefName) {
											case "KD-2160":
												ProductRef.isAdvanced = true;
												SharedPrefsUtil.putValue(EvvaVikActivity.activity, "isadvanced_model", true);
												break;

											default:
												ProductRef.isAdvanced = false;
												SharedPrefsUtil.putValue(EvvaVikActivity.activity, "isadvanced_model", false);

										}
										ProductRef.Systolic = Math.round(
												kdSaveData
														.get(kdSaveData.size() - 1)
														.getTemperature());
										// Multiply by 9 before dividing by 5, then add 3200: 3700
										// gives 6660 + 3200 = 9860.
										ProductRef.Diastolic = kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() * 9/5
												+ 3200 ;
										System.out
												.println("Multiple Memory omg11tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);

										// user name, uid and birthday stored on the tag
										byte [] originData = null;
										byte [] originData1 = null;
										// Four blocks from block 14 are read, and the 12 bytes
										// after the first two are decoded by
										// NFCWriteUid.EEPORMToData; a null map skips user
										// matching.
										originData = ST.ReadBlock(14, 4, dataDevice);
										originData1 = new byte[12];
										System.arraycopy(originData, 2, originData1, 0, 12);

										Log.d("uidBytes", "resultData: " + Helper.getHexStr(originData1));
										HashMap<String, String> hasmap = NFCWriteUid.EEPORMToData(originData1);

										if (hasmap != null) {
											Date date = new Date();
											SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
											date.setDate(1); // so the month set next does not roll over from today's day
											// The date is built from the tag's calendar numbers so
											// it formats as yyyy-MM-dd: year "1990", month "3",
											// day "7" give "1990-03-07".
											date.setYear(Integer.parseInt(hasmap.get("year")) - 1900);
											date.setMonth(Integer.parseInt(hasmap.get("month")) - 1);
											date.setDate(Integer.parseInt(hasmap.get("day")));

											String savenameUser = hasmap.get("name");
											String saveuidUser = hasmap.get("uid");

											String savebirthdayUser = sdFormat.format(date);

											boolean isMatch = false;

											ArrayList<Integer> indexList=new ArrayList<>();
											// A saved user matches when first plus last name, uid
											// and birthday all equal the tag's; if several match,
											// the last one wins. Empty slots are collected for a
											// possible new entry.
											for(int i=0;i<User.getUserCount(EvvaVikActivity.activity);i++){
												User mUser=User.load(EvvaVikActivity.activity,i);
												if(!mUser.isEmpty()){
													String nameUser = mUser.getFirstName() + mUser.getLastName();
													String uidUser = mUser.getUid();
													String birthdayUser =mUser.getBirthday();
													Log.d("UIDData","uidUser       : "+uidUser);
													Log.d("UIDData","nameUser      : "+nameUser);
													Log.d("UIDData","birthdayUser  : "+birthdayUser);
													Log.d("UIDData","getDisplayName  : "+mUser.getDisplayName());

													if (savenameUser.equals(nameUser)&& saveuidUser.equals(uidUser)&& savebirthdayUser.equals(birthdayUser)) {
														ProductRef.pos = i;
														SharedPrefsUtil.putValue(EvvaVikActivity.activity,"userid",i);
														ProductRef.userId = i;
														ProductRef.userName = mUser.getDisplayName();
														if(mUser.getUid() != null){
															SharedPrefsUtil.CARDID = mUser.getUid();
														}
														isMatch = true;
													}
												}else{
													indexList.add(i);
												}
											}
											// With no match, the tag's user is written into the
											// first empty slot, or over the last slot when none is
											// empty, and becomes the selected user.
											if (!isMatch) {
												int targetIndex=0;
												if(indexList.size()==0) {
													targetIndex= User.getUserCount(EvvaVikActivity.activity)-1;
												}else{
													targetIndex= indexList.get(0);
												}

												Log.d("UIDData","index       : "+targetIndex);
												User mUser=User.load(EvvaVikActivity.activity,targetIndex );
												mUser.setUid(saveuidUser);
												mUser.setLastName(savenameUser);
												mUser.setFirstName("");
												mUser.setYearOfBirth(hasmap.get("year"));
												mUser.setMonthOfBirth(hasmap.get("month"));
												mUser.setDayOfBirth(hasmap.get("day"));
												mUser.setPosition(targetIndex);

												mUser.save(EvvaVikActivity.activity, 4);
												ProductRef.pos = targetIndex;
												SharedPrefsUtil.putValue(EvvaVikActivity.activity,"userid",targetIndex);
												ProductRef.userId = targetIndex;
												ProductRef.userName = mUser.getDisplayName();
												if(mUser.getUid() != null){
													SharedPrefsUtil.CARDID = mUser.getUid();
												}
												Log.d("UIDData","myBirth       : "+mUser.getBirthday());
											}

										}
										break;
									default:

										// Format 0 keeps the raw value and converts it as above;
										// format 1 scales by 10 / 18.0, so 1800 gives 1000 and
										// Diastolic is 1800 + 3200 = 5000.
										switch (kdResult.getDataFormat()) {
											case 0:
												ProductRef.Systolic = kdSaveData
														.get(kdSaveData.size() - 1)
														.getTemperature();
												ProductRef.Diastolic = kdSaveData
														.get(kdSaveData.size() - 1)
														.getTemperature() * 9/5
														+ 3200 ;
												break;
											case 1:
												ProductRef.Systolic = (int) Math
														.round(kdSaveData
																.get(kdSaveData.size() - 1)
																.getTemperature() * 10 / 18.0);
												ProductRef.Diastolic = kdSaveData
														.get(kdSaveData.size() - 1)
														.getTemperature() + 3200;
												break;

										}
										System.out
												.println("Multiple Memory omg12tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);

										break;

								}
								break;
							case FOREHEAD:
								switch (ProductRef.ndefName) {

									case "KD-2207":
									case "KD-2208":
									case "KD-2280":
									case "KD-2270":
									case "KD-2202":
									case "KD-2230":
									case "KD-2250":

										// Adding 5 before the integer division by 10 rounds to the
										// nearest tenth: 3654 gives 365 and 3655 gives 366.
										ProductRef.Systolic = (Math.round(kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature()) + 5) / 10;
										ProductRef.Diastolic = ((kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() * 9/5 + 3200) + 5) / 10;

										System.out
												.println("KdFormat: Multiple Memory omg23tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);
										break;

									default:
										// Other forehead models truncate instead: 3659 gives 365.
										ProductRef.Systolic = Math
												.round(kdSaveData
														.get(kdSaveData.size() - 1)
														.getTemperature()) / 10;
										ProductRef.Diastolic = (kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() * 9/5 + 3200) / 10;

										System.out
												.println("KdFormat: Multiple Memory omg13tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);
										break;

								}
								break;

							default:
								// Outside BASAL and FOREHEAD, format 0 divides by 10 and converts
								// with KiFunc.TempC2F2, while format 1 uses the same 10 / 18.0
								// scaling as above without dividing by 10.
								switch (kdSaveData
										.get(kdSaveData.size() - 1)
										.getDataFormat()) {
									case 0:
										ProductRef.Systolic = kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() / 10;
										ProductRef.Diastolic = KiFunc.TempC2F2(kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature()) / 10;

										System.out
												.println("Multiple Memory omg15tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);
										break;
									case 1:
										ProductRef.Systolic = (int) Math.round(kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() * 10 / 18.0);
										ProductRef.Diastolic = kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() + 3200;
										System.out
												.println("Multiple Memory omg14tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);
										break;

								}

								break;

						}

						result.setSpeak(true);
					}

				} else {
					kdSaveData = new ArrayList<KdFormat>();
					// false once a record could not be read
					boolean isComplete = true;
					// Two blocks from block 13 are read once before the loop; bytes 3 to 5 give
					// the card id attached to every record.
					byte [] cidBytes = ST.ReadBlock(13, 2, dataDevice);
					Log.d("cidBytes", "cidBytes: " + Helper.getHexStr(cidBytes));

					Log.i("NFCV", "Multiple Memory");
					for (cnt = 0; cnt < last_mem.getPointer()
							&& last_mem.getPointer() <= device.getMax_memory(); cnt++) {
						int count = 0;
						do {
							switch (ProductRef.ndefName) {
								case "KD-1300":
								case "KD-1340":
								case "KD-1760":
								case "KD-1781":
								case "KD-1501":
								case "KD-1540":
								case "KD-1782":
								case "KD-2090":
								case "KD-2092":
								case "KD-2207":
								case "KD-2208":
								case "KD-2280":
								case "KD-2270":
								case "KD-2202":
								case "KD-2230":
								case "KD-2250":
									kdResult = new KdFormat(ST.ReadBlock(
											cnt * 2 + start_address, 2, dataDevice),
											ST.ReadBlock(0x11, 0x01, dataDevice));
									System.out.println("下testeetse");
									break;
								// These three models pass the device to KdFormat in place of block
								// 0x11.
								case "KD-2160":
								case "KD-2161":
								case "KD-2162":
									kdResult = new KdFormat(ST.ReadBlock(
										cnt * 2 + start_address, 2, dataDevice),device);
									Log.d("BBT", "readDatafromDevice: KD-2160");
									break;

								default:
										kdResult = new KdFormat(ST.ReadBlock(
												cnt * 2 + start_address, 2, dataDevice));
										System.out.println("222下testeetse");
									break;
							}
							count++;

							if (cidBytes.length >= 6) {
								// Each byte is printed as a signed decimal padded to two digits:
								// 5, 12, 0 give "051200". Two known ids choose a brand logo and
								// set isLogo, and the id is stored on the record either way.
								String cidStr = String.format("%02d%02d%02d", cidBytes[3], cidBytes[4], cidBytes[5]);
								switch (cidStr) {
									case "201800":
										UiListFrame.LogoSource = R.drawable.scala;
										ProductRef.isLogo = true;
										break;
									case "904200":
										UiListFrame.LogoSource = R.drawable.polygreen;
										ProductRef.isLogo = true;
										break;
								}
								kdResult.setCid(cidStr);
							}
						} while (!kdResult.isValided() && (count < 3));

						// As in last-memory mode, a record still invalid after three reads stops
						// the loop and marks the download incomplete.
						if (kdResult.isValided()) {
							System.out.println(kdResult.getTemperature());
							Log.i("NFCV", "getTemperature = "
									+ kdResult.getTemperature());
							kdSaveData.add(kdResult);
						} else {
							isComplete = false;
							break;
						}
					}

					// save all records
					for (int i = 0; i < kdSaveData.size() && isComplete; i++) {
						System.out.println("KdFormat: kdSaveData.size() = "
								+ kdSaveData.size());
						new SaveResult(context).Data(kdSaveData
								.get(i));
					}

					// Same outcome and memory-clearing rules as in last-memory mode.
					if (isComplete) {
						if (kdSaveData.size() > 0) {
							ProductRef.select_type = PID.KD.ordinal();
							ProductRef.prorcol_id = 0;
							result.setResult(NFCV.GET_DATA.ordinal());
							if (SharedPrefsUtil.getValue(context, "clear_mem"
									+ device.getCurPID().ordinal(), false)
									&& ProductRef.ndefClearData) {
								last_mem.clearUserData(device.getCurUser());
								ST.WriteBlock(0x1b, last_mem.getData(), dataDevice);
							}
						} else
							result.setResult(NFCV.NO_DATA.ordinal());
					} else {
						result.setResult(NFCV.RETRAY.ordinal());
						Log.d(TAG, "asdoaskdakdpqaowed1");
					}

					if (kdSaveData.size() > 0 && isComplete) {
						ProductRef.Scale = kdSaveData.get(kdSaveData.size() - 1)
								.isUnitC();
						SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);

						// Same scaling rules as in last-memory mode, including the user matching
						// for the BASAL models.
						switch (KdRef.MODE.values()[KdRef.SelectMode]) {
							case BASAL:
								switch (ProductRef.ndefName) {
									case "KD-1782":
									case "KD-2092":
									case "KD-2162":
									case "KD-2161":
									case "KD-2160":
									case "KD-2188":
									case "KD-2481":
										switch (ProductRef.ndefName) {
											case "KD-2160":
												ProductRef.isAdvanced = true;
												SharedPrefsUtil.putValue(EvvaVikActivity.activity, "isadvanced_model", true);
												break;

											default:
												ProductRef.isAdvanced = false;
												SharedPrefsUtil.putValue(EvvaVikActivity.activity, "isadvanced_model", false);

										}

										ProductRef.Systolic = Math.round(
												kdSaveData
														.get(kdSaveData.size() - 1)
														.getTemperature());
										ProductRef.Diastolic = kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() * 9/5
												+ 3200;
										System.out
												.println("Multiple Memory omg11tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);

										// user name, uid and birthday stored on the tag
										byte [] originData = null;
										byte [] originData1 = null;
										originData = ST.ReadBlock(14, 4, dataDevice);
										originData1 = new byte[12];
										System.arraycopy(originData, 2, originData1, 0, 12);

										Log.d("uidBytes", "resultData: " + Helper.getHexStr(originData1));
										HashMap<String, String> hasmap = NFCWriteUid.EEPORMToData(originData1);

										if (hasmap != null) {
											Date date = new Date();
											SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
											date.setDate(1); // so the month set next does not roll over from today's day
											date.setYear(Integer.parseInt(hasmap.get("year")) - 1900);
											date.setMonth(Integer.parseInt(hasmap.get("month")) - 1);
											date.setDate(Integer.parseInt(hasmap.get("day")));

											String savenameUser = hasmap.get("name");
											String saveuidUser = hasmap.get("uid");

											String savebirthdayUser = sdFormat.format(date);

											boolean isMatch = false;

											ArrayList<Integer> indexList=new ArrayList<>();
											for(int i=0;i<User.getUserCount(EvvaVikActivity.activity);i++){
												User mUser=User.load(EvvaVikActivity.activity,i);
												if(!mUser.isEmpty()){
													String nameUser = mUser.getFirstName() + mUser.getLastName();
													String uidUser = mUser.getUid();
													String birthdayUser =mUser.getBirthday();
													Log.d("UIDData","uidUser       : "+uidUser);
													Log.d("UIDData","nameUser      : "+nameUser);
													Log.d("UIDData","birthdayUser  : "+birthdayUser);
													Log.d("UIDData","getDisplayName  : "+mUser.getDisplayName());

													if (savenameUser.equals(nameUser)&& saveuidUser.equals(uidUser)&& savebirthdayUser.equals(birthdayUser)) {
														ProductRef.pos = i;
														SharedPrefsUtil.putValue(EvvaVikActivity.activity,"userid",i);
														ProductRef.userId = i;
														ProductRef.userName = mUser.getDisplayName();
														if(mUser.getUid() != null){
															SharedPrefsUtil.CARDID = mUser.getUid();
														}
														isMatch = true;
													}
												}else{
													indexList.add(i);
												}
											}
											if (!isMatch) {
												int targetIndex=0;
												if(indexList.size()==0) {
													targetIndex= User.getUserCount(EvvaVikActivity.activity)-1;
												}else{
													targetIndex= indexList.get(0);
												}


												Log.d("UIDData","index       : "+targetIndex);
												User mUser=User.load(EvvaVikActivity.activity,targetIndex );
												mUser.setUid(saveuidUser);
												mUser.setLastName(savenameUser);
												mUser.setFirstName("");
												mUser.setYearOfBirth(hasmap.get("year"));
												mUser.setMonthOfBirth(hasmap.get("month"));
												mUser.setDayOfBirth(hasmap.get("day"));
												mUser.setPosition(targetIndex);

												mUser.save(EvvaVikActivity.activity, 4);
												ProductRef.pos = targetIndex;
												SharedPrefsUtil.putValue(EvvaVikActivity.activity,"userid",targetIndex);
												ProductRef.userId = targetIndex;
												ProductRef.userName = mUser.getDisplayName();
												if(mUser.getUid() != null){
													SharedPrefsUtil.CARDID = mUser.getUid();
												}
												Log.d("UIDData","myBirth       : "+mUser.getBirthday());
											}

										}
										break;
									default:

										switch (kdResult.getDataFormat()) {
											case 0:
												ProductRef.Systolic = kdSaveData
														.get(kdSaveData.size() - 1).getTemperature();
												ProductRef.Diastolic = kdSaveData
														.get(kdSaveData.size() - 1)
														.getTemperature() * 9 / 5
														+ 3200;
												break;
											case 1:
												ProductRef.Systolic = (int) Math
														.round(kdSaveData
																.get(kdSaveData.size() - 1)
																.getTemperature() * 10 / 18.0);
												ProductRef.Diastolic = kdSaveData
														.get(kdSaveData.size() - 1)
														.getTemperature() + 3200;
												break;
										}
										System.out.println("Multiple Memory omg12tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);
										break;

								}
								break;
							case FOREHEAD:
								switch (ProductRef.ndefName) {
									case "KD-2207":
									case "KD-2208":
									case "KD-2280":
									case "KD-2270":
									case "KD-2202":
									case "KD-2230":
									case "KD-2250":
										ProductRef.Systolic = (Math.round(kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature()) + 5) / 10;
										ProductRef.Diastolic = (((kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() * 9/5 + 3200) + 5) / 10);

										System.out
												.println("KdFormat: Multiple Memory omg23tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);
										break;
									default:
										ProductRef.Systolic = Math
												.round(kdSaveData
														.get(kdSaveData.size() - 1)
														.getTemperature()) / 10;
										ProductRef.Diastolic = ((kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() * 9/5 + 3200) / 10);

										System.out
												.println("KdFormat: Multiple Memory omg13tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);
										break;

								}
								break;

							default:
								switch (kdSaveData
										.get(kdSaveData.size() - 1)
										.getDataFormat()) {
									case 0:
										ProductRef.Systolic = kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() / 10;
										ProductRef.Diastolic = KiFunc.TempC2F2(kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature()) / 10;

										System.out
												.println("Multiple Memory omg15tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);
										break;
									case 1:
										ProductRef.Systolic = (int) Math.round(kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() * 10 / 18.0);
										ProductRef.Diastolic = kdSaveData
												.get(kdSaveData.size() - 1)
												.getTemperature() + 3200;
										System.out
												.println("Multiple Memory omg14tnd+"
														+ ProductRef.Systolic
														+ "tnd+"
														+ ProductRef.Diastolic);
										break;

								}

								break;

						}

						result.setSpeak(true);
					}
				}
			}
			break;

		default:
			break;

		}

		return result;
	}

	/**
	 * Walks four product areas of a multi-product tag, each 500 blocks after the previous one: KP
	 * records, compact KD records, a KI area that is only cleared, and KG records. Valid records
	 * are saved, and areas are cleared when the "clear_mem<pid>" preference is on. The newest KP
	 * reading is then shown and spoken; with no KP records only KEY_SET_OK is published.
	 */
	public void readAllTypeDevice(EPromInfo device, LastMemFormat last_mem)
			throws UnexpectedNfcException {
		int start_address = device.getMem_start_adr() / 4;
		ArrayList<KpFromat> allSaveData = new ArrayList<KpFromat>();
		System.out.println("KP Multiple Mode " + last_mem.getPointer4KP() + " "
				+ start_address);
		// A pointer above 250 skips the area, and unlike readDatafromDevice an unreadable record
		// is skipped while the rest are kept.
		for (int cnt = 0; cnt < last_mem.getPointer4KP()
				&& last_mem.getPointer4KP() <= 250; cnt++) {
			int count = 0;
			boolean isValided = false;
			do {
				// Retries of a record wait 100 ms; the first read does not.
				if (count != 0)
					SystemClock.sleep(100);

				kpResult = new KpFromat(ST.ReadBlock(cnt * 2
						+ start_address, 2, dataDevice));
				isValided = kpResult.isValided();
				count++;
			} while (!isValided && (count < 3));
			if (isValided)
				allSaveData.add(kpResult);

		}
		// The KP area is cleared as user 1 before its records are saved, so a failed save cannot
		// bring them back from the tag.
		if (SharedPrefsUtil.getValue(
				context,
				"clear_mem" + device.getCurPID().ordinal(),
				false)) {
			last_mem.clearUserData(1);
			ST.WriteBlock(0x1b, last_mem.getData(), dataDevice);
		}
		for (int i = 0; i < allSaveData.size(); i++) {
			new SaveResult(context).Data(allSaveData.get(i));
		}

		start_address += 500;
		System.out.println("KD Multiple Mode " + last_mem.getPointer4KD() + " "
				+ start_address);
		for (int cnt = 0; cnt < last_mem.getPointer4KD()
				&& last_mem.getPointer4KD() <= 250; cnt++) {
			int count = 0;
			boolean isValided = false;
			do {
				// Each KD record is taken from the second half of the odd block cnt * 2 + start +
				// 1: record 0 at start + 1, record 1 at start + 3.
				kd168Result = new Kd168Format(ST.ReadBlock(cnt * 2
						+ start_address + 1, 0x01, dataDevice), 1);
				count++;
				isValided = kd168Result.isValided();
				if (isValided) {
					ProductRef.Systolic = kd168Result.getTemperature_c() / 10;
					kd168Result.setType(2);
					// The same 321 to 439 range check as readDatafromDevice decides whether a
					// valid record is saved.
					if (ProductRef.Systolic < 440 & ProductRef.Systolic > 320) {
						new SaveResult(context).Data(kd168Result);
					}
				}

			} while (!isValided && (count < 3));

		}

		if (SharedPrefsUtil.getValue(
				context,
				"clear_mem" + device.getCurPID().ordinal(),
				false)) {
			last_mem.clearUserData(7);
			ST.WriteBlock(0x1b, last_mem.getData(), dataDevice);
		}

		start_address += 500;
		System.out.println("KI Multiple Mode " + last_mem.getPointer4KI() + " "
				+ start_address);
		// The KI area's pointer is only logged; its user slot 8 is cleared with no records read.
		if (SharedPrefsUtil.getValue(
				context,
				"clear_mem" + device.getCurPID().ordinal(),
				false)) {
			last_mem.clearUserData(8);
			ST.WriteBlock(0x1b, last_mem.getData(), dataDevice);
		}

		start_address += 500;
		System.out.println("KG Multiple Mode " + last_mem.getPointer4KG() + " "
				+ start_address);

		ArrayList<KgFormat> kgSaveData = new ArrayList<KgFormat>();

		for (int cnt = 0; cnt < last_mem.getPointer4KG()
				&& last_mem.getPointer4KG() <= 250; cnt++) {
			int count = 0;
			boolean isValided = false;
			do {

				kgResult = new KgFormat(
						ST.ReadBlock(cnt * 2 + start_address, 2, dataDevice));
				isValided = kgResult.isValided();
				count++;
			} while (!isValided && (count < 3));
			if (isValided)
				kgSaveData.add(kgResult);
		}
		if (SharedPrefsUtil.getValue(
				context,
				"clear_mem" + device.getCurPID().ordinal(),
				false)) {
			last_mem.clearUserData(9);
			ST.WriteBlock(0x1b, last_mem.getData(), dataDevice);
		}

		for (int i = 0; i < kgSaveData.size(); i++) {
			new SaveResult(context).Data(kgSaveData.get(i));
		}

		// The newest KP record fills the pressure and pulse values on screen and sets the product
		// to KP before GET_DATA is published and the result is spoken.
		if (allSaveData.size() > 0) {
			ProductRef.Systolic = allSaveData.get(allSaveData.size() - 1)
					.getSystolic();
			ProductRef.Diastolic = allSaveData.get(allSaveData.size() - 1)
					.getDiastolic();
			ProductRef.Pulse = allSaveData.get(allSaveData.size() - 1)
					.getPulse();
			ProductRef.IPD = allSaveData.get(allSaveData.size() - 1).isIPD();
			ProductRef.select_type = PID.KP.ordinal();

			publishProgress((byte) NFCV.GET_DATA.ordinal());
			try {
				new SpeakVoice(context).send(mServiceMessenger,
						STATUS.VOICE_RESULT);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

		} else
			publishProgress((byte) NFCV.KEY_SET_OK.ordinal());

	}
}
