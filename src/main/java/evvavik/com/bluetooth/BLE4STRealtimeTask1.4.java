package evvavik.com.bluetooth;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evvavik.dev.R;
import java.io.IOException;

import evvavik.LANGUAGE;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.data.fromat.MakeCardFormat;
import evvavik.kp.KP_Interface;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;

/**
 * This task runs the device exchange in the background and publishes each step as Byte progress.
 * progress[0] is the NFCV status ordinal, and further elements carry payload bytes for some
 * statuses.
 */
public class BLE4STRealtimeTask1 extends AsyncTask<Void, Byte, TASK_RESULT> implements NFC_Interface, KP_Interface {

	UiListFrame context;

	EPromInfoBLE device = null;
	int err = 0;

	Messenger mServiceMessenger;
	String readMSg;

	private String mDccSn = null;

	byte[] ArrayToConvert = new byte[2];
    @Override
    protected void onProgressUpdate(Byte... progress) {
        super.onProgressUpdate(progress);

        // progress[0] must be a valid NFCV ordinal. A byte above 127 arrives negative, and any
        // out-of-range value throws here.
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
                // A fresh card profile is started after a successful write, so the next card does
                // not reuse the old one.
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
			case BLE_SCAN:
				context.errDialog(POP.PROGRESS_BAR.ordinal());
				MyDialog.setProgressPercent("Scanning ...");
				// Cancelling the scan clears isTransfer before closing the dialog, so the transfer
				// loop sees the stop.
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
				// A null readMSg is shown as the text "null".
				MyDialog.setProgressPercent("Read..."+"\n" +readMSg);
				break;
			case BLE_WRITE:
				MyDialog.setProgressPercent("Write..."+"\n");
				break;
			case BLE_SUCCESS:
				MyDialog.setProgressPercent("Successfully!!"+"\n");
				// onProgressUpdate runs on the UI thread, so the UI is blocked for 3 s while the
				// success text stays on screen, and then the dialog closes.
				SystemClock.sleep(3000);
				MyDialog.cancel();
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

			case REAL_DATA_READ:
				context.errDialog(POP.NULL.ordinal());
				// Any real-time data resets the NOT_READY count, so only consecutive misses add
				// up.
				err = 0;
					// Pressure and marker bytes are only acted on while the command status is
					// READ_P_BUFFER. Otherwise the update only clears err.
					if (ProductRef.nfcCmdStatus == NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal()) {
						System.out.println(String.format("READ_P_BUFFER ---- %2x %2x", progress[2], progress[1]));
						switch (progress[2]) {
							// progress[2] unboxes to a signed byte, so 0xAA needs the cast to
							// match (it becomes -86); 0x55 fits in a byte as is. A high byte equal
							// to either marker is never read as a pressure.
							case (byte) 0xAA:
								// measurement finished, fetch the result
								if (ProductRef.stillReading && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
									ProductRef.nfcCmdStatus = NFC_STATUS.GET_RESULT.ordinal();
								}
								break;
							case 0x55:
								ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.STOP_MEASURE.ordinal();
								ProductRef.curPID = PID.NULL;
								context.errDialog(POP.EMERGENCY_STOP.ordinal());
								// This holds the UI thread for 5 s with the emergency-stop dialog
								// shown.
								SystemClock.sleep(5000);
								break;
							default:
								// current cuff pressure, high byte first
								ArrayToConvert[0] = progress[2];
								ArrayToConvert[1] = progress[1];
								Log.i("robtest1", "pump:" + Helper.Convert2bytesHexaFormatToInt(ArrayToConvert));
								if (Helper.Convert2bytesHexaFormatToInt(ArrayToConvert) < 300) {
									ProductRef.value_pressure = Helper.Convert2bytesHexaFormatToInt(ArrayToConvert);
								}
								break;
						}
					}
				break;

			case GET_RESULT:
				System.out.println("GET_RESULT");
				Log.i("BLE UART ", "GET RESULT");
				if (ProductRef.stillReading && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
					APP.RestoreRingVolume(context);
					// Masking with 0xff reads each byte as unsigned 0..255. For example, 0xB4
					// gives 180, not -76.
					ProductRef.Systolic = (progress[2] & 0xff);
					ProductRef.Diastolic = (progress[3] & 0xff);
					ProductRef.Pulse = (progress[4] & 0xff);
					// Bit 7 of progress[1] carries the IPD flag.
					ProductRef.IPD = (progress[1] & 0x80) == 0x80;

					ProductRef.INFO = 0;
					// three identical values carry an error code instead of a reading
					if (progress[2].byteValue() == progress[3].byteValue() && progress[3].byteValue() == progress[4].byteValue()) {
						// Errors are only reported when errMessage is false. Codes not listed
						// below show no dialog but still trigger the voice or sound branch.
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
								if (SharedPrefsUtil.KPCID2.equals("lichi")) {
									LANGUAGE lan;
									// The language is stored per user and falls back to ENIGISH.
									// The message sends the chosen language in arg1 and English in
									// arg2.
									int temp = SharedPrefsUtil.getValue(context,
											"language" + ProductRef.userId,
											LANGUAGE.ENIGISH.ordinal());
									// The stored value must be a valid LANGUAGE ordinal, or this
									// throws.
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
								// Removing any pending restart first leaves at most one queued.
								// Code 0 resets instead and never schedules a restart.
								handler.removeCallbacks(restart);
								handler.postDelayed(restart, 5000L);
							}
						}
					} else {
						// systolic above 255 wraps around in the single byte
						ProductRef.Systolic = ((ProductRef.Systolic < 46) ? ProductRef.Systolic + 256 : ProductRef.Systolic);
						// A reading is accepted only if systolic is at least diastolic + 15,
						// diastolic is above 20 and pulse is at least 20. For example, 120/80 with
						// pulse 70 passes, but 90/80 fails. On failure nothing changes and the
						// screen stays as it is.
						if (ProductRef.Systolic >= ProductRef.Diastolic + 15
								&& ProductRef.Diastolic > 20
								&& ProductRef.Pulse >= 20) {
							// STOP_WAIT is set before switching to RESULT, so no further measure
							// command is issued once a result is shown.
							ProductRef.nfcCmdStatus = NFC_STATUS.STOP_WAIT.ordinal();
							ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
							System.out.println("**************RESULT 2");
							try {
								context.resultSpeakerNew(STATUS.VOICE_RESULT);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;

			case NOT_READY:
				err++;
				System.out.println(err + " ---- " + err);
				// The second consecutive NOT_READY stops reading; a single one is tolerated.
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
					// The screen is left alone while measuring. Otherwise a real-time device
					// returns to MAIN and any other device shows RESULT.
					if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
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
		// This records every status, including ones with no case, so MAKE_CARD_NEAR and
		// MAKE_CARD_WRITE only rebuild their dialog when the previous status differed.
		dialogShow = progress[0];
	}

	byte dialogShow = 0;
	/**
	 * The Handler binds to the looper of the thread that constructs the task, so restart runs on
	 * that thread. Constructing the task on a thread without a looper throws.
	 */
	public Handler handler = new Handler();
	/**
	 * Restarting only re-arms the measure command, and only when KIDNEY_RESTART is nonzero.
	 * Otherwise the error dialog stays up.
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


}
