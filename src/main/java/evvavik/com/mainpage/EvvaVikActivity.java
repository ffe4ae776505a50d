package evvavik.com.mainpage;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.evvavik.dev.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import nfc.com.NfcATagFn;
import org.achartengine.ChartFactory;

import evvavik.Brightness;
import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.LANGUAGE;
import evvavik.NetworkConnectChangedReceiver;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TREND_TYPE;
import evvavik.bar.AutoTestMsg;
import evvavik.bar.InductTitle;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BLE4STRealtimeTask1;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.cloud.DDCToCloudTask;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.nfc.Kd216xWriteTask;
import evvavik.com.nfc.NDEFReadTask;
import evvavik.com.nfc.NFCAReadTask;
import evvavik.com.nfc.NFCVReadTask;
import evvavik.com.nfc.NFCVWriteTask;
import evvavik.com.nfc.NFCWriteUid;
import evvavik.com.nfc.ST;
import evvavik.com.nfc.ST_NFCCommand;
import evvavik.com.usb.UsbReader;
import evvavik.com.usb.UsbRef;
import evvavik.hospital.HospitalRef;
import evvavik.kb.KbRef;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.kg.KG_ACPC;
import evvavik.kg.KG_Code;
import evvavik.kg.KgFunc;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.kp.KpFunc;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.KwRef;
import evvavik.kw.ProductSelectorPage;
import evvavik.misc.DataEdit;
import evvavik.misc.NameMask;
import evvavik.misc.RocID;
import evvavik.misc.SaveFile;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.ou21010518.SurfaceDrawThread;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.BLE_SET;
import evvavik.pub.DialogSwitch;
import evvavik.pub.Email;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.KL_MAIN;
import evvavik.pub.LINE;
import evvavik.pub.NFC_Interface;
import evvavik.pub.Notification;
import evvavik.pub.POP;
import evvavik.pub.Privacy;
import evvavik.pub.SMS;
import evvavik.pub.User;
import evvavik.pub.UserId;
import evvavik.pub.WECHAT;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.delete.KbDelete;
import evvavik.ui.delete.KdDelete;
import evvavik.ui.delete.KdNfcBathDelete;
import evvavik.ui.delete.KeDelete;
import evvavik.ui.delete.KgDelete;
import evvavik.ui.delete.KiDelete;
import evvavik.ui.delete.KpDelete;
import evvavik.ui.delete.KwDelete;
import evvavik.ui.history.AvgHistory;
import evvavik.ui.history.DdcHistory;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KbFilterHistory;
import evvavik.ui.history.KbHistory;
import evvavik.ui.history.KdBbtFilterHistory;
import evvavik.ui.history.KdBbtHistory;
import evvavik.ui.history.KdFilterHistory;
import evvavik.ui.history.KdHistory;
import evvavik.ui.history.KdNfcBathFilterHistory;
import evvavik.ui.history.KdNfcBathHistory;
import evvavik.ui.history.KeFilterHistory;
import evvavik.ui.history.KeHistory;
import evvavik.ui.history.KgFilterHistory;
import evvavik.ui.history.KgHistory;
import evvavik.ui.history.KiFiltetHistory;
import evvavik.ui.history.KiHistory;
import evvavik.ui.history.KlHistory;
import evvavik.ui.history.KpFilterHistory;
import evvavik.ui.history.KpHistory;
import evvavik.ui.history.KwFilterHistory;
import evvavik.ui.history.KwHistory;
import evvavik.ui.history.MatHistoryDay;
import evvavik.ui.language.LangIndexDownloadTask;
import evvavik.ui.language.Language;
import evvavik.ui.language.Language_Other;
import evvavik.ui.language.OtherLangItem;
import evvavik.ui.measure.KbMeasure;
import evvavik.ui.measure.KdDttMeasure;
import evvavik.ui.measure.KdMeasure;
import evvavik.ui.measure.KeMeasure;
import evvavik.ui.measure.KgMeasure;
import evvavik.ui.measure.KiMeasure;
import evvavik.ui.measure.KpMeasure;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.result.AvgResult;
import evvavik.ui.result.HospitalResult;
import evvavik.ui.result.KdBbtResult;
import evvavik.ui.result.KdNfcBathResult;
import evvavik.ui.result.KdResult;
import evvavik.ui.result.KeResult;
import evvavik.ui.result.KgResult;
import evvavik.ui.result.KiResult;
import evvavik.ui.result.KpResult;
import evvavik.ui.result.KsResult;
import evvavik.ui.result.ResultPage;
import evvavik.ui.save.FilterPgae;
import evvavik.ui.save.KdSave;
import evvavik.ui.save.KeSave;
import evvavik.ui.save.KgSave;
import evvavik.ui.save.KiSave;
import evvavik.ui.save.KpSave;
import evvavik.ui.save.KsSave;
import evvavik.ui.save.SavePage;
import evvavik.ui.save.hospitalSave;
import evvavik.ui.transfer.AllTransfer;
import evvavik.ui.transfer.CardMakerTransfer;
import evvavik.ui.transfer.KbTransfer;
import evvavik.ui.transfer.KdBbtTransfer;
import evvavik.ui.transfer.KdCbtTransfer;
import evvavik.ui.transfer.KdDttTransfer;
import evvavik.ui.transfer.KdNfcModeTransfer;
import evvavik.ui.transfer.KdNfcTransfer;
import evvavik.ui.transfer.KdTransfer;
import evvavik.ui.transfer.KeTransfer;
import evvavik.ui.transfer.KgTransfer;
import evvavik.ui.transfer.KiTransfer;
import evvavik.ui.transfer.KpDentistTransfer;
import evvavik.ui.transfer.KpKidenyTransfer;
import evvavik.ui.transfer.KpTransfer;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.trend.KbTrendWithMpa;
import evvavik.ui.trend.KdBbtTrendWithMpa;
import evvavik.ui.trend.KdCbtTrendWithMpa;
import evvavik.ui.trend.KdNfcBathTrendWithMpa;
import evvavik.ui.trend.KdRFCTrendWithMpa;
import evvavik.ui.trend.KdTrend;
import evvavik.ui.trend.KeTrend;
import evvavik.ui.trend.KgTrendWithMpa;
import evvavik.ui.trend.KiTrendWithMpa;
import evvavik.ui.trend.KpTrendWithMpa;
import evvavik.ui.trend.KwTrend;
import evvavik.ui.trend.TrendPage;

/**
 * The function-bar, view, NFC and KP callbacks are implemented here. layoutFrame, drawThread,
 * mServiceMessenger, viewIndex and the layout group tables used below are inherited, not declared
 * in this class.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface
		, KP_Interface{
    /**
     * Both are set together by bleConnectRotate from the linked device's name. resID is passed to
     * Evvavik.setRotate, and both keep their earlier values when the name matches none of its
     * cases.
     */
    int strID;
    int resID;
	/**
	 * Static handle on the "data" preferences file. It is null until onCreate assigns it, and
	 * MATAutomaticallyMeasuring assigns it again. The pairing runnable, the alarm ringtone lookup
	 * and both message-sending tasks read keys from it, such as "NOTIFI_ID" + channel index +
	 * userId.
	 */
	static SharedPreferences sharedPreferences=null;

	/**
	 * Pager of the HISTORY_DAY screen, replaced on each rebuild of that screen. Because it is
	 * static, other code can reach it without a reference to the activity.
	 */
	public static ViewPager historyVp;
	/**
	 * Foreground-dispatch setup, built in onResume only when the phone has NFC and it is switched
	 * on. The pending intent brings tags back to this same activity, and the filter and tech lists
	 * limit dispatch to IsoDep or NfcV tags.
	 */
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;

	public static final int READING_MODE_PEAKHOLD_4SEC = 0;
	public static final int READING_MODE_CLINICAL_2MIN = 1;
	/**
	 * Request code given to requestPermissions in onCreate, so an answer can be matched to that
	 * request.
	 */
	private static final int REQUEST_CODE_PERMISSION = 300;

    /**
     * Set first thing in onCreate. btConnectErr, btConnectSuccess and MATAutomaticallyMeasuring
     * reach the running activity only through this field, so they rely on onCreate having run.
     */
    public static EvvaVikActivity activity;

	/**
	 * One toast shared by makeTextAndShow, so a new message replaces the text of the toast already
	 * on screen instead of queueing behind it.
	 */
	private static Toast toast;
    /**
     * Last audio command task started. Each new command replaces it, and readTime cancels it when
     * starting a command throws.
     */
    private static AudioCmdTaskGrad mAudioCmdTaskGrad;

	/**
	 * Times of the last onDestroy and onStart, compared by the timer that onDestroy arms. Example:
	 * started at 1000 and destroyed at 5000 with no start since gives 1000 - 5000 < 0, so the
	 * process ends; an onStart at 6000 gives 1000, so it lives on. Both values are reset to 0
	 * afterwards.
	 */
	private static long onDestroyAt;
	private static long onStartAt;

	Intent intent;

	/**
	 * Tag from the last NFC-V intent. nfcvIntent(byte[]) sends its command through this same tag,
	 * so it needs an earlier tap to have set it.
	 */
	Tag tagFromIntent;

	/**
	 * 1 after the dentist layout has been drawn on MAIN and 0 otherwise. backGroundHandler uses it
	 * to draw that layout once per visit, and to undo it when another product takes over.
	 */
	int dentistDrawn = 0;
	/**
	 * changContext re-applies the stored screen brightness when this equals 30, then sets it back
	 * to 0.
	 */
	int sleepCount = 0;
	/**
	 * State of the memory-read progress in update: 0 while reading, 1 once every lost slot has
	 * been asked for again and the total is reached, 2 once the move to HISTORY3 is scheduled.
	 * dataEncoderFunction sets it back to 0 when a new read starts.
	 */
	int close = 0;

	/**
	 * Runs the one-second tick from setTimerTask on its own thread. onDestroy cancels it so that
	 * no further ticks reach matSendTimeHandler.
	 */
	private Timer matTimer;// 負責設定檢查的時間單位

	/**
	 * Value the select-all box was last set to. The check listeners act only when a box reports a
	 * different value, which stops checkSelectAll's own setChecked from re-marking every row.
	 */
	private boolean selectAllValue = false;
	private CheckBox selectAll;

	private ImageView adImage;
	/**
	 * Touch areas fetched from the current measure, result or settings page in changContext and
	 * tested in onTouchEvent. Each stays null until a page provides it, and every test checks for
	 * null before using it.
	 */
	private Rect avgRcct;
	private Rect emailRcct;
    private Rect modeRcct;
	private Rect result_Bt1;
	private Rect result_Bt2;
	private Rect result_Bt3;
	private Rect smsRcct;
	private Rect stopRcct;

	/**
	 * Number of ReadspecificMemory commands sent by update. Each lost slot is asked for twice, so
	 * memorycount / 2 is the number of slots asked for again; it is compared with ALLMEMORY to end
	 * the read.
	 */
	int memorycount = 0;
	/**
	 * Deadline set 5 s after the "Setting..." dialog opens. A reply arriving after it makes
	 * dataEncoderFunction give the setting up.
	 */
	private long settingUntil;
	Brightness bright = new Brightness(this);

	boolean chickLangDate = false;
	boolean fityRestart = false;

	/**
	 * Player for the MAT alarm. isPlayMusic replaces it with a fresh player for each alarm, and
	 * the completion listeners restart it for as long as that alarm's flag stays on.
	 */
	public MediaPlayer mediaPlayer = new MediaPlayer();

	private Context context = this;

	/**
	 * All five handlers are created while the activity is constructed on the main thread, so what
	 * they run can touch views. handler2 runs the memory-read progress (update, waitReaback,
	 * failNumber) and giveUpSetting; handler carries the pairing results from waitRecord;
	 * handler_matd shows the MAT error dialog.
	 */
	private Handler handler2 = new Handler();
	private Handler handler = new Handler();
	private Handler handler_matd = new Handler();
	private Handler handler_mat_bat = new Handler();
	private Handler handler_mat_bt_err = new Handler();

	int NFC_CMD = 0;
	public int result_count = 0;
    private boolean doDrawing = false;		// set while a frame is being drawn

    /**
     * A cached pool lets each audio command and BLE session task start on its own thread at once,
     * instead of waiting behind other AsyncTasks. readTime, update and the history read can start
     * several commands close together.
     */
    private static ExecutorService FULL_TASK_EXECUTOR =
            Executors.newCachedThreadPool();

	/**
	 * Background last applied by changContext. backGroundHandler rebuilds the product screen while
	 * this is not yet main_bg, even when the screen type has not changed.
	 */
	private int background_id = 0;

	/**
	 * Reports a failed BLE link by replacing the open dialog with the link-failure alert.
	 */
	public static Runnable btConnectErr = new Runnable(){
		public void run(){
			// With Bluetooth switched off there is no failure to report, so any open dialog is
			// simply closed.
			if (!MyServiceWithBle.mBluetoothAdapter.isEnabled()) {
				MyDialog.cancel();
				return ;
			}
			if( !ProductRef.bleConnected )
			{
				// The failure is shown only while a dialog object exists; with none, nothing is
				// shown.
				if( MyDialog.dialog == null )
				{
					return ;
				}
				// The alert is built through runOnUiThread, so it is created on the UI thread
				// whatever thread runs this runnable.
				activity.runOnUiThread(new Runnable(){
					public void run(){
						MyDialog.showErrMsgAlert(R.drawable.dialog_link_fail, "", 0);
					}});
			}
		}
	};

	public static Runnable btConnectSuccess = new Runnable(){
		public void run(){
			// The link is up: the connect timeout no longer applies, whatever screen the device leads to.
			activity.mHandler.removeCallbacks(activity.mConnectTimeout);
			// The session's client is the one of the station this phone was last set up by ("client_id").
			SharedPrefsUtil.KPCID2 = SharedPrefsUtil.getValue(activity, "client_id", " ");
			// The device session runs until the link is dropped; the BLE settings' mode picks its type_mode.
			ProductRef.RealtimeTaskRun = true;
			// The last argument is 1 when the stored "ouwatch_mode" flag is true and 0 otherwise.
			// The BLE_SETTING mode button flips that flag and drops the link, so the next session
			// picks up the new value.
			BLE4STRealtimeTask1 session = new BLE4STRealtimeTask1(activity, mServiceMessenger, ProductRef.bleDevice,
					SharedPrefsUtil.getValue(activity, "ouwatch_mode", false) ? 1 : 0);
			// The session has made a scale's product KB; a product with no measure page (the
			// station, the watch hub, none picked) keeps its screen.
			if (ProductRef.select_type < activity.Page_measure.length)
				MATAutomaticallyMeasuring();
			// The session runs on the cached pool, so it starts at once even while other tasks are
			// busy.
			session.executeOnExecutor(FULL_TASK_EXECUTOR);
		}
	};

	private static boolean dialogLowBAT = true;

	/**
	 * Pressure seen by the previous busIdelFunction call on the KP NFC measure screen. While the
	 * value stays the same, and is not 170, ProductRef.noDataTime is not reset.
	 */
	private static int nfc_value_pressure = 0;

	static int preOrientation = -100;
	static int curOrientation = -100;


	// Refreshes the screen, the product icons, the user name, the clock and the register button
    private Handler backGroundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While a USB device is attached and no connection is underway, permission is asked
			// for again on every message until connecting starts.
			if (UsbRef.isUsbDeviceAttached && !UsbRef.isConnecting) {
				UsbRef.requestPermission();
			}
			// When the screen type has not changed and no refresh is requested, only a product
			// screen whose background is not yet main_bg is rebuilt. Otherwise the title bar and
			// layout are rebuilt. When changContext fails, pre_screen_type stays behind, so the
			// next message tries again.
			if (ProductRef.pre_screen_type == ProductRef.screen_type && !ProductRef.refashScreen) {
				if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal() && background_id != R.drawable.main_bg) {
					if (!changContext(ProductRef.screen_type))
						return;
					ProductRef.pre_screen_type = ProductRef.screen_type;
				}
			} else {
				setTitleBar();
				if (!changContext(ProductRef.screen_type))
					return;
				ProductRef.pre_screen_type = ProductRef.screen_type;
			}

			try {
				// An out-of-range select_type or a missing icon view throws here. The catch below
				// drops the error, which skips the icon step and leaves prePID as it was.
				switch (PID.values()[ProductRef.select_type]) {
					// Alpha 255 marks a product's icon as usable and 100 dims it. mainViewImg[0]
					// is the icon drawn on MAIN, and mainBarViewImg[0] is the one in the bar of
					// the other screens.
					case KP:
						if(SharedPrefsUtil.LOWBAT){
							drawKsLowBat();
						}
						if (ProductRef.curPID == PID.KP) {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
								// dentistDrawn is 1 once the dentist layout is drawn, so it is drawn once
								// per visit to the main screen. Leaving the main screen resets it to 0.
								if ((SharedPrefsUtil.KPCID2.equals("dentist") || SharedPrefsUtil.KPCID2.equals("Jiamei")) && dentistDrawn == 0) {
									changContext(ProductRef.screen_type);
									drawDentist();
									dentistDrawn = 1;
								}
								// On MAIN the measure icon is lit only while a device is linked
								// and the user is not pressing the icon.
								if (!SharedPrefsUtil.isTouchingViewMeasureIcon && ProductRef.bleConnected) {
                                    mainViewImg[0].getDrawable().setAlpha(255);
									mainViewImg[0].invalidate();
								}
							} else {
								// Leaving MAIN clears the flag, so the dentist layout is drawn
								// again on the next visit to MAIN.
								dentistDrawn = 0;
								if (ProductRef.bleConnected && ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
                                    mainBarViewImg[0].getDrawable().setAlpha(255);
									mainBarViewImg[0].invalidate();
								}
							}
						} else {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
								// A dentist layout left over from the monitor's visit is undone
								// here: the client id is blanked and the layout rebuilt without
								// it.
								if (dentistDrawn==1){
									dentistDrawn=0;
									SharedPrefsUtil.KPCID2=" ";
									changContext(ProductRef.screen_type);
								}
								// The && binds first. The icons are left alone when a link is up
								// and a PID is set, or while the icon is being pressed; in every
								// other case both icons are dimmed.
								if (ProductRef.bleConnected && ProductRef.curPID != PID.NULL||SharedPrefsUtil.isTouchingViewMeasureIcon) {

								} else {
                                    mainViewImg[0].getDrawable().setAlpha(100);
									mainViewImg[0].invalidate();
                                    mainBarViewImg[0].getDrawable().setAlpha(100);
									mainBarViewImg[0].invalidate();
								}
							} else {
                                mainBarViewImg[0].getDrawable().setAlpha(100);
								mainBarViewImg[0].invalidate();
							}
						}
						break;
					case KB:
						if (ProductRef.curPID == PID.KB) {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                mainViewImg[0].getDrawable().setAlpha(255);
								mainViewImg[0].invalidate();
							} else {
                                mainBarViewImg[0].getDrawable().setAlpha(255);
								mainBarViewImg[0].invalidate();
							}
						} else {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                mainViewImg[0].getDrawable().setAlpha(100);
								mainViewImg[0].invalidate();
							} else {
                                mainBarViewImg[0].getDrawable().setAlpha(100);
								mainBarViewImg[0].invalidate();
							}
						}
						break;
					case KI:
							// The thermometer counts as present when the headset jack is plugged
							// or its PID is the linked one, on MAIN and on the other screens.
							if (ProductRef.headsetPlugged || ProductRef.curPID == PID.KI) {
								if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                    mainViewImg[0].getDrawable().setAlpha(255);
									mainViewImg[0].invalidate();
								} else {
                                    mainBarViewImg[0].getDrawable().setAlpha(255);
									mainBarViewImg[0].invalidate();
								}
							} else {
								if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                    mainViewImg[0].getDrawable().setAlpha(100);
									mainViewImg[0].invalidate();
								} else {
                                    mainBarViewImg[0].getDrawable().setAlpha(100);
									mainBarViewImg[0].invalidate();
								}
							}
						break;
					case KD:
						// The calendar screen leaves the icons as they are.
						if(msg.arg1==SCREEN_TYPE.CALENDAR_PAGE.ordinal()){

						}else if ((KdRef.PRODUCT.DTT == KdRef.getProduct() || KdRef.PRODUCT.CBT == KdRef.getProduct())
								&& (ProductRef.headsetPlugged || ProductRef.curPID == PID.KD) && ProductRef.deviceName != null) {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                mainViewImg[0].getDrawable().setAlpha(255);
								mainViewImg[0].invalidate();
							} else {
                                mainBarViewImg[0].getDrawable().setAlpha(255);
								mainBarViewImg[0].invalidate();
							}
						}
						else if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() && KdRef.PRODUCT.BBT == KdRef.getProduct()) {
                            mainBarViewImg[0].getDrawable().setAlpha(0);
							mainBarViewImg[0].invalidate();
						}
						else {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                mainViewImg[0].getDrawable().setAlpha(100);
								mainViewImg[0].invalidate();
							} else {
                                mainBarViewImg[0].getDrawable().setAlpha(100);
								mainBarViewImg[0].invalidate();
							}
						}
						break;

					case OUWATCH:
						if (ProductRef.curPID == PID.OUWATCH) {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                mainViewImg[0].getDrawable().setAlpha(255);
								mainViewImg[0].invalidate();
							} else {
                                mainBarViewImg[0].getDrawable().setAlpha(255);
								mainBarViewImg[0].invalidate();
							}
						} else {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
                                mainViewImg[0].getDrawable().setAlpha(100);
								mainViewImg[0].invalidate();
							} else {
                                mainBarViewImg[0].getDrawable().setAlpha(100);
								mainBarViewImg[0].invalidate();
							}
						}

						break;
					default:
						break;
				}
				// Reached only when the icon step did not throw, so prePID follows the last PID
				// whose icons were drawn.
				ProductRef.prePID = ProductRef.curPID ;
			} catch(Exception e) {
			}


			try{
				// The hospital label shows the name and ID only for IDs longer than six
				// characters. On HISTORY_TO_RESULT the data's own version counts, elsewhere the
				// current one. Version 1, or version 3 with card type 1, shows both masked;
				// version 2, or 3 with card type 2, shows them in full; any other version leaves
				// the text unchanged.
				if (ProductRef.select_type == PID.HOSPITAL.ordinal()){
					if(ProductRef.userIdstr.length() > 6){
						int version = 0;
						if (SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() == ProductRef.screen_type)
							version = HospitalRef.getDataVersion();
						else
							version = HospitalRef.getVersion();
						if(version == 1 || (HospitalRef.getVersion() ==3 && HospitalRef.getCardType() == 1)){
							userNameTextview.setText(new NameMask(ProductRef.userName).toString() +  "\n" + new RocID(ProductRef.userIdstr).MaskString());
						}
						else if (version == 2 || (HospitalRef.getVersion() ==3 && HospitalRef.getCardType() == 2)){
							userNameTextview.setText(ProductRef.userName + "\n" + ProductRef.userIdstr);
						}
						userNameTextview.invalidate();
					}
				}else if(userNameTextview != null) {
					// For other products the label reads "(n) name" with n = userId + 1, so userId
					// 0 shows "(1) " followed by the name. The layout and language are reloaded
					// only when this text differs from the one already shown.
					String theStr1 = "(" + (ProductRef.userId+1) + ") " + ProductRef.userName;
					if(!userNameTextview.getText().equals(theStr1)){
						changContext(ProductRef.screen_type);
						chickLang();
						userNameTextview.setText(theStr1);
						userNameTextview.invalidate();
					}
				}
			}catch(Exception e){}

			Date myDate = new Date();

			// The time and date texts are written only when their formatted value differs, so the
			// views are redrawn only when the shown text changes.
			if (timeTextview != null && !timeTextview.getText().equals(ProductRef.myFmtTime.format(myDate))) {
				timeTextview.setText(ProductRef.myFmtTime.format(myDate));
				timeTextview.invalidate();
			}
			if (dateTextview != null && !dateTextview.getText().equals(ProductRef.myFmtDate.format(myDate))) {
				dateTextview.setText(ProductRef.myFmtDate.format(myDate));
				dateTextview.invalidate();
			}

			//Register page verify
			if(ProductRef.screen_type==SCREEN_TYPE.REG_PAGE.ordinal()){
				if(ProductRef.getRegAcount){
					boolean verify=SharedPrefsUtil.getValue(
							getApplicationContext(), SharedPrefsUtil.REG_FIRST_NAME, null)!=null&
							SharedPrefsUtil.getValue(
									getApplicationContext(), SharedPrefsUtil.REG_LAST_NAME, null)!=null&
							SharedPrefsUtil.getValue(
									getApplicationContext(), SharedPrefsUtil.REG_COUNTRY, null)!=null&
							SharedPrefsUtil.getValue(
									getApplicationContext(), SharedPrefsUtil.REG_PRODUCT_MODEL, null)!=null&
							SharedPrefsUtil.getValue(
									getApplicationContext(), SharedPrefsUtil.REG_PURCHASE, null)!=null;
					if(verify){
                        mainImgButton.getDrawable().setAlpha(255);
						mainImgButton.setClickable(true);
					}else{
                        mainImgButton.getDrawable().setAlpha(100);
						mainImgButton.setClickable(false);
					}
				}else{
                    mainImgButton.getDrawable().setAlpha(100);
					mainImgButton.setClickable(false);
				}
                mainImgButton.invalidate();
			}else if(ProductRef.screen_type==SCREEN_TYPE.PRIVACY_PAGE.ordinal()){
				if(ProductRef.RegAgree){
                    mainImgButton.getDrawable().setAlpha(255);
					mainImgButton.setClickable(true);
				}else{
                    mainImgButton.getDrawable().setAlpha(100);
					mainImgButton.setClickable(false);
				}
                mainImgButton.invalidate();
			}

			// Consumes the refresh request. The early returns above skip this line, so a failed
			// rebuild leaves the request standing for the next message.
			ProductRef.refashScreen=false;
		}
	};

	private DeletePage deletePage=null;
	/**
	 * The page tables are indexed by ProductRef.select_type, the PID ordinal. A null slot means
	 * that product has no such page, and an index at or past a table's length throws. Each page
	 * here is built once with the activity and reused on every visit, while changContext builds
	 * some variants anew each time.
	 */
	private final DeletePage[] Page_delete = {
			new KpDelete(this),	new KdDelete(this),new KgDelete(this),null,
			new KiDelete(this),new KeDelete(this),null,new KbDelete(this),	new KwDelete(this)};

	private SavePage savePage=null;
	private final SavePage[] Page_save = {
			new KpSave(this),
			new KdSave(this),
			new KgSave(this),
			null,
			new KiSave(this),
			new KeSave(this),
			null,
			new KsSave(this),
			null,
			new hospitalSave(this)
	};
	private TrendPage trendPage=null;
	/**
	 * Trend pages get no activity at construction. changContext gives them their positions and
	 * paint, and initData passes this activity to their initData.
	 */
	private final TrendPage[] Page_trend = {
			new KpTrendWithMpa(),
			new KdTrend(),
			new KgTrendWithMpa(),
			null,
			new KiTrendWithMpa(),
			new KeTrend(),
			null,
			new KbTrendWithMpa(),
			new KwTrend()
	};

	private RegisterPage registerPage=null;

	private TransferPage transferPage=null;
	private final TransferPage[] Page_transfer = {
			new KpTransfer(),
			new KdTransfer(),
			new KgTransfer(),
			null,
			new KiTransfer(),
			new KeTransfer(),
			null,
			new KbTransfer(),
			new AllTransfer(),
			new CardMakerTransfer()
	};

	private final TransferPage[] KD_Page_transfer = {
			new KdTransfer(),
			new KdTransfer(),
			new KdCbtTransfer(),
			new KdTransfer(),
			new KdTransfer(),
			new KdTransfer(),
			new KdTransfer(),
			new KdTransfer(),
			new KdTransfer(),
			new KdBbtTransfer()
	};

    private MeasurePage measurePage = null;		// measure page
	/**
	 * Eight slots, fewer than the other tables. btConnectSuccess compares select_type with this
	 * length before moving to MEASURE, and changContext replaces the KD slot with a new page on
	 * every visit.
	 */
	private final MeasurePage[] Page_measure = {
			new KpMeasure(this),
			new KdMeasure(this),
			new KgMeasure(this),
			null,
			new KiMeasure(this),
			new KeMeasure(this),
			null,
			new KbMeasure(this)
	};

	private ResultPage resultPage=null;
	/**
	 * Slot 6 reuses a KP result page and slot 8 a KD one, so those products show their results
	 * through those layouts.
	 */
	private final ResultPage[] Page_result = {
			new KpResult(this),
			new KdResult(this),
			new KgResult(this),
			null,
			new KiResult(this),
			new KeResult(this),
			new KpResult(this),
			new KsResult(this),
			new KdResult(this),
			new HospitalResult(this)
	};

	private HistoryPage historyPage=null;
	/**
	 * Slot 9 is the DDC history. FILTER_HISTORY uses Page_Filter_history instead, and a KD in
	 * AMBIENT mode, or with a BBT, bath NFC or bath CBT product, gets a newly built page in
	 * changContext.
	 */
	private final HistoryPage[] Page_history = {
			new KpHistory(this),
			new KdHistory(this),
			new KgHistory(this),
			null,
			new KiHistory(this),
			new KeHistory(this),
			new KlHistory(this),
			new KbHistory(this),
			new KwHistory(this),
			new DdcHistory(this)
	};
    private final HistoryPage[] Page_Filter_history = {
            new KpFilterHistory(this),
            new KdFilterHistory(this),
            new KgFilterHistory(this),
            null,
            new KiFiltetHistory(this),
            new KeFilterHistory(this),
            new KlHistory(this),
            new KbFilterHistory(this),
            new KwFilterHistory(this)
    };
	/**
	 * Pairs of column icons for the KB history title. bmi_history_switch k shows entries 2k and
	 * 2k+1; for example k = 1 gives view_fat and view_visfat, so k runs from 0 to 3.
	 */
	private final int[] bmi_history_icon =
	{
			R.drawable.view_weight,	R.drawable.view_bmi,
			R.drawable.view_fat,    R.drawable.view_visfat,
			R.drawable.view_bone,   R.drawable.view_water,
			R.drawable.view_muscle, R.drawable.view_bmr
	};
    Boolean readMemStatus = false;
    /**
     * Language to download, filled from the LANGUAGE_SET list or by getSDPath just before the
     * download dialog opens; the dialog reads it from here.
     */
    public OtherLangItem itemLanguage = new OtherLangItem();
    /**
     * Runs on the main thread after waitRecord hears OK. It stores the pairing's ID, secret and
     * source name under keys ending in pos and userId (pos 2 and user 0 give "NOTIFI_ID20"),
     * clears the pending ID, and asks for a screen refresh so the new pairing shows.
     */
    private Runnable success = new Runnable() {
        @Override
        public void run() {
            sharedPreferences.edit().putString("NOTIFI_ID" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.ID).putString("NOTIFI_SECRET" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.secret).putString("NOTIFI_NAME" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.sourceName).apply();
            SharedPrefsUtil.ID = "";
            ProductRef.refashScreen = true;
            MyDialog.getResultSuccessfully("Pairing\nSuccessful!");
        }
    };
    private Runnable failure = new Runnable() {
        @Override
        public void run() {
            MyDialog.getResultSuccessfully("Pairing\nFailed!");
        }
    };
    /**
     * Posted by doDraw 100 ms after a pairing check starts. It opens the progress dialog and
     * starts failNumber's one-second polling.
     */
    private Runnable waitReaback = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.PROGRESS_BAR2.ordinal());
            handler2.removeCallbacks(waitReaback);
            handler2.postDelayed(failNumber, 1000);
        }
    };
    /** Gives the jack setting up when its dialog had no reply in time; only the last dialog's is pending. */
    private Runnable giveUpSetting = new Runnable() {
        @Override
        public void run() {
            if (SharedPrefsUtil.CF == 1) {
                SharedPrefsUtil.CF = 0;
                MyDialog.cancel();
            }
        }
    };
    /**
     * Polls once a second until SharedPrefsUtil.status404 is set, then clears the flag and shows
     * "fail number!" in the progress dialog. While the flag stays off it keeps reposting itself.
     */
    private Runnable failNumber = new Runnable() {
        @Override
        public void run() {

            if (SharedPrefsUtil.status404) {
                SharedPrefsUtil.status404 = false;
                MyDialog.setProgressPercent("fail number!");
            } else {
                handler2.removeCallbacks(failNumber);
                handler2.postDelayed(failNumber, 1000);
            }
        }
    };

    private Runnable update = new Runnable() {
        @Override
        public void run() {
            // Runs every 100 ms while READDTT has not passed ALLMEMORY and close is 0, showing
            // progress such as "Read...7/10". The repost is queued before the slower re-reads
            // below.
            if (SharedPrefsUtil.READDTT <= SharedPrefsUtil.ALLMEMORY && close == 0) {
                MyDialog.setProgressPercent("Read..." + SharedPrefsUtil.READDTT + "/" + SharedPrefsUtil.ALLMEMORY);
                handler2.postDelayed(this, 100);
                // LOSTMEMORY[0..8] hold memory slots that went missing. Each nonzero slot is
                // copied into LOSTMEMORY[9] before a ReadspecificMemory command, is asked for
                // twice, and is then cleared.
                for (int j = 0; j < 9; j++) {
                    if (SharedPrefsUtil.LOSTMEMORY[j] != 0) {
                        SharedPrefsUtil.READBACKLOST = 1;
                        for (int k = 0; k < 2; k++) {
                            SharedPrefsUtil.WAIT50 = 1;
                            // This wait spins on the handler's thread for up to 2 s per command
                            // until FIRST50 is set, so one lost slot can hold that thread for
                            // about 4 s.
                            long t = System.currentTimeMillis();
                            long end = t + 2000;
                            while (SharedPrefsUtil.FIRST50 == 0) {
                                t = System.currentTimeMillis();
                                if (t > end) {
                                    break;
                                }
                            }
                            SharedPrefsUtil.FIRST50 = 0;
                            SharedPrefsUtil.LOSTMEMORY[9] = SharedPrefsUtil.LOSTMEMORY[j];
                            mAudioCmdTaskGrad = new AudioCmdTaskGrad(context, getResources(), (AudioManager) getSystemService(Context.AUDIO_SERVICE), COMMAND.ReadspecificMemory);
                            mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR);
                            memorycount++;
                        }
                        SharedPrefsUtil.LOSTMEMORY[j] = 0;
                        // Example: ALLMEMORY 10, READDTT 9 and one lost slot asked for twice
                        // (memorycount 2) give 9 + 1 >= 10. RESAVE is set, the error toast shows
                        // because 9 differs from 10, and close 1 ends the reading branch on the
                        // next run.
                        if (SharedPrefsUtil.ALLMEMORY <= SharedPrefsUtil.READDTT + (memorycount / 2)) {
                            SharedPrefsUtil.RESAVE = 1;
                            if (SharedPrefsUtil.READDTT != SharedPrefsUtil.ALLMEMORY) {
                                makeTextAndShow(EvvaVikActivity.this, "Read-Memory Error occurred!!", 2000);
                            }
                            close = 1;
                        }
                    }
                }
            }
            // This check is made on every run, including the one where the loop stopped. With the
            // numbers above, 9 + 2/2 >= 10 schedules the move to HISTORY3 2 s later, which resets
            // READDTT and memorycount. close 2 schedules it once and stops the reposting, also when
            // no slot was lost.
            if (close != 2 && SharedPrefsUtil.ALLMEMORY <= SharedPrefsUtil.READDTT + memorycount / 2) {
                close = 2;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProductRef.isTransfer = false;
                        ProductRef.screen_type = SCREEN_TYPE.HISTORY3.ordinal();
                        MyDialog.cancel();
                        SharedPrefsUtil.READDTT = 0;
                        memorycount = 0;
                    }
                }, 2000);
            }
        }
    };
    /**
     * Each run raises AFT_TIME by one until it reaches 22, where it stays.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            if (SharedPrefsUtil.AFT_TIME <= 21) {
                SharedPrefsUtil.AFT_TIME++;
            }
        }
    };

    /**
     * These tasks only raise flags for other code to read. threeSec raises its flag only while
     * movement is marked abnormal.
     */
    private TimerTask fiveMin = new TimerTask() {
        public void run() {
            SharedPrefsUtil.FIVEMIN = true;
        }
    };

    private TimerTask fivtySec = new TimerTask() {
        public void run() {
            SharedPrefsUtil.FIVTYSEC = true;
        }
    };

    private TimerTask threeSec = new TimerTask() {
        public void run() {
            if (SharedPrefsUtil.isMoveAbnormal) {
                SharedPrefsUtil.THREESEC = true;
            }
        }
    };
    /**
     * Shows the MAT error dialog. Notify posts it through handler_matd and first removes any copy
     * still queued, so only one is pending.
     */
    private Runnable matDialog = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.MAT_ERR.ordinal());
        }
    };

    /**
     * Shows the battery error dialog for the MAT device.
     */
    private Runnable matDialogLowbat = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.BAT_ERR.ordinal());
        }
    };
    /**
     * Serves the select-all boxes built on the history, delete and data-to-server screens; it
     * reacts only to the checkBoxAll id.
     */
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new
            CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (buttonView.getId() == R.id.checkBoxAll) {
                        // Skipping an unchanged value stops the echo from checkSelectAll, which
                        // updates selectAllValue before calling setChecked. A real change marks
                        // every row of the current adapter with the new value.
                        if (isChecked != selectAllValue) {
                            selectAllValue = isChecked;
                            for (int i = 0; i < ProductRef.resultDataAdpter.getCount(); i++) {
                                ProductRef.isSelected.put(i, selectAllValue);
                            }
                            // Setting the adapter again makes the list redraw its rows with the
                            // new marks.
                            setListAdapter(ProductRef.resultDataAdpter);
                        }
                    }
                }
            };


    /**
     * Tap handler for the KD bath type icon on the history or delete title. The icon is set to the
     * next type's drawable, the list data is reloaded, and the column titles are rewritten for the
     * new type.
     */
    public View.OnClickListener KdRfcHistoryListener = new View.OnClickListener() {
        public void onClick(View v) {
            ((ImageView) v).setImageResource(KdRef.getKdRfcTypeDrawableRes(true));
            // DELETE only reloads its data. Other screens rebuild the layout first, which builds a
            // new history page, and then load it.
            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case DELETE:
                    deletePage.initData();
                    break;
                default:
                    changContext(ProductRef.screen_type);
                    historyPage.initData();
                    break;
            }
            // The ANIMMAL type shows Moisture and Level; a non-bath type shows Record and the
            // unit, ℃ when ProductRef.Scale is true and ℉ otherwise; a bath type keeps the titles
            // changContext gave it.
            if (ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText("Moisture");
                ((TextView) listTitleView.findViewById(R.id.textViewUnit)).setText("Level");
            } else if (KdRef.TYPE.BATH != KdRef.getType()) {
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText("Record");
                ((TextView) listTitleView.findViewById(R.id.textViewUnit)).setText(String.format("( %s )", ProductRef.Scale ? "\u2103" : "\u2109"));
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else, so the static runnables and helpers can reach this instance.
        activity = this;
        Notification.update(this);
        // The one-second MAT tick starts here, before the layout exists. Its messages reach
        // matSendTimeHandler on the main thread.
        matTimer = new Timer();
        setTimerTask();
        String permission[] = {
                Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.NFC,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.VIBRATE,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
        };
        // Collects each permission still missing; when none is missing, no request is made. The
        // answer comes later, so onCreate goes on while the user decides.
        ArrayList<String> listPermissionsNeeded = new ArrayList<>();
        for (int i = 0; i < permission.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission[i]);
            }
        }
        if (listPermissionsNeeded.size() != 0) {
            String[] newpermission = new String[listPermissionsNeeded.size()];
            for (int i = 0; i < listPermissionsNeeded.size(); i++) {
                newpermission[i] = listPermissionsNeeded.get(i);
            }
            // Requests only the permissions not yet granted, under REQUEST_CODE_PERMISSION.
            ActivityCompat.requestPermissions(this, newpermission, REQUEST_CODE_PERMISSION);
        }
        UsbRef.initial(this);
        SharedPrefsUtil.device = Build.DEVICE;
        SharedPrefsUtil.model = Build.MODEL;
        // The network watcher and the device service both run as services. From Android P they are
        // started as foreground services, and as plain services on earlier versions.
        networkConnectChangedIntent = new Intent(context, NetworkConnectChangedReceiver.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            startForegroundService(networkConnectChangedIntent);
        } else {
            startService(networkConnectChangedIntent);
        }
        // Keeps the screen on while this window shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        sharedPreferences.getInt("display", 0);
        // Tracking id for Google Analytics, read by the application's tracker.
        DataDevice.PROPERTY_ID = getString(R.string.ga_trackingId);
        // Model names are matched by single characters. 'S','M' at 0–1 with 'G' at 3 sets
        // PHONENAME "SMG", plus SMN 1 when positions 4–5 are '9','5'. 'N','9','0' at 3–5 sets SMN
        // 1 and Threshold 600, as does 'G','T' with 'I' at 3; those two leave PHONENAME as it was.
        // Any other model becomes PHONENAME as it stands.
        if (Build.MODEL.charAt(0) == 'S' && Build.MODEL.charAt(1) == 'M' && Build.MODEL.charAt(3) == 'G') {
            if (Build.MODEL.charAt(4) == '9' && Build.MODEL.charAt(5) == '5') {
                SharedPrefsUtil.SMN = 1;
            }
            SharedPrefsUtil.PHONENAME = "SMG";
        } else {
            if (Build.MODEL.charAt(0) == 'S' && Build.MODEL.charAt(1) == 'M' && Build.MODEL.charAt(3) == 'N' && Build.MODEL.charAt(4) == '9' && Build.MODEL.charAt(5) == '0') {
                SharedPrefsUtil.SMN = 1;
                SharedPrefsUtil.Threshold = 600;
            } else if (Build.MODEL.charAt(0) == 'G' && Build.MODEL.charAt(1) == 'T' && Build.MODEL.charAt(3) == 'I') {
                SharedPrefsUtil.Threshold = 600;
            } else {
                SharedPrefsUtil.PHONENAME = Build.MODEL;
            }
        }
        // Matches only when PHONENAME took the full model above. Example: "SM-N9208" has '2' at
        // position 5, so it falls through to PHONENAME and gets MEMORYRANGE3 3; "SM-N910U" has '1'
        // there and gets SMN 1 and Threshold 600.
        switch (SharedPrefsUtil.PHONENAME) {
            case "SM-N9208":
                SharedPrefsUtil.MEMORYRANGE3 = 3;
                break;
            case "SM-N5100":
            case "SM-N910U":
            case "SM-N930FD":
            case "SM-N930F":
                SharedPrefsUtil.SMN = 1;
                SharedPrefsUtil.Threshold = 600;
                break;
        }
        WaveMoveTask.waveLoop = false;
        // Lite mode and the glucose unit default to true when nothing is stored. KGUNIT true shows
        // mg/dL in the titles, and false shows mmol/L.
        ProductRef.isLiteVersion = SharedPrefsUtil.getValue(this, "Basic", true);
        ProductRef.KGUNIT = SharedPrefsUtil.getValue(getApplicationContext(), "kgunit", true);
        Evvavik.InitScreenIcon(this);
        // Phones with BLE support run MyServiceWithBle and others MyService. onDestroy and
        // busIdelFunction make the same choice when they stop it.
        if (ProductRef.BLEsupport) {
            bleServiceIntent = new Intent(this, MyServiceWithBle.class);
        } else {
            bleServiceIntent = new Intent(this, MyService.class);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            startForegroundService(bleServiceIntent);
        } else {
            startService(bleServiceIntent);
        }

        // Raw files are stored through SaveFile, and their folder is kept for the rest of the app.
        SaveFile saveFile = new SaveFile(this);
        ProductRef.rawFileDir = saveFile.toRaw();
        // The voice prompt switch is stored per user and is on by default.
        ProductRef.voiceStatus = SharedPrefsUtil.getValue(getApplicationContext(), "voice_status" + ProductRef.userId, true);

        ProductRef.cur_activity = this;

        ConnectServer.init(this.getBaseContext());
        KwRef.init(getApplicationContext());
        KdRef.init(getApplicationContext());
        KbRef.init(getApplicationContext());
        HospitalRef.init();
        // Each launch starts KD as BBT; bleConnectRotate switches it to match a linked device.
        KdRef.setProduct(KdRef.PRODUCT.BBT);

        // Advanced mode is on by default. With it off, an NFC-V tap on INIT_SETTING writes
        // settings to the tag.
        ProductRef.isAdvanced = SharedPrefsUtil.getValue(activity, "isadvanced_model", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No MAT ticks arrive after this.
        matTimer.cancel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            onDestroyAt = System.currentTimeMillis();
            // From Android O, the process is ended 3 s later unless onStart has run since. The
            // stream volume is restored and both services are stopped before the exit, and both
            // times are cleared whichever way it goes.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (onStartAt - onDestroyAt < 0) {
                        APP.RestoreStreamVolume(activity);
                        if (ProductRef.BLEsupport) {
                            SurfaceDrawActivity.bleServiceIntent = new Intent(activity, MyServiceWithBle.class);
                        } else {
                            SurfaceDrawActivity.bleServiceIntent = new Intent(activity, MyService.class);
                        }
                        stopService(SurfaceDrawActivity.bleServiceIntent);
                        stopService(SurfaceDrawActivity.networkConnectChangedIntent);
                        System.exit(0);
                    }
                    onStartAt = 0;
                    onDestroyAt = 0;
                }
            }, 3000L);
        }
    }

    protected void onResume() {
        super.onResume();
        // Phones without the NFC feature skip all tag handling.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {//支持nfc
            ProductRef.deviceWithNFC = true;
            mAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mAdapter != null && mAdapter.isEnabled()) {
                // From Android S a PendingIntent must state its mutability; FLAG_MUTABLE lets the
                // system add the tag extras to it. SINGLE_TOP sends a tag seen while this activity
                // is on top to onNewIntent instead of starting a new instance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Dispatch happens only on TECH_DISCOVERED, for a tag offering IsoDep or one
                // offering NfcV; each inner array is one alternative.
                mFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
                mTechLists = new String[][]{{IsoDep.class.getName()}, {NfcV.class.getName()}};
                try {
                    // Handles a tag the activity was launched with before dispatch starts. An
                    // intent without a tag can make this throw; the exception is only logged and
                    // resume goes on.
                    resolveIntent(getIntent());
                } catch (Exception e) {
                    Log.d("kavor", "Exception: " + e);
                }
                // Dispatch is enabled last, after the launch tag has been handled.
                mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
            } else {
                System.out.println("Trur on NFC");
                // The turn-on-NFC dialog shows only while check_turn_on_nfc is true, which is
                // cleared here, so it does not come back on every resume.
                if (ProductRef.check_turn_on_nfc) {
                    ProductRef.check_turn_on_nfc = false;
                    errDialog(POP.TURN_ON_NFC.ordinal());
                }
            }
        }
        // The DCC measure mode is on only when the launching action is exactly
        // "com.evvavik.dcc.MEASURE". This mode needs BLE support, and without it the activity
        // finishes.
        HospitalRef.setDccMeasureMode(getIntent() != null && getIntent().getAction() != null
                && getIntent().getAction().equals("com.evvavik.dcc.MEASURE"));
        // DCC mode without BLE support ends the activity. With BLE support, a switched-off adapter
        // triggers the system's enable request (request code 1) and sets bleTEST.
        if (HospitalRef.isDccMeasureMode()) {
            if (!ProductRef.BLEsupport) {
                finish();
                return;
            }
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (!bluetoothManager.getAdapter().isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                ProductRef.bleTEST = true;
            }
            // DCC mode moves to the hospital product's RESULT screen, unless the hospital product
            // is already showing a screen other than PRODUCT.
            if (ProductRef.select_type != PID.HOSPITAL.ordinal() || ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                ProductRef.select_type = PID.HOSPITAL.ordinal();
                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            }
        }
    }

    /**
     * Tags arriving while this activity is on top come here through SINGLE_TOP dispatch; any
     * exception while reading is dropped.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            resolveIntent(intent);
        } catch (Exception e) {
        }

    }

    private void resolveIntent(Intent intent) {
        ProductRef.isLogo = false;
        Log.d("Curry2161", "ProductRef.isLogo:" + ProductRef.isLogo);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = IsoDep.get(tag);
        NfcV nfcV = NfcV.get(tag);
        Ndef ndef = Ndef.get(tag);
        // Resets the protocol id before the new tag is looked at.
        ProductRef.prorcol_id = -1;


        // Tags are ignored while a BLE realtime session runs. An NfcV tag wins over IsoDep when
        // both are offered, and each path is skipped while its own read flag is already set. An
        // Ndef tag is only logged.
        if (!ProductRef.RealtimeTaskRun) {
            if (ndef != null) {
                System.out.println("NDEF3");
            }
            if (nfcV != null && (!ProductRef.isReadNFCV)) {
                System.out.println("NDEF2");
                nfcvIntent(intent);
            } else if (isoDep != null & !ProductRef.isReadISODEP) {
                System.out.println("NDEF1");
                isodepIntent(intent);
            }
        }
    }

    private Handler matSendTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Counts MAT use time once per tick. Both carries are checked in the same tick, so
                // 0:59:59 becomes 1:00:00 in one step.
                ProductRef.matUseTimeSec++;
                if (ProductRef.matUseTimeSec > 59) {
                    ProductRef.matUseTimeSec = 0;
                    ProductRef.matUseTimeMin++;
                }
                if (ProductRef.matUseTimeMin > 59) {
                    ProductRef.matUseTimeMin = 0;
                    ProductRef.matUseTimeHr++;
                }
                // An alarm of the MAT device's state (set by its link) rings and notifies once.
                if (!SharedPrefsUtil.isMATAlarmPlaying && (SharedPrefsUtil.AFT_ON || SharedPrefsUtil.AFM_ON || SharedPrefsUtil.AFH_ON || SharedPrefsUtil.BLE_RECONNECTING_FAILED)) {
                    // The sound follows a fixed priority: a lost link first, then AFT, AFM and
                    // AFH.
                    isPlayMusic(SharedPrefsUtil.BLE_RECONNECTING_FAILED ? "UNPLUG" : SharedPrefsUtil.AFT_ON ? "AFT" : SharedPrefsUtil.AFM_ON ? "AFM" : "AFH");
                    Notify();
                }
            }
        }
    };
    private static final String TAG = "nfcflow";

    /**
     * Starts an NDEF read of the given payload on the shared AsyncTask pool.
     */
    private void ndefIntent(int[] payload){
        Log.i(TAG, "May be Ndef");
        new NDEFReadTask(this, payload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void nfcvIntent(Intent intent){
        Log.i(TAG, "May be NfcV");
        int cnt = 0;

        // The tag is kept in tagFromIntent and on the application's DataDevice, where the read and
        // write tasks and the USB path find it later.
        tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        dataDevice = (DataDevice) getApplication();
        dataDevice.setCurrentTag(tagFromIntent);

        ST.GetSystemInfoAnswer = null;
        // GetSystemInfo is sent up to five times until an answer's first byte is 0. The tag is
        // dropped after five sends, when decoding fails, or when an NFC-V read is already running.
        do {
            ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);
            cnt++;
        } while ((ST.GetSystemInfoAnswer[0] != 0) && (cnt < 5));

        if (!ST.DecodeGetSystemInfoResponse(dataDevice) || cnt >= 5 || ProductRef.isReadNFCV) {
            return;
        }
        try {
            // Voice prompts are stopped before the tag is read; a failed send is ignored.
            mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
            isSpeaking = false;
        } catch (Exception e) {
        }
        Log.i(TAG, "May be NfcV4");
        // On TOP_USERID a tap reads the tag unless a dialog is showing, in which case the UID is
        // written to it. INIT_SETTING writes settings only outside advanced mode. Any other screen
        // closes the dialog and reads.
        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case TOP_USERID:
                if(MyDialog.dialog==null || !MyDialog.dialog.isShowing()) {
                    MyDialog.cancel();
                    new NFCVReadTask(this, mServiceMessenger, dataDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    new NFCWriteUid(this, dataDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case INIT_SETTING:
                if(!ProductRef.isAdvanced) {
                    new NFCVWriteTask(this, dataDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            default:
                MyDialog.cancel();
                new NFCVReadTask(this, mServiceMessenger, dataDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }
    public void nfcvIntent(byte[] b){
        Log.i(TAG, "May be NfcV");
        MyDialog.cancel();
        // Only an answer whose first byte is 0 is handled. isUsbReadMode is set for the read and
        // cleared again if decoding fails.
        if(b[0]!=0)
            return;
        else
            ProductRef.isUsbReadMode = true;

        dataDevice = (DataDevice) getApplication();

        // GetSystemInfo is sent once, with no retries, through the tag stored by the last NFC-V
        // tap, and the read task gets the USB reader as its source.
        ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);

        if (!ST.DecodeGetSystemInfoResponse(dataDevice) || ProductRef.isReadNFCV) {
            ProductRef.isUsbReadMode = false;
            return;
        }
        try {
            mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
            isSpeaking = false;
        } catch (Exception e) {
        }
        Log.i(TAG, "May be NfcV4");
        new NFCVReadTask(this, mServiceMessenger, dataDevice, UsbReader.getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void productSwitch(PID pid, boolean autoSwitchScreen)
    {
        // Moves to the PRODUCT screen and makes the new product both the selected type and the
        // current PID; the next frame rebuilds the layout for it.
        ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();
        ProductRef.select_type = pid.ordinal();
        ProductRef.curPID = pid;
        // Sleeps 500 ms on the calling thread before the NFC product setup and rotation.
        SystemClock.sleep(500);

        ProductRef.isNFC = true;
        Evvavik.isNFC_Product(this, pid);
        Evvavik.setRotate(this);
        ProductRef.autoSwitchScreen = autoSwitchScreen;
    }

    @Override protected void onPause() {
        super.onPause();
        // Foreground dispatch is allowed only while the activity is resumed, so it is turned off
        // here and on again in onResume. The adapter is fetched here if onResume never got it.
        if (ProductRef.deviceWithNFC) {
            if (mAdapter == null)
                mAdapter = NfcAdapter.getDefaultAdapter(this);

            if (mAdapter != null) {
                if (mAdapter.isEnabled())
                    mAdapter.disableForegroundDispatch(this);
            }
        } else
            System.out.println("Phone without NFC");
    }

    /**
     * On the KW trend screen the back key first restores a multi-trend view; only when
     * restoreMutiTrend returns false does the parent's back handling run.
     */
    public void backFunction() {
    	switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
	        case TREND_LINE:
	        	if (trendPage instanceof KwTrend && ((KwTrend)trendPage).restoreMutiTrend())
	        		return;
	            break;
	    }
    	super.backFunction();
    }

    private void isodepIntent(Intent intent) {
        Log.i(TAG, "May be NfcA");    final Bundle extras = intent.getExtras();
            NfcATagFn fn = new NfcATagFn(this);
            // Opens the tag into ProductRef.mTag, reads its chip id, and picks a task by the id's
            // first byte.
            ProductRef.mTag = fn.OpenTag(intent);
        try {
            final byte[] tmp;
            Tag tag = extras.getParcelable(NfcAdapter.EXTRA_TAG);
            tmp = fn.ChipID(tag);


            // & 0xff turns the signed byte into 0..255, so byte -32 becomes 224 and can match the
            // hex cases.
            int id = tmp[0] & 0x000ff;
            switch (id) {
                case 0x6a:
                // Chip ids 0x6a and 0x64 go by screen: TOP_USERID reads, or writes the UID while a
                // dialog is showing; INIT_SETTING writes settings; other screens read with the
                // intent. Any other id is read without the intent, and any exception drops the tag
                // silently.
                case 0x64: {
                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                        case TOP_USERID:
                            if(MyDialog.dialog==null || !MyDialog.dialog.isShowing())
                                new NFCAReadTask(this, mServiceMessenger, tag, intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                new NFCWriteUid(this, tag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case INIT_SETTING:
                            new Kd216xWriteTask(this,mServiceMessenger,tag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        default:
                            new NFCAReadTask(this, mServiceMessenger, tag, intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                    }
                }
                break;
                default: {
                    new NFCAReadTask(this, mServiceMessenger, tag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tells the service to set the voice language. arg1 is playLanguage and arg2 the stored extra
     * language: the shared "hospital_language" for the hospital product, or "other_language" plus
     * userId for the others, with -1 when none is stored.
     */
    public void languageSpeaker(int playLanguage) throws RemoteException {
        switch (PID.values()[ProductRef.select_type]) {
            case HOSPITAL:
                mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_LANG_SET.ordinal(), playLanguage, SharedPrefsUtil.getValue(this, "hospital_language", -1)));
                break;
            default:
                mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_LANG_SET.ordinal(), playLanguage, SharedPrefsUtil.getValue(this, "other_language" + ProductRef.userId, -1)));
                break;
        }
    }




    @Override
    public synchronized void doDraw(Canvas g) {
        // Runs on the draw thread. synchronized plus doDrawing keep frames from overlapping, and
        // nothing is drawn while the activity is not running.
        if (ProductRef.isActRunning && !doDrawing) {
            super.doDraw(g);
            doDrawing = true;
            // Each frame asks backGroundHandler, on the main thread, to check the layout and
            // refresh the icons and clock, passing the screen type in arg1. It also sets the frame
            // delay for that screen.
            Message msg = backGroundHandler.obtainMessage();
            msg.arg1 = ProductRef.screen_type;
            drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
            backGroundHandler.sendMessage(msg);

            // draw only when the previous screen type matches the current one
            if (ProductRef.pre_screen_type == ProductRef.screen_type) {
            	switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                    case PRODUCT:
                        // The product screen runs with a delay of 5, shorter than most screens.
                        drawThread.setProcessTime(5);
                        if (g != null) {
                        	Evvavik.doDraw(this, g, isPortrait);
                            InductTitle.doDraw(this, g);
                        }
                        break;
                    default:
                        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                            case TREND_WHO:
                                KP_Who.doDraw(this, g);
                                break;
                            case BLE_SETTING:
                                BLE_SET.doDraw(this, g);
                                break;
                            case MEASURE:
                                measurePage.doDraw(this, g);
                                break;
                            case RESULT:
                                // The KB result screen is drawn by its measure page, which
                                // changContext sets up for RESULT.
                                if (ProductRef.select_type == PID.KB.ordinal())
                                    measurePage.doDraw(this, g);
                                else
                                    resultPage.doDraw(g, isPortrait);
                                break;
                            case HISTORY_TO_RESULT:
                            case RESULT_AVG:
                                resultPage.doDraw(g, isPortrait);
                                break;
                            case NOTIFICATION:
                                // On NOTIFICATION a pending pairing check (WATEREBACK) starts a
                                // server query once and arms waitReaback 100 ms later; clearing
                                // the flag keeps later frames from repeating it.
                                if(SharedPrefsUtil.WATEREBACK){
                                    new waitRecord().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    SharedPrefsUtil.WATEREBACK=false;
                                    handler2.removeCallbacks(waitReaback);
                                    handler2.postDelayed(waitReaback, 100);
                                }
                                break;
                        }
                        break;
                }
            }

            doDrawing = false;
        }
    }




    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("ph","surfaceChanged");
        super.surfaceChanged(holder, format, width, height);
        Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        layoutFrame = (AbsoluteLayout) findViewById(R.id.frameLayout);
        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case PRODUCT:
                // The product screen has its own background; other screens take the portrait or
                // landscape one.
                layoutFrame.setBackgroundResource(R.drawable.main_bg);
                break;
            default:
                layoutFrame.setBackgroundResource(isPortrait ? R.drawable.port_bg : R.drawable.land_bg);
                break;
        }
        // The five main and function slot positions are scaled from APP's table for this
        // orientation. For example 100 with scaleX 1.5 gives 150, and fractions are cut off.
        for (int i = 0; i < 5; i++) {
            mainPos[i][0] = (int)(APP.mainPos[orientation][i][0] * scaleX);
            mainPos[i][1] = (int)(APP.mainPos[orientation][i][1] * scaleY);
            functionPos[i][0] = (int)(APP.functionPos[orientation][i][0] * scaleX);
            functionPos[i][1] = (int)(APP.functionPos[orientation][i][1] * scaleY);
        }
        Log.d("changContext","974");
        // The layout is rebuilt for the new size before drawing resumes.
        changContext(ProductRef.screen_type);
        // A new draw thread is made for this surface holder, with the delay of the current screen.
        drawThread = new SurfaceDrawThread(this, holder);
        drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
        if (!drawThread.isAlive())
            drawThread.start();
    }

    /** OK on DELETE removes the checked records, on SAVE stores the reading for the checked user. */
    @Override
    protected int okFunction() {
        if (ProductRef.screen_type == SCREEN_TYPE.DELETE.ordinal() && deletePage != null)
            deletePage.deleteSelected();
        if (ProductRef.screen_type == SCREEN_TYPE.SAVE.ordinal() && savePage != null)
            savePage.save();
        // Sends the checked records as the current user's, whose profile gives the card id and
        // birthday; the list stays until the task has cleared the marks.
        if (ProductRef.screen_type == SCREEN_TYPE.DATA_TO_SERVER.ordinal()) {
            // The current user comes from "userid", default 0. CARDID is replaced only when that
            // user has a uid; BIRTHDAY is always replaced.
            User user = User.load(this, SharedPrefsUtil.getValue(this, "userid", 0));
            if (user.getUid() != null)
                SharedPrefsUtil.CARDID = user.getUid();
            SharedPrefsUtil.BIRTHDAY = user.getBirthday();
            new DDCToCloudTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Returns -1 without calling the parent, whereas DELETE and SAVE go on to it after
            // their own step.
            return -1;
        }
        return super.okFunction();
    }

    /**
     * True only when every row of the current adapter is marked, and true for an empty list.
     * Example: marks true, false, true stop at row 1 with false. Rows with no entry count as
     * false.
     */
    public void checkSelectAll(){
        selectAllValue = true;
        for(int i = 0; i < ProductRef.resultDataAdpter.getCount(); i++){
            selectAllValue = selectAllValue && ProductRef.isSelected.get(i);
            if(!selectAllValue)
                break;
        }
        // selectAllValue already holds the new value, so the check listener sees no change and
        // leaves the marks alone.
        selectAll.setChecked(selectAllValue);
    }
    @Override
    protected void onStart() {
        super.onStart();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Start time for onDestroy's 3 s check, recorded only from Android O, where that check
            // runs.
            onStartAt = System.currentTimeMillis();
        }
        // Reports the start to Google Analytics only while a screen change is pending.
        if (ProductRef.pre_screen_type != ProductRef.screen_type)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.reportActivityStart(this);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Reports the stop unless pre_screen_type is -1.
        if (ProductRef.pre_screen_type != -1)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.reportActivityStop(this);
        }
    }

	/**
	 * Rebuilds the layout for screen "type" and the selected product: background, function bar,
	 * main view, bar, title bar, then the page and its title row, and last initData through
	 * DataBaseInit. Returns false, with a refresh requested, when a layout table has no entry for
	 * this product and screen.
	 */
	public boolean changContext(int type) {
		unlockScreenOrientation(activity);
		Log.d("changContext", "changContext: type = "+type);
		// After 30, the stored brightness is read and applied again, and the count starts over.
		if(sleepCount == 30){
			//set screen brightness
			bright.getScreenBrightness();
			bright.setBrightness(this, Brightness.brightness);
			sleepCount = 0;
		}
		ProductRef.autoSwitchScreen = false;
		// The configuration orientation is 1 for portrait and 2 for landscape, so this gives index
		// 0 or 1 into the APP position tables.
		orientation = getResources().getConfiguration().orientation-1;
		// A new screen starts the bath result's paging and button from the beginning.
		if(ProductRef.pre_screen_type!=ProductRef.screen_type) {
			KdNfcBathResult.resetPage();
			KdNfcBathResult.resetBtnIndex();
		}

		// Sends a Google Analytics screen view named product_screen, such as "KD_HISTORY".
		initTracker(this,PID.values()[ProductRef.select_type].toString(),SCREEN_TYPE.values()[ProductRef.screen_type].toString());

		// The temperature unit is loaded per product, ℃ (true) by default; KD also takes its mode
		// from APP.
		switch(PID.values()[ProductRef.select_type]){
			case KI:
				ProductRef.Scale = SharedPrefsUtil.getValue(this, "ki_unit", true);
				break;
			case KD:
				KdRef.SelectMode= APP.selsectModeForKD;
				ProductRef.Scale = SharedPrefsUtil.getValue(this, "kdunit", true);
				break;
			case KE:
				ProductRef.Scale = SharedPrefsUtil.getValue(this, "keunit", true);
				break;
			default:break;
		}

		// Screens other than the result screens clear the logo, while result screens keep the one
		// set before.
		if(ProductRef.screen_type != SCREEN_TYPE.RESULT.ordinal() && ProductRef.screen_type !=SCREEN_TYPE.HISTORY_TO_RESULT.ordinal()){
			LogoSource = R.drawable.button_empty;
			setLogo(LogoSource);
		}else{
			setLogo(LogoSource);
		}

		//set background first
		switch(SCREEN_TYPE.values()[type]){
			case MAIN:
				AutoTestMsg.paintInit(lcdFont);
			default:
				AsyncBitmapLoader.clearBuffer();
				switch(SCREEN_TYPE.values()[ProductRef.screen_type]){
					case RESULT:
					case HISTORY_TO_RESULT:
						if(LogoSource != R.drawable.button_empty)
							background_id = isPortrait?R.drawable.port_bg2:R.drawable.land_bg2;
						else
							background_id = isPortrait?R.drawable.port_bg:R.drawable.land_bg;
						break;
					case PHOTO_LIST:
					case CAMERA_RESULT:
						background_id = R.drawable.pic_bg_port;
						break;
					default:
						background_id = isPortrait?R.drawable.port_bg:R.drawable.land_bg;
				}
				layoutFrame.setBackgroundResource(background_id);
				layoutFrame.invalidate();
				break;
			case PRODUCT:
				// The product screen stores hospital false, leaves hospital mode, clears the
				// current PID and forgets the previous DDC device, so connectAvaiableDevice
				// accepts any listed device again.
				SharedPrefsUtil.putValue(this, "hospital", false);
				ProductRef.hospitalMode = false;
				InductTitle.POSInit(orientation,scaleX, scaleY);
				InductTitle.paintInit(lcdFont);
				Evvavik.POSInit(orientation,scaleX, scaleY, listLength);
				Evvavik.paintInit(lcdFont, scaleX);
				Evvavik.initbuttomRccts();
				background_id = R.drawable.main_bg;
				layoutFrame.setBackgroundResource(R.drawable.main_bg);
				layoutFrame.invalidate();
				ProductRef.hospitalMode = false;
				ProductRef.stillReading = false;
				ProductRef.curPID = PID.NULL;
				mPreviousDdcDeviceAddress = null;
				Evvavik.setRotate(this);
				break;
		}

		//remove all view
		layoutFrame.removeViews(0, viewIndex);
		viewIndex = 0;

		FuncBtnHandler.init(myOnClickListener, myOnTouchListener);

		// funcBarGroup is indexed by product, screen and slot 0..4. A missing entry throws, and
		// the rebuild is abandoned with a refresh requested so the next backGroundHandler message
		// retries.
		try {
			//set funtion btn
			for (int i = 0; i < 5; i++)
				drawFunctionGroup(i, funcBarGroup[ProductRef.select_type][ProductRef.screen_type][i]);
		} catch (Exception e) {
			ProductRef.refashScreen = true;
			System.out.println("err funcBarGroup");
			return false;
		}

		if(SCREEN_TYPE.values()[type]==SCREEN_TYPE.MAIN){ //set main logo
			try {
				// The main view takes row 2 of mainViewGroup, and the bar below takes row 0 of
				// mainBarGroup.
				drawMainView(mainViewGroup[2][ProductRef.select_type]);
			} catch (Exception e) {
				ProductRef.refashScreen = true;
				System.out.println("err mainViewGroup "+ProductRef.select_type);
				return false;
			}
		}

		try {
			//set bar
			drawBarView(mainBarGroup[0][ProductRef.select_type][ProductRef.screen_type]);
		} catch (Exception e) {
			ProductRef.refashScreen = true;
			System.out.println("err mainBarGroup");
			return false;
		}

		// Every screen except PRODUCT gets the title bar, added as a front view.
		if(SCREEN_TYPE.values()[type]!=SCREEN_TYPE.PRODUCT){
			setTitleBar();
			layoutFrame.addView(titleBar, viewIndex++);
		}

		// The language list is hidden here; DataBaseInit shows it again for list screens.
		try{	langList.setVisibility(View.INVISIBLE);}catch(Exception e){}

		System.out.println("changContext "+SCREEN_TYPE.values()[type]+";PID="+PID.values()[ProductRef.select_type]);

		// Title unit text, ℃ unless a bath branch below switches it to ℉.
		String KdTitle = "(\u2103)";

		switch(SCREEN_TYPE.values()[type]){
			case INIT_SETTING:
			case INIT_SETTING_INSIDE:
				// On settings screens KP and KI get new pages each time. KD picks by product: bath
				// devices get the mode page on INIT_SETTING and the NFC page inside it; non-bath
				// NFC or CBT get the CBT page; BBT and DTT get their own. Others use the table.
				transferPage = Page_transfer[ ProductRef.select_type];
				switch(PID.values()[ProductRef.select_type]){
					case KP:transferPage= new KpTransfer();break;
					case KD:
						switch (KdRef.getProduct()){
							case NFC:
							case CBT:
								if(KdRef.TYPE.BATH==KdRef.getType()){
									Log.v(TAG, "changContext "+SCREEN_TYPE.values()[type]);
									if(SCREEN_TYPE.values()[type]==SCREEN_TYPE.INIT_SETTING){
										transferPage = new KdNfcModeTransfer();
									}else{
										transferPage = new KdNfcTransfer();
									}
								}else{
									transferPage = new KdCbtTransfer();
								}
								break;
							case BBT:
								transferPage = new KdBbtTransfer();
								break;
							case DTT:
								transferPage = new KdDttTransfer();
								break;
							default:
								transferPage = new KdTransfer();
						}
						break;
					case KI:
						transferPage = new KiTransfer();
						break;
					default:
						transferPage = Page_transfer[ ProductRef.select_type];
						break;
				}
				break;
			case HISTORY:case HISTORY1:case HISTORY2:
			case HISTORY3:case HISTORY4:case FILTER_HISTORY:
				// A KD in AMBIENT mode shows averages. Otherwise FILTER_HISTORY uses the filter
				// table and the other history screens the plain one. The title row then depends on
				// the product, and KD may swap the page again below.
				if((ProductRef.select_type == PID.KD.ordinal()) && (KdRef.SelectMode == KdRef.MODE.AMBIENT.ordinal())){
					historyPage = new AvgHistory(this);
				}else{
					if(ProductRef.screen_type== SCREEN_TYPE.FILTER_HISTORY.ordinal()){
						historyPage = Page_Filter_history[ProductRef.select_type];
					}else{
						historyPage = Page_history[ProductRef.select_type];
					}
				}

				switch(PID.values()[ProductRef.select_type]){
					case HOSPITAL:
						// Hospital and KP titles size their texts with litTitleSize, and the
						// hospital title also wires its select-all box.
						setTitleView(R.layout.list_item_title_hospital);
						layoutFrame.addView(listTitleView,viewIndex++);
						selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBoxAll);
						((TextView) listTitleView.findViewById(R.id.textViewSys)).setTextSize(ProductRef.litTitleSize);
						((TextView) listTitleView.findViewById(R.id.textViewDate)).setTextSize(ProductRef.litTitleSize);
						selectAll.setOnCheckedChangeListener(myOnCheckedChangeListener);
						break;
					case OUWATCH:
						setTitleView(R.layout.kw_list_title_history);

						((TextView) listTitleView.findViewById(R.id.record)).setTextSize(ProductRef.litTitleSize);
						((TextView) listTitleView.findViewById(R.id.notice)).setTextSize(ProductRef.litTitleSize);

						((TextView) listTitleView.findViewById(R.id.date)).setTextSize(ProductRef.litTitleSize);

						listTitleView.findViewById(R.id.checkBox).setVisibility(View.GONE);

						layoutFrame.addView(listTitleView,viewIndex++);
						break;
					case KP: {
						isSpeaking = false;
						setTitleView(R.layout.list_item_title_kp);
						TextView textViewScale = (TextView)listTitleView.findViewById(R.id.textViewScale);
						textViewScale.setTextSize(ProductRef.litTitleSize);
						if(ProductRef.Scale){
							textViewScale.setText(KdTitle);
						}else{
							textViewScale.setText("(\u2109)");
						}
						layoutFrame.addView(listTitleView,viewIndex++);
						TextView textViewSys = (TextView)listTitleView.findViewById(R.id.textViewSys);
						TextView textViewDia = (TextView)listTitleView.findViewById(R.id.textViewDia);
						TextView textViewPulse = (TextView)listTitleView.findViewById(R.id.textViewPulse);
						TextView textViewDate = (TextView)listTitleView.findViewById(R.id.textViewDate);
						textViewSys.setTextSize(ProductRef.litTitleSize);
						textViewDia.setTextSize(ProductRef.litTitleSize);
						textViewPulse.setTextSize(ProductRef.litTitleSize);
						textViewDate.setTextSize(ProductRef.litTitleSize);

						break;
					}
					case KB: {
						setTitleView(R.layout.list_item_del_title_kb);
						layoutFrame.addView(listTitleView,viewIndex++);

						ImageView prev_btn = (ImageView) listTitleView.findViewById(R.id.prev);
						ImageView next_btn = (ImageView) listTitleView.findViewById(R.id.next);
						ImageView titelImageView = (ImageView) listTitleView.findViewById(R.id.titelImageView);
						ImageView imageViewMode2 = (ImageView) listTitleView.findViewById(R.id.imageViewMode2);
						selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBoxAll);
						selectAll.setVisibility(View.INVISIBLE);
						// Title icons for the chosen KB value pair; the select-all box stays
						// hidden on history.
						titelImageView.setImageResource(
								bmi_history_icon[ProductRef.bmi_history_switch * 2]);
						imageViewMode2.setImageResource(
								bmi_history_icon[ProductRef.bmi_history_switch * 2 + 1]);

						// The arrows are given the drawable ids as view ids, and these are the ids
						// myOnClickListener sees from getId().
						prev_btn.setId(R.drawable.prev);
						next_btn.setId(R.drawable.next);

						prev_btn.setOnClickListener(myOnClickListener);
						next_btn.setOnClickListener(myOnClickListener);
						break;
					}
					case KI:case KD:case KE: {
						if (ProductRef.select_type == PID.KD.ordinal()) {
							System.out.println("********************** 1 " + KdRef.getProduct());
							// KD picks its history page and title by product. BBT gets its own
							// pages. Bath NFC or CBT get the bath pages, with Low, High and Real
							// time columns and a mode icon that steps the type. Others use the KI
							// title.
							switch (KdRef.getProduct()) {
								case BBT:
									if (ProductRef.screen_type == SCREEN_TYPE.FILTER_HISTORY.ordinal()) {
										historyPage = new KdBbtFilterHistory(this);
									} else {
										historyPage = new KdBbtHistory(this);
									}
									setTitleView(R.layout.list_item_del_title_ki);
									break;
								case NFC:
								case CBT:
									if(KdRef.TYPE.BATH==KdRef.getType()){
										if (SCREEN_TYPE.FILTER_HISTORY.ordinal() == ProductRef.screen_type) {
											historyPage = new KdNfcBathFilterHistory(this);
										} else {
											historyPage = new KdNfcBathHistory(this);
										}
										setTitleView(R.layout.list_item_del_title_bath);
										ImageView imageViewMode = (ImageView) listTitleView.findViewById(R.id.imageViewMode);
										imageViewMode.setImageResource(KdRef.getKdRfcTypeDrawableRes(false));
										TextView tv_record1 = (TextView) listTitleView.findViewById(R.id.tv_record1);
										TextView tv_record2 = (TextView) listTitleView.findViewById(R.id.tv_record2);
										TextView tv_record3 = (TextView) listTitleView.findViewById(R.id.tv_record3);
										TextView tv_unit1 = (TextView) listTitleView.findViewById(R.id.tv_unit1);
										TextView tv_unit2 = (TextView) listTitleView.findViewById(R.id.tv_unit2);
										TextView tv_unit3 = (TextView) listTitleView.findViewById(R.id.tv_unit3);
										tv_record1.setTextSize(ProductRef.litTitleSize);
										tv_record2.setTextSize(ProductRef.litTitleSize);
										tv_record3.setTextSize(ProductRef.litTitleSize);
										tv_unit1.setTextSize(ProductRef.litTitleSize);
										tv_unit2.setTextSize(ProductRef.litTitleSize);
										tv_unit3.setTextSize(ProductRef.litTitleSize);
										tv_record1.setText("Low");
										tv_record2.setText("High");
										tv_record3.setText("Real time");
										if(!ProductRef.Scale){
											KdTitle = "(\u2109)";
										}
										tv_unit1.setText(KdTitle);
										tv_unit2.setText(KdTitle);
										tv_unit3.setText(KdTitle);
										imageViewMode.setOnClickListener(KdRfcHistoryListener);
										System.out.println("****************** 123");
									}else{
										setTitleView(R.layout.list_item_del_title_ki);
									}
									break;
								default:
									setTitleView(R.layout.list_item_del_title_ki);
									break;
							}
						} else {
							setTitleView(R.layout.list_item_del_title_ki);
						}
						// Looked up again in whichever title layout was set above, so it is the
						// icon of the current title row.
						ImageView imageViewMode = (ImageView)listTitleView.findViewById(R.id.imageViewMode);
						switch(PID.values()[ProductRef.select_type]){
							case KI:
								imageViewMode.setImageResource(KiRef.itemResid[KiRef.SelectMode]);
								imageViewMode.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Tapping the KI icon steps to the next mode, updates the
										// icon and reloads the list without a full rebuild.
										KiRef.rotateMode(EvvaVikActivity.this);
										imageViewMode.setImageResource(KiRef.itemResid[KiRef.SelectMode]);
										historyPage.initData();
									}
								});
								break;
							case KD:
								// A CBT in a package whose name lacks "CBT" shows its type icon.
								// The ANIMMAL type renames the columns to Moisture and Level at
								// 85% text size.
								if (KdRef.getProduct() == KdRef.PRODUCT.CBT && !getPackageName().contains("CBT")) {
									imageViewMode.setImageResource(KdRef.getKdRfcTypeDrawableRes(false));
									if (ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
										TextView textViewSys = (TextView) listTitleView.findViewById(R.id.textViewSys);
										TextView textViewUnit = (TextView) listTitleView.findViewById(R.id.textViewUnit);
										textViewSys.setText("Moisture");
										textViewSys.setTextSize(ProductRef.litTitleSize * 0.85f);
										textViewUnit.setText("Level");
										textViewUnit.setTextSize(ProductRef.litTitleSize * 0.85f);
									}
								}else{
									imageViewMode.setImageResource(KdRef.getIconResId());
								}
								// With EMAIL_SENT_IMG 1 the icon opens the send-by-email dialog.
								if(SharedPrefsUtil.EMAIL_SENT_IMG==1){
									imageViewMode.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											errDialog(POP.SEND_FILTER_BY_EMAIL.ordinal());
										}
									});
								}
								break;
							case KE:
								imageViewMode.setImageResource(KeRef.itemResid[KeRef.SelectMode]);
								break;
						}
						// Some title layouts lack these views; the resulting null access throws
						// and is dropped, so the row is built without them.
						try{
							CheckBox checkBoxAll = (CheckBox)listTitleView.findViewById(R.id.checkBoxAll);
							checkBoxAll.setVisibility(View.INVISIBLE);
						}catch (Exception e){}
						try{
							TextView textViewUnit1 = (TextView)listTitleView.findViewById(R.id.textViewUnit1);
							textViewUnit1.setTextSize(ProductRef.litTitleSize);
							if (textViewUnit1 != null && ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
								if (ProductRef.Scale) {
									textViewUnit1.setText("( \u2103 )");
								} else {
									textViewUnit1.setText("( \u2109 )");
								}
							}
						} catch (Exception e) {}
						TextView TextViewNotice = (TextView)listTitleView.findViewById(R.id.norticeTextView);
						TextViewNotice.setVisibility(View.VISIBLE);
						TextViewNotice.setTextSize(ProductRef.litTitleSize);
						TextView textViewUnit = (TextView)listTitleView.findViewById(R.id.textViewUnit);
						// Units are written unless the KD type is ANIMMAL, whose column holds a
						// level rather than a temperature.
						if (textViewUnit != null && ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
							if (ProductRef.Scale) {
								textViewUnit.setText("( \u2103 )");
							} else {
								textViewUnit.setText("( \u2109 )");
							}
							textViewUnit.setTextSize(ProductRef.litTitleSize);
						}
						TextView textViewSys = (TextView)listTitleView.findViewById(R.id.textViewSys);
						if(textViewSys!=null){
							textViewSys.setTextSize(ProductRef.litTitleSize);
						}

						TextView textViewDate = (TextView)listTitleView.findViewById(R.id.textViewDate);
						if(textViewDate!=null)
							textViewDate.setTextSize(ProductRef.litTitleSize);

						layoutFrame.addView(listTitleView,viewIndex++);
						break;
					}
					case KG: {
						setTitleView(R.layout.list_item_title_kg);
						TextView textViewUnit = (TextView)listTitleView.findViewById(R.id.textViewUnit);

						// mg/dL when KGUNIT is true and mmol/L when false, at 80% of the title
						// size.
						if(ProductRef.KGUNIT)
							textViewUnit.setText("(mg/dL)");
						else
							textViewUnit.setText("( mmol/L)");
						textViewUnit.setTextSize((float) (ProductRef.litTitleSize * 0.8));
						TextView textViewSys = (TextView)listTitleView.findViewById(R.id.textViewSys);
						textViewSys.setTextSize(ProductRef.litTitleSize);
						TextView textViewPulse = (TextView)listTitleView.findViewById(R.id.textViewPulse);
						textViewPulse.setTextSize(ProductRef.litTitleSize);
						TextView textViewDate = (TextView)listTitleView.findViewById(R.id.textViewDate);
						textViewDate.setTextSize(ProductRef.litTitleSize);

						layoutFrame.addView(listTitleView,viewIndex++);
						break;
					}
					case KL:
						setTitleView(R.layout.list_item_title_kl);
						layoutFrame.addView(listTitleView,viewIndex++);
						break;
					default:break;
				}

				break;
			case MAIN:
				// MAIN rebuilds its buttons and screen size, and loads the weight unit stored for
				// this product.
				newBotton();
				PhoneWH();
				ProductRef.iWeiUnitShow = SharedPrefsUtil.getValue(this, "wei_unit"+ProductRef.select_type, 0);
				break;
			case TREND_LINE:case TREND_BAR:case TREND_LINE_BMI:case TREND_LINE_FAT:case TREND_LINE_VISFAT:
				// KD picks a trend page by product: bath devices get the bath trend; otherwise a
				// package name containing "CBT" gives the CBT trend and other names the RFC trend;
				// BBT gets its own. Other products take the table entry.
				if (ProductRef.select_type == PID.KD.ordinal()) {
					switch (KdRef.getProduct()) {
						case CBT:
							if(KdRef.TYPE.BATH == KdRef.getType()){
								trendPage = new KdNfcBathTrendWithMpa();
							}else if(getPackageName().contains("CBT")){
								trendPage = new KdCbtTrendWithMpa();
							}else{
								trendPage = new KdRFCTrendWithMpa();
							}
							break;
						case BBT:
							trendPage = new KdBbtTrendWithMpa();
							break;
						case NFC:
							if(KdRef.TYPE.BATH == KdRef.getType()){
								trendPage = new KdNfcBathTrendWithMpa();
							}else{
								if(getPackageName().contains("CBT")){
									trendPage = new KdCbtTrendWithMpa();
								}else{
									trendPage = new KdRFCTrendWithMpa();
								}
							}
							break;
						default:
							trendPage = new KdCbtTrendWithMpa();
					}
				} else {
					trendPage = Page_trend[ProductRef.select_type];
				}
				// Only TREND_BAR draws bars; the other trend screens draw lines.
				if(SCREEN_TYPE.TREND_BAR.ordinal()== type){
					trendPage.setTrendType(TREND_TYPE.BAR);
				}else{
					trendPage.setTrendType(TREND_TYPE.LINE);
				}

				trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
				trendPage.paintInit(lcdFont);

				// A plain coloured view fills the list area behind the chart.
				View view= new View(this);
				view.setBackgroundColor(Color.argb(0xff, 0xc0, 0xe0, 0xb8));
				listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
				layoutFrame.addView(view, viewIndex++, listViewLP);

				if(ProductRef.select_type==PID.OUWATCH.ordinal()){
					listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
					layoutFrame.addView(trendPage.getView(this, listLength, listHight), viewIndex++, listViewLP);
				}else{
					/**set trendPage view*/
					view=trendPage.getView(this, listLength, listHight);
					if(view!=null){
						// For KI, KD, KP and KB the chart ends where the type icon row starts:
						// typePOS[1] 900 and bgPos[2][1] 200 give a 700-pixel chart. Other
						// products use the full list height.
						int view_lenth = listHight;
						if(ProductRef.select_type == PID.KI.ordinal() || ProductRef.select_type == PID.KD.ordinal() || ProductRef.select_type == PID.KP.ordinal() || ProductRef.select_type == PID.KB.ordinal())
						{
							view_lenth = TrendPage.typePOS[1] - bgPos[2][1];
						}

						listViewLP = new AbsoluteLayout.LayoutParams(listLength, view_lenth, bgPos[2][0], bgPos[2][1]);
						layoutFrame.addView(view, viewIndex++,listViewLP);
					}
				}
				switch(PID.values()[ProductRef.select_type]){
					case KB:case KP:
						drawTrendModeSwitch();
						break;
					case KD:
						if(KdRef.getProduct() == KdRef.PRODUCT.CBT || KdRef.getProduct() == KdRef.PRODUCT.NFC
								|| KdRef.getProduct() == KdRef.PRODUCT.DTT){
							drawTrendModeSwitch();
							// A CBT outside a "CBT" package gets the type selector; other KD
							// devices get a product icon, which can open the email dialog.
							if(KdRef.getProduct() == KdRef.PRODUCT.CBT && !getPackageName().contains("CBT")){
								drawTrendSelectionType65();
							}else{
								view = new ImageView(this);
								((ImageView)view).setImageResource(KdRef.getIconResId());
								if (SharedPrefsUtil.EMAIL_SENT_IMG == 1) {
									view.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											errDialog(POP.SEND_FILTER_BY_EMAIL.ordinal());
										}
									});
								}
								// typePOS holds x, y, width and height; LayoutParams takes width
								// and height first, then x and y.
								listViewLP = new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2],TrendPage.typePOS[3],TrendPage.typePOS[0],TrendPage.typePOS[1]);
								layoutFrame.addView(view,viewIndex++, listViewLP);
							}
						}else{
							view = new ImageView(this);
							((ImageView)view).setImageResource(KdRef.getIconResId());
							if (SharedPrefsUtil.EMAIL_SENT_IMG == 1) {
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										errDialog(POP.SEND_FILTER_BY_EMAIL.ordinal());
									}
								});
							}
							listViewLP = new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2],TrendPage.typePOS[3],TrendPage.typePOS[0],TrendPage.typePOS[1]);
							layoutFrame.addView(view,viewIndex++, listViewLP);
						}
						break;
					case KI:
						drawTrendModeSwitch();
						ImageView prodIcon = new ImageView(this);
						prodIcon.setImageResource(KiRef.itemResid[KiRef.SelectMode]);
						prodIcon.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping the KI icon changes the mode and asks for a refresh, so
								// backGroundHandler rebuilds the trend for it.
								KiRef.rotateMode(EvvaVikActivity.this);
								ProductRef.refashScreen = true;
							}
						});

						listViewLP = new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2],TrendPage.typePOS[3],TrendPage.typePOS[0],TrendPage.typePOS[1]);

						layoutFrame.addView(prodIcon,viewIndex++, listViewLP);

						break;
				}
				break;
			case MEASURE:{
				System.out.println("=======================ProductRef.select_type  " + ProductRef.select_type);
				// KD replaces the table's page with a new one on each visit, DTT or general.
				measurePage = Page_measure[ProductRef.select_type];
				switch(PID.values()[ProductRef.select_type]){
					case KD:
						if(KdRef.getProduct()== KdRef.PRODUCT.DTT){
							measurePage = new KdDttMeasure(this);
						}else{
							measurePage = new KdMeasure(this);
						}
						break;
					case KP:
						// KP measures the phone again when the orientation has changed since last
						// time, and sets the NFC buffer to the start command.
						if(ProductRef.isPortrait != isPortrait){
							PhoneWH();
						}
						NFC_CMD_BUFFER = START_NFC_BMP;
						// A monitor linked over Bluetooth starts measuring as the screen opens.
						if (ProductRef.bleConnected && ProductRef.curPID == PID.KP)
							ProductRef.nfcCmdStatus = NFC_STATUS.START_MEASRUE.ordinal();
						ProductRef.isPortrait = isPortrait;
						break;
				}
				// The page's button areas are kept for onTouchEvent.
				if(measurePage!=null){
					measurePage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
					measurePage.paintInit(lcdFont);
					stopRcct =measurePage. startStopBtnRccts();
					modeRcct =measurePage. modeBtnRccts();
					smsRcct = measurePage.smsBtnRccts();
					emailRcct = measurePage.emailBtnRccts();
				}
				break;
			}
			case RESULT:

				// KB shows its result on its measure page and stops here; the other products fall
				// through to HISTORY_TO_RESULT.
				if (ProductRef.select_type == PID.KB.ordinal()) {
					 measurePage =  Page_measure[ProductRef.select_type];
					 measurePage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
					 measurePage.paintInit(lcdFont);
					 break;
				}
			case HISTORY_TO_RESULT:
				// For the watch product the page follows the product the watch reports; with none
				// reported, the old page stays.
				PID pid = PID.values()[ProductRef.select_type];
				if (pid == PID.OUWATCH) {
					pid = KwRef.getCurPid();
				}
				if (pid != null) {
					if (PID.KD == pid) {
						switch (KdRef.getProduct()){
							case NFC:
							case CBT:
								if(KdRef.TYPE.BATH == KdRef.getType()){
									// The bath result page switches the KD product to CBT.
									resultPage = new KdNfcBathResult(this);
									KdRef.setProduct(KdRef.PRODUCT.CBT);
								}else{
									resultPage = Page_result[pid. ordinal()];
								}
								break;
							case BBT:
								resultPage = new KdBbtResult(this);
								break;
							default:
								resultPage = Page_result[pid. ordinal()];
						}
					} else {
						resultPage = Page_result[pid. ordinal()];
					}
					resultPage.POSInit(orientation, scaleX, scaleY, listLength);
					resultPage.paintInit(lcdFont);
					result_Bt1 = resultPage.Btn1Rccts();
					result_Bt2 = resultPage.Btn2Rccts();
					result_Bt3 = resultPage.Btn3Rccts();
					// On a live hospital result the double-check view is drawn as well.
					if(ProductRef.select_type == PID.HOSPITAL.ordinal() && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() ){
						drawDoubleChickKg();
					}
				}
				break;
			case RESULT_AVG:
				// The averages page is new each time, and its button area drives the mode cycling
				// in onTouchEvent.
				resultPage = new AvgResult(this);
				resultPage.POSInit(orientation, scaleX, scaleY, listLength);
				resultPage.paintInit(lcdFont);
				avgRcct = resultPage.avgBtnRccts();
				break;
			case DATA_TO_SERVER:
			case DELETE:


				// DATA_TO_SERVER shares the DELETE layout. KD bath devices get a new bath delete
				// page, and others the table's page.
				if(PID.KD.ordinal()==ProductRef.select_type && (KdRef.PRODUCT.NFC== KdRef.getProduct() || KdRef.PRODUCT.CBT== KdRef.getProduct())
						&& KdRef.TYPE.BATH==KdRef.getType() ){
					deletePage = new KdNfcBathDelete(this);
				}else{
					deletePage = Page_delete[ ProductRef.select_type];
				}
				switch(PID.values()[ProductRef.select_type]){
					case OUWATCH:
						setTitleView(R.layout.kw_list_title_history);

						((TextView) listTitleView.findViewById(R.id.record)).setTextSize(ProductRef.litTitleSize);

						((TextView) listTitleView.findViewById(R.id.date)).setTextSize(ProductRef.litTitleSize);

						selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBox);
						// The watch list's box marks every row and tells the adapter to redraw,
						// without setting the adapter again.
						selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked != selectAllValue) {
									selectAllValue = isChecked;

									BaseAdapter adapter = ProductRef.resultDataAdpter;
									for (int i = 0; i < adapter.getCount(); i++) {
										ProductRef.isSelected.put(i, isChecked);
									}
									adapter.notifyDataSetChanged();

								}
							}
						});

						listTitleView.findViewById(R.id.notice).setVisibility(View.GONE);
						layoutFrame.addView(listTitleView, viewIndex++);
						break;
					case KP: {
						setTitleView(R.layout.list_item_del_title_kp);
						TextView textViewScale = (TextView)listTitleView.findViewById(R.id.textViewScale);
						textViewScale.setTextSize(ProductRef.litTitleSize);
						if(ProductRef.Scale){
							textViewScale.setText(KdTitle);
						}else{
							textViewScale.setText("(\u2109)");
						}
						selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBoxAll);
						selectAll.setOnCheckedChangeListener(myOnCheckedChangeListener);
						layoutFrame.addView(listTitleView, viewIndex++);

						TextView textViewDate = (TextView)listTitleView.findViewById(R.id.textViewDate);
						textViewDate.setTextSize(ProductRef.litTitleSize);
						break;
					}
					case KB: {
						setTitleView(R.layout.list_item_del_title_kb);
						layoutFrame.addView(listTitleView,viewIndex++);

						ImageView prev_btn = (ImageView) listTitleView.findViewById(R.id.prev );
						ImageView next_btn = (ImageView) listTitleView.findViewById(R.id.next );
						ImageView titelImageView = (ImageView) listTitleView.findViewById(R.id.titelImageView);
						ImageView imageViewMode2 = (ImageView) listTitleView.findViewById(R.id.imageViewMode2);
						titelImageView.setImageResource(
								bmi_history_icon[ProductRef.bmi_history_switch*2]
						);
						imageViewMode2.setImageResource(
								bmi_history_icon[ProductRef.bmi_history_switch*2+1]
						);
						selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBoxAll);
						selectAll.setOnCheckedChangeListener(myOnCheckedChangeListener);

						prev_btn.setId(R.drawable.prev);
						next_btn.setId(R.drawable.next);

						prev_btn.setOnClickListener(myOnClickListener);
						next_btn.setOnClickListener(myOnClickListener);

						break;
					}
					case KG: {
						setTitleView(R.layout.list_item_del_title_kg);
						selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBoxAll);
						selectAll.setOnCheckedChangeListener(myOnCheckedChangeListener);
						TextView textViewUnit = (TextView)listTitleView.findViewById(R.id.textViewUnit);
						if(ProductRef.KGUNIT)
							textViewUnit.setText("(mg/dL)");
						else
							textViewUnit.setText("( mmol/L)");
						textViewUnit.setTextSize((float) (ProductRef.litTitleSize*0.8));
						TextView syTV = (TextView)listTitleView.findViewById(R.id.textViewSys);
						syTV.setTextSize(ProductRef.litTitleSize);

						TextView datetextTV = (TextView)listTitleView.findViewById(R.id.textViewDate);
						datetextTV.setTextSize(ProductRef.litTitleSize);
						layoutFrame.addView(listTitleView, viewIndex++);
						break;
					}
					case KI:case KD:case KE: {
						if (PID.KD.ordinal() == ProductRef.select_type
								&& (KdRef.PRODUCT.NFC == KdRef.getProduct()
								|| KdRef.PRODUCT.CBT == KdRef.getProduct())
								&& KdRef.TYPE.BATH == KdRef.getType()) {
							setTitleView(R.layout.list_item_del_title_bath);
							TextView tv_record1 = (TextView) listTitleView.findViewById(R.id.tv_record1);
							TextView tv_record2 = (TextView) listTitleView.findViewById(R.id.tv_record2);
							TextView tv_record3 = (TextView) listTitleView.findViewById(R.id.tv_record3);
							TextView tv_unit1 = (TextView) listTitleView.findViewById(R.id.tv_unit1);
							TextView tv_unit2 = (TextView) listTitleView.findViewById(R.id.tv_unit2);
							TextView tv_unit3 = (TextView) listTitleView.findViewById(R.id.tv_unit3);
							tv_record1.setTextSize(ProductRef.litTitleSize);
							tv_record2.setTextSize(ProductRef.litTitleSize);
							tv_record3.setTextSize(ProductRef.litTitleSize);
							tv_unit1.setTextSize(ProductRef.litTitleSize);
							tv_unit2.setTextSize(ProductRef.litTitleSize);
							tv_unit3.setTextSize(ProductRef.litTitleSize);
							tv_record1.setText("Low");
							tv_record2.setText("High");
							tv_record3.setText("Real time");
							if(!ProductRef.Scale){
								KdTitle = "(\u2109)";
							}
							tv_unit1.setText(KdTitle);
							tv_unit2.setText(KdTitle);
							tv_unit3.setText(KdTitle);
							listTitleView.findViewById(R.id.norticeTextView).setVisibility(View.GONE);
						} else {
							setTitleView(R.layout.list_item_del_title_ki);
						}
						ImageView imageViewMode = (ImageView)listTitleView.findViewById(R.id.imageViewMode);
						switch(PID.values()[ProductRef.select_type]){
							case KI:
								imageViewMode.setImageResource(KiRef.itemResid[KiRef.SelectMode]);
								imageViewMode.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										KiRef.rotateMode(EvvaVikActivity.this);
										imageViewMode.setImageResource(KiRef.itemResid[KiRef.SelectMode]);
										deletePage.initData();
									}
								});
								break;
							case KD:
								if (KdRef.getProduct() == KdRef.PRODUCT.CBT && !getPackageName().contains("CBT")) {
									imageViewMode.setImageResource(KdRef.getKdRfcTypeDrawableRes(false));
									if (ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
										TextView textViewSys = (TextView) listTitleView.findViewById(R.id.textViewSys);
										TextView textViewUnit = (TextView) listTitleView.findViewById(R.id.textViewUnit);
										textViewSys.setText("Moisture");
										textViewSys.setTextSize(ProductRef.litTitleSize * 0.85f);
										textViewUnit.setText("Level");
										textViewUnit.setTextSize(ProductRef.litTitleSize * 0.85f);
									}
								}else{
									imageViewMode.setImageResource(KdRef.getIconResId());
								}
								if(SharedPrefsUtil.EMAIL_SENT_IMG==1){
									imageViewMode.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											errDialog(POP.SEND_FILTER_BY_EMAIL.ordinal());
										}
									});
								}
								break;
							case KE:
								imageViewMode.setImageResource(KeRef.itemResid[KeRef.SelectMode]);
								break;
						}
						TextView textViewUnit = (TextView)listTitleView.findViewById(R.id.textViewUnit);
						if (textViewUnit != null && ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
							if (ProductRef.Scale) {
								textViewUnit.setText("( \u2103 )");
							} else {
								textViewUnit.setText("( \u2109 )");
							}
							textViewUnit.setTextSize(ProductRef.litTitleSize);
						}

						TextView textViewSys = (TextView)listTitleView.findViewById(R.id.textViewSys);
						if(textViewSys!=null){
							textViewSys.setTextSize(ProductRef.litTitleSize);
						}

						TextView textViewDate = (TextView)listTitleView.findViewById(R.id.textViewDate);
						if(textViewDate!=null)
							textViewDate.setTextSize(ProductRef.litTitleSize);

						TextView TextViewNotice = (TextView)listTitleView.findViewById(R.id.norticeTextView);
						TextViewNotice.setTextSize(ProductRef.litTitleSize);
						selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBoxAll);
						selectAll.setOnCheckedChangeListener(myOnCheckedChangeListener);
						layoutFrame.addView(listTitleView, viewIndex++);
						break;
					}
				}
				// Brings the header box in line with the marks of the current adapter.
				checkSelectAll();
				break;
			case SET_CODE:
				layoutFrame.addView(KG_Code.setView(this,listLength,listHight,bgPos[2], lcdFont),viewIndex++);
				break;
			case SET_ACPC:
				// KL uses its main view here; other products use the ACPC view.
				if(ProductRef.select_type==PID.KL.ordinal()){
					layoutFrame.addView(KL_MAIN.setView(this,listLength,listHight,bgPos[2]),viewIndex++);
				}else{
					layoutFrame.addView(KG_ACPC.setView(this,listLength,listHight,bgPos[2]),viewIndex++);
				}
				break;
			case REG_PAGE: {
				registerPage = new RegisterPage();
				setTitleView(R.layout.list_item_title_register);
				layoutFrame.addView(listTitleView,viewIndex++);
				TextView textViewSys = (TextView)listTitleView.findViewById(R.id.textViewSys);
				textViewSys.setText(getResources().getString(R.string.REGISTERATION));

				break;
			}
			case CALENDAR_PAGE:
				setCalendarView(R.layout.list_title_weekday);
				break;
			case HISTORY_DAY: {
				historyPage = new MatHistoryDay(this);
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				AbsoluteLayout.LayoutParams params;
				if (isPortrait) {
					// Example: portrait 1080×1920 gives a 1080×1296 pager; landscape 1920×1080
					// gives 1488×864 placed at x 215.
					params = new AbsoluteLayout.LayoutParams(displayMetrics.widthPixels,
							(int) (displayMetrics.heightPixels * 0.675), 0, bgPos[2][1]);
				} else {
					params = new AbsoluteLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.775),
							(int) (displayMetrics.heightPixels * 0.8), (int) (displayMetrics.widthPixels * 0.112),
							bgPos[2][1]);
				}
				LinearLayout pagerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);
				historyVp = (ViewPager) pagerLayout.findViewById(R.id.view_pager);
				historyVp.setId(R.id.view_pager);
				final ArrayList<View> matViewList = ((MatHistoryDay) historyPage).getListView(this, params);
				// The pages are fixed views built by MatHistoryDay. Each view is its own key, so
				// isViewFromObject compares identity, and destroyItem removes the view at that
				// position.
				historyVp.setAdapter(new PagerAdapter() {
					@Override
					public int getCount() {
						return matViewList.size();
					}

					@Override
					public Object instantiateItem(ViewGroup container, int position) {
						View page = matViewList.get(position);
						container.addView(page);
						return page;
					}

					@Override
					public void destroyItem(ViewGroup container, int position, Object object) {
						container.removeView(matViewList.get(position));
					}

					@Override
					public boolean isViewFromObject(View view, Object object) {
						return object == view;
					}
				});
				layoutFrame.addView(pagerLayout, viewIndex++, params);
				break;
			}
			case KIDENY:
				// These screens always use new KIDENY or DENTIST pages; the table lookup is
				// replaced at once.
				transferPage = Page_transfer[ProductRef.select_type];
				transferPage = new KpKidenyTransfer();
				break;
			case DENTIST:
				transferPage = Page_transfer[ProductRef.select_type];
				transferPage = new KpDentistTransfer();
				break;
			case TREND_WHO:
				switch(PID.values()[ProductRef.select_type]){
					case KP:
						KP_Who.POSInit(orientation,scaleX, scaleY, listLength,listHight);
						KP_Who.paintInit(lcdFont);
						break;
				}
				break;
			case KP_M:
				drawKpm();
				break;
			case BLE_SETTING:
				// The BLE settings mode button area is kept for onTouchEvent.
				layoutFrame.addView(BLE_SET.setView(this,mServiceMessenger,listLength,listHight,bgPos[2][0], bgPos[2][1]),viewIndex++);
				BLE_SET.POSInit(orientation, scaleX, scaleY, listLength, listHight);
				BLE_SET.paintInit(lcdFont);
				modeRcct =BLE_SET. modeBtnRccts();
				break;
			case PRODUCT_SELECTOR:
				ProductSelectorPage.setView(this);
				break;
			case FILTER:
				System.out.println("savePage = new FilterPgae(this) ");
				savePage = new FilterPgae(this);
				break;
			case PRIVACY_PAGE: {
				setTitleView(R.layout.list_item_title_register);
				layoutFrame.addView(listTitleView,viewIndex++);
				TextView textViewSys = (TextView)listTitleView.findViewById(R.id.textViewSys);
				textViewSys.setText(getResources().getString(R.string.PRIVACY_STR));
				layoutFrame.addView(Privacy.setView(this,listLength,listHight,bgPos[2],lebelH),viewIndex++);
				break;
			}
			case SAVE:
				savePage = Page_save[ProductRef.select_type];
				break;
			case WEB_WECHAT:
				webWechatView();
				break;
			case WEB_LINE:
				webLineView();
				break;
		}

		// initData and the list layout run through DataBaseInit, which posts them back to the UI
		// thread as a later step.
		new DataBaseInit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

    @Override
    public void initData() {
        // An out-of-range screen_type throws in the lookup, before the switch.
        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case SAVE:
            case FILTER: {
                System.out.println("savePage.initData ");
                // A missing save page requests a refresh instead of loading data.
                if (savePage != null) {
                    savePage.initData(scaleX);
                } else {
                    ProductRef.refashScreen = true;
                }
                break;
            }
            case TREND_LINE:
            case TREND_BAR:
            case TREND_LINE_BMI:
            case TREND_LINE_FAT:
            case TREND_LINE_VISFAT: {
                // As with the history page, a page this activity has not built yet is skipped: a
                // DataBaseInit of the screen before can run once the screen has changed.
                if (trendPage != null)
                    trendPage.initData(this);

                // The trend area. KE draws a combined chart from the page's bar dataset and
                // renderer, then adds its mode icon.
                listViewLP = new AbsoluteLayout.LayoutParams(
                        listLength, listHight,
                        bgPos[2][0], bgPos[2][1]);

                switch(PID.values()[ProductRef.select_type]) {
                    case KE:
                    {
                        String[] lineType = TrendPage.lineType;

                        mChartView = ChartFactory.getCombinedXYChartView(
                                this,
                                trendPage.getBarChartDataset(),
                                trendPage.getRenderer(),
                                lineType);
                        layoutFrame.addView(mChartView, viewIndex++, listViewLP);

                        drawTrendModeSwitch();

                        ImageView iv = new ImageView(this);

                        iv.setImageResource(
                                KeRef.itemResid[KeRef.SelectMode]);
                        listViewLP = new AbsoluteLayout.LayoutParams(
                                TrendPage.typePOS[2], TrendPage.typePOS[3],
                                TrendPage.typePOS[0], TrendPage.typePOS[1]);
                        layoutFrame.addView(iv, viewIndex++, listViewLP);
                        break;
                    }
                    case KD: {
                        Log.v(TAG, "KdRef.MODE " + KdRef.SelectMode
                                + ",  PRODUCT " + KdRef.getProduct().toString());

                        // AMBIENT adds no mode switch, BASAL adds it only for CBT, and other modes
                        // always add it.
                        switch (KdRef.MODE.values()[KdRef.SelectMode]) {
                            case AMBIENT: {
                                break;
                            }
                            case BASAL: {
                                if(KdRef.getProduct() == KdRef.PRODUCT.CBT) {
                                    Log.d(TAG, "KdRef.MODE drawTrendModeSwitch");
                                    drawTrendModeSwitch();
                                }
                                break;
                            }
                            default: {
                                drawTrendModeSwitch();
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                break;
            }
            case HISTORY:
            case HISTORY1:
            case HISTORY2:
            case FILTER_HISTORY:
            case HISTORY3:
            case HISTORY4:
            case HISTORY_DAY: {
                if (historyPage != null) {
                    historyPage.initData();
                }
                break;
            }
            case REG_PAGE:
                // registerPage, transferPage and deletePage are skipped until this activity has
                // built them, as the trend page is.
                if (registerPage != null)
                    registerPage.initData(this);
                break;
            case INIT_SETTING_INSIDE:
            case KIDENY:
            case DENTIST:
                if (transferPage != null)
                    transferPage.initData(this, scaleX);
                break;
            case INIT_SETTING:
                if (transferPage != null)
                    transferPage.initData(this, scaleX);
                break;
            case LANGUAGE_SET:
                Language.initData(this);
                break;
            case OTHER_LANGUAGE:
                Language_Other.initData(this);
                break;
            case TREND_WHO: {
                switch(PID.values()[ProductRef.select_type]) {
                    case KP: {
                        KP_Who.initData(this);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // List screens fill themselves through static helpers that take this activity.
            case USERID:
            case TOP_USERID:
            case USERID2:
                UserId.initData(this);
                break;
            case NOTIFICATION: {
                Notification.initData(this);
                break;
            }
            case EMAIL:
            case EMAIL2:
                Email.initData(this);
                break;
            case SMS:
            case SMS2:
                SMS.initData(this);
                break;
            case LINE_CONTACT: {
                Log.d("lee", "initData: LINE");
                LINE.initData(this);
                break;
            }
            case WECHAT_CONTACT: {
                Log.d("lee", "initData: WECHAT");
                WECHAT.initData(this);
                break;
            }
            case DELETE:
            case DATA_TO_SERVER:
                if (deletePage != null)
                    deletePage.initData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch(SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case MEASURE: {
                switch (PID.values()[ProductRef.select_type]) {
                    case KB:
                        // Every touch handler here fires when the finger lifts, not when it
                        // presses.
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            if (measurePage != null) {
                                measurePage.onTouchEvent(event);
                            }
                        }
                        break;
                    case KP:
                    {
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            // The KP stop button takes one of three paths. An NFC-V read sets
                            // STOP_MEASURE. With neither NFC nor BLE, the command status becomes
                            // STOP_BPM and the PID is cleared. Otherwise the NFC buffer gets the
                            // stop command, STOP_MEASURE is set, and the PID is cleared unless
                            // linked through a gen-2 BLE module. The wave animation stops in all
                            // three.
                            if ((stopRcct != null) && stopRcct.contains(x, y)) {
                                if (ProductRef.isReadNFCV) {
                                    System.out.println("nfc V start");
                                    ProductRef.nfcCmdStatus =
                                            NFC_STATUS.STOP_MEASURE.ordinal();
                                } else if (!ProductRef.isNFC &&
                                        !ProductRef.isBLE) {
                                    ProductRef.curPID = PID.NULL;
                                    ProductRef.cmd_status = CMD_STATUS.STOP_BPM;
                                } else {
                                    NFC_CMD_BUFFER = STOP_NFC_BMP;
                                    ProductRef.nfcCmdStatus = NFC_STATUS.STOP_MEASURE.ordinal();
                                    if( (!ProductRef.isBLE) || (!ProductRef.isGen2BTModule)) {
                                        ProductRef.curPID = PID.NULL;
                                    }
                                }
                                WaveMoveTask.waveLoop = false;
                            }
                        }

                        break;
                    }
                    case KI: {
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            // The KI start button works only when not measuring and with the jack
                            // plugged: voice stops, the reading state is cleared and the KI_OFFSET
                            // command starts. The break ends this case, so that touch is not
                            // tested against the other buttons.
                            if ((stopRcct != null) &&
                                    stopRcct.contains(x, y) &&
                                    !KiFunc.isMeasure) {
                                if (ProductRef.headsetPlugged) {
                                    try {
                                        mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                    KiFunc.isMeasure = true;
                                    KiFunc.isSetting = false;
                                    KiFunc.isMemory = false;
                                    ProductRef.GET_TEMPER = false;
                                    ProductRef.value_pressure = 0;
                                    ProductRef.RESULT_ID = 0;
                                    ProductRef.INFO = 0;
                                    ProductRef.cmdWait = 0;
                                    ProductRef.lowBettary = false;
                                    KiFunc.testCont = 0;
                                    ProductRef.cmd_status = CMD_STATUS.KI_OFFSET;
                                    KiFunc.tempRam[0] = 0;
                                    KiFunc.tempRam[1] = 0;
                                }

                                break;
                            }
                        }
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            if (modeRcct != null &&
                                    modeRcct.contains(x, y)  ) {
                                // Mode switching is allowed when idle or once a reading is held in
                                // tempRam. It clears the reading, swaps OBJECT and FOREHEAD,
                                // stores the mode and asks for a refresh.
                                if(!KiFunc.isMeasure ||
                                        (KiFunc.tempRam[0] != 0 || KiFunc.tempRam[1] != 0)) {

                                    KiFunc.isMeasure = false;
                                    ProductRef.GET_TEMPER = false;
                                    ProductRef.RESULT_ID = 0;

                                    KiFunc.tempRam[0] = 0;
                                    KiFunc.tempRam[1] = 0;

                                    switch (KiRef.MODE.values()[KiRef.SelectMode]) {
                                        case OBJECT: {
                                            KiRef.SelectMode =
                                                    KiRef.MODE.FOREHEAD.ordinal();
                                            break;
                                        }
                                        case FOREHEAD: {
                                            KiRef.SelectMode =
                                                    KiRef.MODE.OBJECT.ordinal();
                                            break;
                                        }
                                        default:
                                            break;
                                    }

                                    SharedPrefsUtil.putValue(getApplicationContext(), "temper_view_mode", KiRef.SelectMode);
                                    ProductRef.refashScreen = true;

                                    break;
                                }
                            }
                        }
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            // SMS and email send only after a temperature has been read.
                            if ((smsRcct != null) &&
                                    smsRcct.contains(x, y) &&
                                    ProductRef.GET_TEMPER){
                                sendResultBySms();
                                break;
                            }
                        }
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            if ((emailRcct != null) &&
                                    emailRcct.contains(x, y) &&
                                    ProductRef.GET_TEMPER){
                                sendResultByEmail(0);
                                break;
                            }
                        }

                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case BLE_SETTING:
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    // The mode button flips "ouwatch_mode" and drops the link; btConnectSuccess
                    // reads the flag when the next link comes up.
                    if (modeRcct != null &&
                            modeRcct.contains(x, y)  ) {
                        if (SharedPrefsUtil.getValue(getApplicationContext(), "ouwatch_mode", false)) {
                            SharedPrefsUtil.putValue(getApplicationContext(), "ouwatch_mode", false);
                        }
                        else{
                            SharedPrefsUtil.putValue(getApplicationContext(), "ouwatch_mode", true);
                        }
                        try {
                            mServiceMessenger.send(Message.obtain(null, STATUS.BLE_DISCONNECT.ordinal(), ProductRef.bleDevice));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case RESULT_AVG: {
                switch (PID.values()[ProductRef.select_type]) {
                    case KD: {
                        if(MotionEvent.ACTION_UP == event.getAction()) {
                            if((avgRcct != null) &&
                                    avgRcct.contains(x, y)) {

                                // Cycles the KD averages mode 0, 1, 2, 0.
                                ProductRef.kd_Avg_mode ++;
                                ProductRef.kd_Avg_mode %= 3;

                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case RESULT:
            case HISTORY_TO_RESULT: {
                switch (PID.values()[ProductRef.select_type]) {
                    case HOSPITAL: {
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            if ((result_Bt3 != null) &&
                                    result_Bt3.contains(x, y)) {
                                // Toggles ACPC between 0 and 1, and redraws the double check on a
                                // live result.
                                ProductRef.ACPC ++;
                                ProductRef.ACPC = ProductRef.ACPC % 2;
                                if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal())
                                    drawDoubleChickKg();
                            }
                        }
                        break;
                    }
                    case OUWATCH:
                        // a watch reporting a KD device is handled like KD
                        if (PID.KD == KwRef.getCurPid()) {}
                        else
                            break;
                    case KD: {
                        if (KdRef.PRODUCT.BBT == KdRef.getProduct()) {
                            if (MotionEvent.ACTION_UP == event.getAction()) {
                                if ((result_Bt1 != null) &&
                                        result_Bt1.contains(x, y)) {
                                    // Button 1 toggles bit 0x10 of INFO and button 2 bit 0x08. For
                                    // example INFO 0x18 becomes 0x08 after button 1, and 0x18
                                    // again after a second press. Each change is stored for the
                                    // current record.
                                    ProductRef.INFO = ((ProductRef.INFO & 0x10) == 0x10) ?
                                            (ProductRef.INFO & 0xef) :
                                            (ProductRef.INFO | 0x10);

                                    new DataEdit(getApplicationContext()).
                                            changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
                                }
                            }
                            if (MotionEvent.ACTION_UP == event.getAction()) {
                                if ((result_Bt2 != null) &&
                                        result_Bt2.contains(x, y)) {
                                    ProductRef.INFO = ((ProductRef.INFO & 0x8) == 0x8) ?
                                            (ProductRef.INFO & 0xf7) :
                                            (ProductRef.INFO | 0x8);

                                    new DataEdit(getApplicationContext()).
                                            changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
                                }
                            }
                            // Bounds are left, top, right, bottom, compared strictly. A tap inside
                            // the blank area opens PHOTO_LIST, and the arrows page the result only
                            // while they are shown.
                            if(MotionEvent.ACTION_UP == event.getAction() && (x>KdBbtResult.blankPOS[0] && x<KdBbtResult.blankPOS[2]) && (y>KdBbtResult.blankPOS[1] && y<KdBbtResult.blankPOS[3])){
                                Log.d("MoriTouch", "touch ->  x:"+x+", y:"+y); // debug!!
                                Log.d("MoriTouch", "blankPOS: "+Arrays.toString(KdBbtResult.blankPOS)); // debug!!
                                Log.d("MoriTouch", "INFO: "+ProductRef.INFO);// debug!!
                                Log.d("MoriTouch", "-------------------------------------------");// debug!!

                                ProductRef.screen_type = SCREEN_TYPE.PHOTO_LIST.ordinal();

                            }
                            if(MotionEvent.ACTION_UP == event.getAction() && (x>KdBbtResult.ArrowTouchRight[0] && x<KdBbtResult.ArrowTouchRight[2]) && (y>KdBbtResult.ArrowTouchRight[1] && y<KdBbtResult.ArrowTouchRight[3]) && KdBbtResult.isArrowRightShow){
                                Log.d("ArrowTouch", "touchRight ->  x:"+x+", y:"+y); // debug!!
                                Log.d("ArrowTouch", "ArrowTouchRight: "+Arrays.toString(KdBbtResult.ArrowTouchRight)); // debug!!
                                Log.d("ArrowTouch", "-------------------------------------------");// debug!!
                                KdBbtResult.ControlArrow(true);

                            }
                            if(MotionEvent.ACTION_UP == event.getAction() && (x>KdBbtResult.ArrowTouchLeft[0] && x<KdBbtResult.ArrowTouchLeft[2]) && (y>KdBbtResult.ArrowTouchLeft[1] && y<KdBbtResult.ArrowTouchLeft[3]) && KdBbtResult.isArrowLeftShow){
                                Log.d("ArrowTouch", "touchLeft ->  x:"+x+", y:"+y);// debug!!
                                Log.d("ArrowTouch", "ArrowTouchLeft: "+Arrays.toString(KdBbtResult.ArrowTouchLeft));// debug!!
                                Log.d("ArrowTouch", "-------------------------------------------");// debug!!
                                KdBbtResult.ControlArrow(false);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case PRODUCT: {
                // Touches on the product screen also shorten the frame delay to 5.
                drawThread.setProcessTime(5);
                Evvavik.onTouchEvent(this, event);
                break;
            }
            default:
                break;
        }
        // The parent always sees the event too.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    // Back stops voice prompts, goes back a screen, and is consumed.
                    mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
                    isSpeaking = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                backFunction();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys are consumed while a command is running, so the stream volume stays
                // as set until cmd_status returns to IDEL.
                if (ProductRef.cmd_status ==
                        CMD_STATUS.IDEL) {
                    break;
                } else {
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handsetDetectFunction(
            Messenger messenger,
            Message message) throws RemoteException {
        // Jack events are ignored while an NFC product is active or an NFC-V read has finished
        // initialising. MAIN ignores them, history and measure screens hand them to their page,
        // and other screens go to the product's Func class.
        if (!ProductRef.isNFC &&
                !(ProductRef.isReadNFCV &&
                        ProductRef.isInitFinished)) {
            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case MAIN:
                    break;
                case HISTORY:
                case HISTORY1:
                case HISTORY2:
                case HISTORY3:
                case HISTORY4: {
                    if (historyPage != null) {
                        historyPage.handsetDetectFunction(messenger, message);
                    }
                    break;
                }
                case MEASURE: {
                    if (measurePage != null) {
                        measurePage.handsetDetectFunction(this, messenger, message);
                    }
                    break;
                }
                case INIT_SETTING:
                    // A device plugged in on the settings screen takes the settings: its next
                    // reply opens "Setting..." (dataEncoderFunction). Unplugging drops them.
                    SharedPrefsUtil.CF = SharedPrefsUtil.DialogOpen = message.arg1;
                default: {
                    switch (PID.values()[ProductRef.select_type]) {
                        case KP: {
                            KpFunc.HandsetFunction(this, messenger, message);
                            break;
                        }
                        case KI: {
                            KiFunc.HandsetFunction(this, messenger, message);
                            break;
                        }
                        case KG: {
                            KgFunc.HandsetFunction(this, messenger, message);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public synchronized void dataEncoderFunction(
            Messenger messenger,
            Message message) throws RemoteException {
        // Holds the same lock as doDraw, so a frame waits while a reply is handled. Replies are
        // ignored under the same NFC conditions as jack events, and the received words come in
        // "recData".
        if (!ProductRef.isNFC &
                !(ProductRef.isReadNFCV &&
                        ProductRef.isInitFinished)) {
            int[] data = message.getData().getIntArray("recData");

            // A DTT's time-sync request is answered first, while the lock is still held.
            readTime();

            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case PRODUCT:
                    break;
                case INIT_SETTING: {
                    if (SharedPrefsUtil.CF == 1) {
                        if(SharedPrefsUtil.DialogOpen == 1) {
                            errDialog(POP.PROGRESS_BAR1.ordinal());
                            MyDialog.setProgressPercent("Setting...");
                            SharedPrefsUtil.DialogOpen = 0;
                            settingUntil = System.currentTimeMillis() + 5000;
                            // with no later reply at all, the setting is given up when the time is over
                            handler2.removeCallbacks(giveUpSetting);
                            handler2.postDelayed(giveUpSetting, 5001);
                        }
                        // A reply more than 5 s after the dialog opened gives the setting up.
                        if (System.currentTimeMillis() > settingUntil)
                            giveUpSetting.run();
                        // A reply with 0x54 first and 0 in its fourth word marks the setting as
                        // done and closes the dialog.
                        if((data[0] == 0x54) && (data[3] == 0x00)){
                            SharedPrefsUtil.CF = 0;
                            makeTextAndShow(this, "Successfully!!", 1000);
                            MyDialog.cancel();
                        }
                    }

                    break;
                }
                case HISTORY:
                case HISTORY1:
                case HISTORY2:
                case HISTORY3:
                case HISTORY4: {
                    if(SharedPrefsUtil.DialogOpen == 1) {
                        SharedPrefsUtil.DialogOpen = 0;
                        close = 0;
                        // This loop exits only when READDTT becomes non-zero elsewhere, or when
                        // the device counts an empty memory (ALLMEMORY 0), and it
                        // runs on the calling thread while holding this method's lock. Each pass
                        // sets WAIT50, waits up to 2 seconds for FIRST50, then starts a fresh
                        // READMEMORY command, so a slow reply can start several commands.
                        SharedPrefsUtil.ALLMEMORY = -1;
                        while(SharedPrefsUtil.READDTT == 0 && SharedPrefsUtil.ALLMEMORY != 0) {
                            SharedPrefsUtil.WAIT50 =1;
                            // wait up to 2 seconds for the first reply
                            long untilMilli = System.currentTimeMillis() + 2000;

                            while((SharedPrefsUtil.FIRST50==0) && (System.currentTimeMillis() <= untilMilli));
                            SharedPrefsUtil.FIRST50=0;
                            ProductRef.cmd_status = CMD_STATUS.READMEMORY;
                            mAudioCmdTaskGrad =
                                    new AudioCmdTaskGrad(this, getResources(),
                                            (AudioManager) this.getSystemService(Context.AUDIO_SERVICE), COMMAND.READMEMORY);
                            mAudioCmdTaskGrad.executeOnExecutor(
                                    FULL_TASK_EXECUTOR);
                        }
                        // Once a read has begun, or the device reported an empty memory, RESAVE is
                        // cleared and update starts in 100 ms.
                        if (SharedPrefsUtil.READDTT != 0 || SharedPrefsUtil.ALLMEMORY == 0) {
                            SharedPrefsUtil.RESAVE = 0;
                            handler2.removeCallbacks(update);
                            handler2.postDelayed(update, 100);
                        }
                    }
                    if (historyPage != null) {
                        historyPage.dataEncoderFunction(messenger, message);
                    }
                    // History replies go to the history page and then to Evvavik.
                    Evvavik.dataEncoderFunction(this, messenger, message);
                    break;
                }
                case MEASURE: {
                    if (measurePage != null) {
                        measurePage.dataEncoderFunction(this, messenger, message);
                    }
                    break;
                }
                case MAIN:
                {
                    Evvavik.dataEncoderFunction(this, messenger, message);
                    break;
                }
                default: {
                    switch (PID.values()[ProductRef.select_type]) {
                        case KP:
                            KpFunc.DCodeFunc(
                                    this,
                                    messenger,
                                    message);
                            break;
                        case KI:
                            KiFunc.DCodeFunc(
                                    this,
                                    messenger,
                                    message);
                            break;
                        case KG:
                            KgFunc.DCodeFunc(
                                    this,
                                    messenger,
                                    message);
                            break;
                        case KD:
                            KdFunc.DCodeFunc(
                                    this,
                                    messenger,
                                    message);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }


    @Override
    public void busIdelFunction(Messenger msg_mr, Message msg) throws RemoteException {
        super.busIdelFunction(msg_mr, msg);
        // Idle ticks do nothing while an NFC-V read has finished initialising.
        if (ProductRef.isReadNFCV && ProductRef.isInitFinished)
        {
            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case MEASURE:
                    break;
                default:
                    break;
            }
        }
        else
        {
            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case MAIN: {
                    Evvavik.busIdelFunction(this, msg_mr, msg);
                    break;
                }
                case TRANSFER:{
                    if(transferPage != null) {
                        switch (PID.values()[ProductRef.select_type]) {
                            case KI: {
                                // KI waits 500 ms on this thread before its transfer step.
                                SystemClock.sleep(500);
                                transferPage.busIdelFunction(this, msg_mr, msg);
                                break;
                            }

                            default:
                                break;
                        }
                    }
                    break;
                }
                case MEASURE:{
                    if(measurePage != null) {
                        measurePage.busIdelFunction(this, msg_mr, msg);
                    }

                    switch (PID.values()[ProductRef.select_type]) {
                        case KP: {
                            if (ProductRef.isNFC) {
                                // noDataTime restarts when the pressure changes or reads 170. At
                                // pressure 0 the read stops once noDataTime passes 10, and
                                // otherwise once it passes 3. Stopping writes the stop command
                                // three times 300 ms apart, about 0.9 s on this thread, then
                                // returns to MAIN.
                                if ((nfc_value_pressure != ProductRef.value_pressure) || (ProductRef.value_pressure == 170))
                                    ProductRef.noDataTime = 0;
                                nfc_value_pressure = ProductRef.value_pressure;
                                if (ProductRef.value_pressure == 0) {
                                    if (ProductRef.noDataTime > 10) {
                                        NFC_CMD_BUFFER = STOP_NFC_BMP;
                                        SystemClock.sleep(300);
                                        NFC_CMD_BUFFER = STOP_NFC_BMP;
                                        SystemClock.sleep(300);
                                        NFC_CMD_BUFFER = STOP_NFC_BMP;
                                        SystemClock.sleep(300);
                                        WaveMoveTask.waveLoop = false;
                                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                    }
                                } else {
                                    if (ProductRef.noDataTime > 3)
                                    {
                                        NFC_CMD_BUFFER = STOP_NFC_BMP;
                                        SystemClock.sleep(300);
                                        NFC_CMD_BUFFER = STOP_NFC_BMP;
                                        SystemClock.sleep(300);
                                        NFC_CMD_BUFFER = STOP_NFC_BMP;
                                        SystemClock.sleep(300);
                                        WaveMoveTask.waveLoop = false;
                                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                    }
                                }
                            }
                            break;
                        }
                        case KD:
                            KdFunc.busIdelFunction(this, msg_mr, msg);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case LINE:
                case HISTORY:
                case GRA_MON:
                case GRA_WEEK:
                case TABLE_GRAPH:{
                    if(historyPage != null) {
                        historyPage.busIdelFunction(msg_mr, msg);
                        // After the history work, an NFC KP is sent the stop command.
                        if (ProductRef.isNFC) {
                            if (ProductRef.select_type == PID.KP.ordinal()) {
                                NFC_CMD_BUFFER = STOP_NFC_BMP;
                            }
                        }
                    }
                    break;
                }

                default:
                    switch (PID.values()[ProductRef.select_type]) {
                        case KP: {
                            KpFunc.busIdelFunction(this, msg_mr, msg);
                            if (ProductRef.isNFC) {
                                if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
                                    NFC_CMD_BUFFER = STOP_NFC_BMP;
                                }
                            }
                            break;
                        }
                        case KI:
                            KiFunc.busIdelFunction(this, msg_mr, msg);
                            break;
                        case KG:
                            KgFunc.busIdelFunction(this, msg_mr, msg);
                            break;
                        case KD:
                            KdFunc.busIdelFunction(this, msg_mr, msg);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
        // An exit request restores the volume, stops both services and ends the process.
        if (ProductRef.exitApp) {
            APP.RestoreStreamVolume(this);
            if (ProductRef.BLEsupport) {
                bleServiceIntent = new Intent(this, MyServiceWithBle.class);
            } else {
                bleServiceIntent = new Intent(this, MyService.class);
            }
            stopService(bleServiceIntent);
            stopService(networkConnectChangedIntent);
            System.exit(0);
        }
        // restTime drops by one on every idle message.
        ProductRef.restTime--;
    }


    @Override
    protected void audioErrFunction(Messenger msg_mr, Message msg) {
        super.audioErrFunction(msg_mr, msg);
        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case MEASURE:{
                if(measurePage != null) {
                    measurePage.audioErrFunction(this, msg_mr, msg);
                }
                break;
            }
            default:
                break;
        }
    }

    /********************************BLE Part***********************************/

    /** A device found by the scan is connected when it is one of the app's devices. */
    @Override
    protected void findBleFunction(Messenger replyTo, Message msg) throws RemoteException {
        // Only devices whose names appear in ble_device_name are connected.
        connectAvaiableDevice(Arrays.asList(getResources().getStringArray(R.array.ble_device_name)));
    }


    private void connectAvaiableDevice(List<String> targetList){
        // Walks the scan list from the newest entry. On the hospital product, once a DDC device is
        // known, only its address is accepted. The first unbonded device with a listed name is
        // connected when no link is up, and the walk stops there.
        for (int i = MyServiceWithBle.mLeDevices.size() - 1; i >= 0; i--) {
            BluetoothDevice device = MyServiceWithBle.mLeDevices.get(i);
            final String deviceMac = device.getAddress();
            String deviceName = device.getName();
            int deviceState = device.getBondState();
            if ((PID.HOSPITAL.ordinal() == ProductRef.select_type) && (mPreviousDdcDeviceAddress != null) && !mPreviousDdcDeviceAddress.equals(deviceMac)) {
                Log.i(TAG, "Not preivous 7800 device " + deviceName + " : " + deviceMac);
                continue;
            }
            if ((targetList.contains(deviceName)) && (deviceState == BluetoothDevice.BOND_NONE))
            {
                Log.i(TAG, "Try to connect " + deviceName);
                Log.i(TAG, "ProductRef.bleConnected " + ProductRef.bleConnected);

                if (!ProductRef.bleConnected) {
                    connect2GattSever(device);
                    break;
                }
            }
        }
    }

    private void connect2GattSever(BluetoothDevice bleDevice) {
        // A connect timeout is armed for 8 s; btConnectSuccess removes it once the link is up.
        mHandler.postDelayed(mConnectTimeout, TimeUnit.SECONDS.toMillis(8));
        // bleConnected is set before the link is confirmed, so later scan results start no second
        // connect. The scan is stopped before connecting.
        ProductRef.bleConnected = true;
        ProductRef.bleDevice = bleDevice;
        ProductRef.connectbleDevice = ProductRef.bleDevice;
        try {
            mServiceMessenger.send(Message.obtain(null, STATUS.BLE_SCAN_STOP.ordinal()));
            mServiceMessenger.send(Message.obtain(null, STATUS.BLE_CONNECT.ordinal(), ProductRef.bleDevice));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        bleTracker(this, bleDevice.getName());
        ProductRef.deviceName = bleDevice.getName();
        bleConnectRotate();
        // Sleeps 500 ms on the calling thread after the product type has been set.
        SystemClock.sleep(500);
    }

    /** Picks the product type and its icon from the connected device name, e.g. "KD-2280". */
    private void bleConnectRotate() {
        Log.i("rob", "ProductRef.deviceName:" + ProductRef.deviceName);
        String deviceName = ProductRef.deviceName;
        // The first two characters name the product family and everything after the third the
        // model. "7800" devices change nothing here.
        Log.i("rob", "product:" + deviceName.substring(0, 2) + "   " + ProductRef.deviceName.substring(3));
        if (!ProductRef.deviceName.substring(3).equals("7800")) {
            Log.i("rob", "not 7800");
            String product = ProductRef.deviceName.substring(0, 2);
            switch (product) {
                case "KP":
                    strID = R.string.kp;
                    resID = R.drawable.main_kp;
                    ProductRef.select_type = PID.KP.ordinal();
                    break;
                case "KD": {
                    ProductRef.select_type = PID.KD.ordinal();
                    String model = ProductRef.deviceName.substring(3);
                    // Example: "KD-2072" gives KD with the BBT product and the main_kd icon. An
                    // unknown KD model sets KD but keeps the previous product, strID and resID.
                    switch (model) {
                        case "2070":
                        case "2202":
                        case "2203":
                            strID = R.string.kd_cbt;
                            resID = R.drawable.main_kd122;
                            Log.i("rob", "resid:" + resID);
                            KdRef.setProduct(KdRef.PRODUCT.CBT);
                            break;
                        case "2072":
                        case "2161":
                            strID = R.string.kd_bbt;
                            resID = R.drawable.main_kd;
                            KdRef.setProduct(KdRef.PRODUCT.BBT);
                            break;
                        case "2280":
                            strID = R.string.dtt;
                            resID = R.drawable.main_dtt;
                            KdRef.setProduct(KdRef.PRODUCT.DTT);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case "KI":
                    strID = R.string.ki;
                    resID = R.drawable.main_ki;
                    ProductRef.select_type = PID.KI.ordinal();
                    break;
                default:
                    break;
            }
            Evvavik.setRotate(this, resID);
            Log.i("rob", "ProductRef.select_type:" + ProductRef.select_type + " resID:" + resID);
        }
    }



    @Override
    public void errDialog(int POP) {
        DialogSwitch.info(this, POP);
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // An out-of-range screen_type throws in the lookup, before the switch.
        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case USERID:
            case TOP_USERID:
            case USERID2:
            {
                // Picking a user opens the user id dialog, except in hospital mode.
                ProductRef.pos = position;
                if (!ProductRef.hospitalMode)
                    errDialog(POP.USERID_SETTING.ordinal());
                break;
            }
            case NOTIFICATION: {
                ProductRef.pos = position;
                break;
            }
            case PRODUCT_SELECTOR:
                ProductSelectorPage.onListItemClick(l, v, position, id);
                break;
            case SAVE:
            case FILTER: {
                System.out.println("savePage.onListItemClick ");
                if(savePage != null){
                    savePage.onListItemClick(l, v, position, id);
                }
                break;
            }
            case LANGUAGE_SET: {
                ProductRef.select_other_language = position;
                // Without a connected network, the internet dialog shows only when there is no
                // network info at all; a known but unconnected network shows nothing.
                ConnectivityManager ConnMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = ConnMgr.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    if (info == null)
                        DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
                }
                else {
                    String url = "";
                    String language = "";
                    LANGUAGE l_lang = LANGUAGE.values()[position];
                    int SOURCE_ID = 0;
                    switch (l_lang) {
                        // OTHER downloads the language index. The five built-in languages take the
                        // entry at this position from three parallel resource arrays, but only
                        // when position is below Language.tatal_lang, and then open the download
                        // dialog.
                        case OTHER: {
                            LangIndexDownloadTask langIndexDownloadTask = new LangIndexDownloadTask();
                            langIndexDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
                            break;
                        }
                        case ENIGISH:
                        case CHINESE:
                        case DEUTSCH:
                        case FRANCE:
                        case SPANISH:
                            if (Language.tatal_lang > position) {
                                String[] arrayUrl = getResources()
                                        .getStringArray(R.array.CONTRTY_URI);
                                String[] arrayLang = getResources()
                                        .getStringArray(R.array.CONTRTY_NAME);
                                int[] arrayID = getResources()
                                        .getIntArray(R.array.CONTRTY_ID);
                                url = arrayUrl[position];
                                language = arrayLang[position];
                                SOURCE_ID = arrayID[position];
                                itemLanguage.setLanguage(language);
                                itemLanguage.setUrl(url);
                                itemLanguage.setLangType(SOURCE_ID);
                                errDialog(POP.DOWNLOAD_LANG.ordinal());
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case HISTORY:
            case HISTORY1:
            case HISTORY2:
            case HISTORY3:
            case HISTORY4:
                historyPage.onListItemClick(l, v, position, id);
                break;
            case DELETE:
            case DATA_TO_SERVER:
                deletePage.onListItemClick(l, v, position, id);
                break;
            case EMAIL:
            case EMAIL2: {
                ProductRef.pos = position;
                errDialog(POP.EMAIL_SETTING.ordinal());
                break;
            }
            case SMS:
            case SMS2: {
                ProductRef.pos = position;
                errDialog(POP.SMS_SETTING.ordinal());
                break;
            }
            case REG_PAGE: {
                registerPage.onListItemClick(l ,v,position,id);
                break;
            }
            case INIT_SETTING:
            case INIT_SETTING_INSIDE:
            case KIDENY:
            case DENTIST:
                transferPage.onListItemClick(l, v, position, id);
                break;
            case LINE_CONTACT:
                Log.d("rob", "onListItemClick: LINE");
                ProductRef.pos = position;
                // The LINE and WECHAT rows store the position and move to their web screen, which
                // the next frame builds.
                ProductRef.screen_type = SCREEN_TYPE.WEB_LINE.ordinal();
                break;


            case WECHAT_CONTACT:
                Log.d("rob", "onListItemClick: WECHAT");
                ProductRef.pos = position;
                ProductRef.screen_type = SCREEN_TYPE.WEB_WECHAT.ordinal();
                break;

            default:
                break;
        }
    }


    public void readTime() {
        // For a DTT, once FIRST50 and FIND58 are both set, both are cleared and SYNCHRONIZEDTIME
        // is sent up to 20 times. The delay before each try grows 0, 100, ... 1900, until FIRST54
        // reports a reply; FIRST54 is cleared at the end.
        if(SharedPrefsUtil.FIRST50==1){
            if(KdRef.getProduct() == KdRef.PRODUCT.DTT){
                if(SharedPrefsUtil.FIND58==1){/*現在find58*/
                    SharedPrefsUtil.FIRST50 = 0;
                    SharedPrefsUtil.FIND58 = 0;
                    ProductRef.cmd_status = CMD_STATUS.SYNCHRONIZEDTIME;
                    for (int j = 0; j < 20; j++) { /*cmd time*/
                        delay(j*100);
                        if(SharedPrefsUtil.FIRST54 != 0)
                            break;
                        else{
                            try {
                                mAudioCmdTaskGrad = new AudioCmdTaskGrad(
                                        this,
                                        getResources(),
                                        (AudioManager) getSystemService(AUDIO_SERVICE), COMMAND.SYNCHRONIZEDTIME);
                                mAudioCmdTaskGrad
                                        .executeOnExecutor(FULL_TASK_EXECUTOR);
                            } catch (Exception e) {
                                // A task that fails to start is cancelled, and the loop goes on to
                                // the next try.
                                mAudioCmdTaskGrad.cancel(true);
                            }
                        }
                    }
                    SharedPrefsUtil.FIRST54 = 0;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Moves to MEASURE when not already there, with a link up and Bluetooth on, and closes any
     * dialog first.
     */
    public static void MATAutomaticallyMeasuring() {
        if ((ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal())
                && ProductRef.bleConnected
                && (MyServiceWithBle.mBluetoothAdapter.isEnabled())) {
            MyDialog.cancel();
            sharedPreferences = activity.getSharedPreferences(
                    "data", MODE_PRIVATE);
            try {
                // The "lichi" client also gets a relax prompt in the user's stored language
                // (English by default), with English as the second language.
                if (SharedPrefsUtil.KPCID2.equals("lichi")) {
                    LANGUAGE langType = LANGUAGE.values()[SharedPrefsUtil.getValue(activity, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal())];
                    mServiceMessenger.send(Message.obtain(null,
                            STATUS.VOICE_RELAX.ordinal(), langType.ordinal(),
                            LANGUAGE.ENIGISH.ordinal()));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
        }
    }



    /********************************GA Part***********************************/
    public void initTracker(Activity context, String tracker, String name) {
        // Get tracker.
        DataDevice application = (DataDevice) context.getApplication();
        // Screen views go to the application's APP tracker under the name product_screen.
        Tracker appTracker = application.getTracker(DataDevice.TrackerName.APP_TRACKER);
        appTracker.enableAdvertisingIdCollection(true);
        // Set screen name.
        appTracker.setScreenName(tracker + "_" + name);

        // Send a screen view.
        appTracker.send(new HitBuilders.AppViewBuilder().build());
        appTracker.enableAdvertisingIdCollection(true);
        Log.v(TAG, "GA screen: " + name);
    }

    public static void bleTracker(Activity context, String deviceName) {
        DataDevice application = (DataDevice) context.getApplication();
        // Each BLE connect is sent as an event in category "BLE", action "connect", labelled with
        // the device name.
        Tracker appTracker = application.getTracker(DataDevice.TrackerName.APP_TRACKER);
        // Build and send an Event.
        appTracker.send(new HitBuilders.EventBuilder().setCategory("BLE")
                .setAction("connect").setLabel(deviceName).build());
        Log.i(TAG, "GA ble connect device name:" + deviceName);
    }

    /****************************screen shot********************************/
    public static Bitmap takeScreenShot(Activity activity) {
        // View是你需要截圖的View
        View view = activity.getWindow().getDecorView();
        // The decor view's drawing cache is cropped below the status bar, whose height is the top
        // of the visible frame. A 1080×1920 screen with a 63-pixel bar gives a 1080×1857 bitmap
        // starting at y 63.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // 獲取狀態列高度
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Log.d("jiangqq", "狀態欄的高度為:" + statusBarHeight);

        // 獲取螢幕長和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
                - statusBarHeight);
        return b;
    }

    private static boolean savePic(Bitmap b, String strFileName) {

        FileOutputStream fos = null;
        try {
            // Any file error prints its trace and returns false.
            fos = new FileOutputStream(strFileName);
            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves the current screen as a PNG at the relative path "sdcard/EvvaVik.png" and returns
     * whether the write worked.
     */
    public static boolean shoot(Activity activity) {
        // 儲存圖片到sdcard
        return savePic(takeScreenShot(activity), "sdcard/EvvaVik.png");

    }


    /** Make a standard toast that just contains a text view. */
    private static void makeTextAndShow(final Context context, final String text,
                                        final int duration) {
        // The toast keeps the context it was first made with; later calls change only its text and
        // duration.
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        }
        else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

	/** 找存放資料夾是否有華語檔，若沒有華語資料夾，提供下載 */
	public void getSDPath() {
		// When the folder is missing, entry 1 of the three language arrays is queued and its
		// download dialog opens, but only on a connected network; with no network info the
		// internet dialog shows instead.
		File file = new File("/sdcard" + "/Android/data/com.evvavik.EvvaVik/files/raw/1");
			boolean res = file.exists();
		if (!res) {
			ProductRef.select_other_language=1;
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {

				String[] Url = getResources().getStringArray(R.array.CONTRTY_URI);
				String[] Language = getResources().getStringArray(R.array.CONTRTY_NAME);
				int[] Id = getResources().getIntArray(R.array.CONTRTY_ID);
				itemLanguage.setLanguage(Language[1]);
				itemLanguage.setUrl(Url[1]);
				itemLanguage.setLangType(Id[1]);
				errDialog(POP.DOWNLOAD_TW.ordinal());
			} else if (networkInfo == null) {
				DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
			}
		} else {
			System.out.println("已有下載華語");
		}
	}

	/* 播放震動*/
	public void isPlayMusic(String netItem) {
		Log.d(TAG, "isPlayMusic: "+netItem);
		// Alarms sound in the foreground, and in the background only on MEASURE. The phone
		// vibrates for 1.5 s and the alarm is marked as playing.
		if (!SharedPrefsUtil.isBackground ||
				(SharedPrefsUtil.isBackground && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())) {
			try {
				Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(1500);
				SharedPrefsUtil.isMATAlarmPlaying = true;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				// A lost link uses the built-in connection_lost sound; other alarms use the
				// "MAT_RINGTONE" file when one is stored, and the built-in ringtone otherwise.
				if (netItem.equals("UNPLUG")){
					Log.d(TAG, "isPlayMusic: setDataResource");
					mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.connection_lost));
				} else if (!sharedPreferences.getString("MAT_RINGTONE", "").equals("")){
					mediaPlayer.setDataSource(context, Uri.parse("file://" + sharedPreferences.getString("MAT_RINGTONE", "")));
				}else{
					mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mat_ringtone));
				}
				// Maps the alarm to 0..3. AFT, AFM and AFH play only while their flag is on, and
				// their listener replays the sound at each end until that flag or
				// isMATAlarmPlaying goes off.
				int numCloseIndex = -1;
				switch (netItem) {
					case "AFT":
						numCloseIndex = 0;
						break;
					case "AFM":
						numCloseIndex = 1;
						break;
					case "AFH":
						numCloseIndex = 2;
						break;
					case "UNPLUG":
						numCloseIndex = 3;
						break;
				}
				switch (numCloseIndex) {
					case 0:
						SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
						if (SharedPrefsUtil.AFT_ON) {
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.isMATAlarmPlaying) {
										mediaPlayer.start();
									} else {
										SharedPrefsUtil.isMATAlarmPlaying = false;
										mediaPlayer.stop();
									}

								}
							});
							mediaPlayer.prepare();
							mediaPlayer.start();
						}

						break;
					case 1:
						SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
						if (SharedPrefsUtil.AFM_ON) {
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									if (SharedPrefsUtil.AFM_ON && SharedPrefsUtil.isMATAlarmPlaying) {
										mediaPlayer.start();
									} else {
										SharedPrefsUtil.isMATAlarmPlaying = false;
										mediaPlayer.stop();
									}

								}
							});
							mediaPlayer.prepare();
							mediaPlayer.start();
						}

						break;
					case 2:
						SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
						if (SharedPrefsUtil.AFH_ON) {
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									if (SharedPrefsUtil.AFH_ON && SharedPrefsUtil.isMATAlarmPlaying) {
										mediaPlayer.start();
									} else {
										SharedPrefsUtil.isMATAlarmPlaying = false;
										mediaPlayer.stop();
									}

								}
							});
							mediaPlayer.prepare();
							mediaPlayer.start();
						}
						break;
					case 3:
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								if (SharedPrefsUtil.isMATAlarmPlaying) {
									Log.d(TAG, "onCompletion: isPlaying -- start");
									mediaPlayer.start();
								} else {
									Log.d(TAG, "onCompletion: isNotPlaying -- stop");
									SharedPrefsUtil.isMATAlarmPlaying = false;
									mediaPlayer.stop();
								}
							}
						});
						Log.d(TAG, "isPlayMusic: Start isPlaying = " + mediaPlayer.isPlaying());
						// The lost-link sound is prepared and started again until the player
						// reports it is playing; its listener replays it at each end while
						// isMATAlarmPlaying stays true.
						do {
							Log.d(TAG, "isPlayMusic: Middle isPlaying = " + mediaPlayer.isPlaying());
							mediaPlayer.prepare();
							mediaPlayer.start();
						} while (!mediaPlayer.isPlaying());
						Log.d(TAG, "isPlayMusic: Final isPlaying = " + mediaPlayer.isPlaying());
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the default ringtone as the current player's source; any failure is ignored.
	 */
	private void Default() {
		try {
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			mediaPlayer.setDataSource(context, alert);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the alarm messages queued while offline, up to UNNET of them, with the credentials
	 * stored for the given channel index. The queue is then emptied, even when sending failed.
	 */
	public static class sendUnNetworkMsg extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			String index = params[0];
			try {
				for (int i = 0; i < SharedPrefsUtil.UNNET; i++) {
					System.out.println(index + "  =============   UP  UP " + SharedPrefsUtil.MAT_DATE[i]);
					ConnectServerN.sendUnNetworkMsg(sharedPreferences.getString("NOTIFI_ID" + index + ProductRef.userId, ""),
							sharedPreferences.getString("NOTIFI_SECRET" + index + ProductRef.userId, ""), SharedPrefsUtil.MAT_MSG[i], SharedPrefsUtil.MAT_DATE[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			SharedPrefsUtil.MAT_MSG = new String[100];
			SharedPrefsUtil.MAT_DATE = new String[100];
			SharedPrefsUtil.UNNET = 0;
			return null;
		}
	}

	/**
	 * Sends one notification through the channel whose index is given, with that channel's stored
	 * ID and secret.
	 */
	private class sendMsg extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				String num = params[0];
				System.out.println("============== 1 " + sharedPreferences.getString("NOTIFI_ID" + num + ProductRef.userId, ""));
				ConnectServerN.sendMsg(sharedPreferences.getString("NOTIFI_ID" + num + ProductRef.userId, ""),
						sharedPreferences.getString("NOTIFI_SECRET" + num + ProductRef.userId, ""), false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			super.onPostExecute(bmp);

		}
	}
	public void sendNotifiMsg() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// Online, a message goes to each of the five channels that has a stored name and is
			// selected for this user.
			for (int i = 0; i < 5; i++) {
				if (sharedPreferences.getString("NOTIFI_NAME" + i+ ProductRef.userId, null) != null) {
					if (SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_select[i]+ ProductRef.userId, false)) {
						sendMsg task = new sendMsg();
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(i));
					}
				}
			}

		} else {
			// Offline, up to 100 timestamped alarm texts are queued for sendUnNetworkMsg, and
			// further alarms are not recorded. Later checks overwrite earlier ones, so with LOWBAT
			// and AFM both set the text is "Movement is too small."
			if (SharedPrefsUtil.UNNET < 100) {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET] = sdf.format(date);
				if (SharedPrefsUtil.BLE_RECONNECTING_FAILED)
					SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Bluetooth reconnecting failed";
				if (SharedPrefsUtil.LOWBAT)
					SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Low Battery";
				if (SharedPrefsUtil.AFM_ON)
					SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Movement is too small.";
				if (SharedPrefsUtil.AFT_ON) {
					if (SharedPrefsUtil.AFT_H_ON)
						SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature variation is too high.";
					else if (SharedPrefsUtil.AFT_L_ON)
						SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature variation is too low.";
				}
				SharedPrefsUtil.UNNET++;
				System.out.println("*****************  " + SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET - 1]
						+ "   " + SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET - 1]);
			}
		}
	}
	/**
	 * 極片異常處理
	 */
	public void Notify() {
		// Works only with NOTIFY on. It sends the notifications, and unless the link was lost it
		// shows the MAT dialog and clears the three replay flags.
		if (ProductRef.NOTIFY) {
			sendNotifiMsg();
			if (!SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
				handler_matd.removeCallbacks(matDialog);
				handler_matd.post(matDialog);
				SharedPrefsUtil.AFT_REMUSIC = false;
				SharedPrefsUtil.AFM_REMUSIC = false;
				SharedPrefsUtil.AFH_REMUSIC = false;
			}
		}
	}
	/*極片測量, 每秒送出計時訊息給斷線處理判斷*/
	private void setTimerTask() {
		// The first tick comes after 1 s and then one every second on the timer thread; the
		// message hands each tick to matSendTimeHandler on the main thread.
		matTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				matSendTimeHandler.sendMessage(msg);
			}
		},1000, 1000);
	}
	private class waitRecord extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// "OK" marks success and sets READY false, so success is posted. "WAIT" sets READY and
			// posts nothing, leaving failNumber polling. Any other answer clears T and posts
			// failure, unless READY was left true from before.
			String result = ConnectServerN.ouChick(SharedPrefsUtil.ID, SharedPrefsUtil.secret);
			if (result.equals("OK")) {
				SharedPrefsUtil.T = "YES";
				SharedPrefsUtil.READY = false;
			} else if (result.equals("WAIT")) {
				SharedPrefsUtil.T = "";
				SharedPrefsUtil.READY = true;
			} else {
				SharedPrefsUtil.T = "";
			}
			if (!SharedPrefsUtil.READY) {
				boolean SUCCESS = SharedPrefsUtil.T.equals("YES");
				// handler belongs to the main thread, so the result runnables run there although
				// this code runs on a background thread.
				handler.removeCallbacks(SUCCESS ? success : failure);
				handler.postDelayed(SUCCESS ? success : failure, 100);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			super.onPostExecute(bmp);
		}
	}


	/**
	 * Shows an ad image loaded from ProductRef.IMAGE_URL; tapping it opens ProductRef.LINK in a
	 * viewer.
	 */
	public static class AdDialog extends Fragment {
		public static final String TAG = "AdDialog";
		private ImageView adImage;
		private int background;

		public static AdDialog newInstance() {
			return new AdDialog();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.ad_dialog_layout, container, false);
			adImage = (ImageView) rootView.findViewById(R.id.adImage);
			adImage.setOnClickListener(adLink);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The request starts as soon as the fragment is attached. Sizes 0, 0 leave the image
			// unscaled, and a failed load hides it.
			RequestQueue queue = Volley.newRequestQueue(activity);

			ImageRequest adRequest = new ImageRequest(ProductRef.IMAGE_URL, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					adImage.setImageBitmap(response);
				}
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					adImage.setVisibility(View.INVISIBLE);
				}
			});
			queue.add(adRequest);
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		protected View.OnClickListener adLink = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				connMgr.getActiveNetworkInfo();
				String adLinkUrl = ProductRef.LINK;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adLinkUrl));
				startActivity(intent);
			}
		};
	}
	private class DataBaseInit extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// The background step only publishes progress, so initData and the list layout run on
			// the UI thread in onProgressUpdate.
			publishProgress(0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			initData();
			// 依畫面類型的序號決定清單版面
			switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
				case LANGUAGE_SET:
				case USERID:
				case EMAIL:
				case SMS:
				case SMS2:
				case EMAIL2:
				case TOP_USERID:
				case USERID2:
				case OTHER_LANGUAGE:
				case LINE_CONTACT:
				case NOTIFICATION:
				case WECHAT_CONTACT:
					Log.d("rob","new SparseBooleanArray");
					// List screens get a fresh selection map and a list that starts at the top.
					ProductRef.isSelected = new SparseBooleanArray();
					setListView(0);
					langList.setVisibility(View.VISIBLE);
					break;
				case INIT_SETTING:
				case INIT_SETTING_INSIDE:
				case KIDENY:
				case DENTIST:
					PID.values()[ProductRef.select_type].ordinal();
					setListView(0);
					langList.setVisibility(View.VISIBLE);
					break;
				case TREND_WHO:
				case TREND_LINE:
				case TREND_BAR:
				case TREND_LINE_BMI:
				case TREND_LINE_FAT:
				case TREND_LINE_VISFAT:
					setListView(0);
					langList.setVisibility(View.INVISIBLE);
					break;
				case PRODUCT_SELECTOR:
					setListView(0);
					langList.setVisibility(View.VISIBLE);
					break;
				case HISTORY:
				case DELETE:
				case REG_PAGE:
				case HISTORY1:
				case HISTORY2:
				case FILTER_HISTORY:
				case HISTORY3:
				case HISTORY4:
				case DATA_TO_SERVER:
					// Record lists start one label height down, under the title row. SAVE and
					// FILTER start half a label down in portrait and at the top in landscape.
					setListView(lebelH);
					langList.setVisibility(View.VISIBLE);
					break;
				case SAVE:
				case FILTER:
					System.out.println("setListView ");
					if(isPortrait){
						setListView(lebelH/2);
					}else{
						setListView(0);
					}
					langList.setVisibility(View.VISIBLE);
					break;
				case PHOTO_LIST:
					setPhotoListView();
					langList.setVisibility(View.VISIBLE);
					break;
				case PHOTO_SAVE:
					setPhotoSaveView();
					break;
				case PHOTO_SETTING:
					setPhoneSetView();
					langList.setVisibility(View.VISIBLE);
					break;
				case DISPLAY:
					setDisplayView();
					break;
				case CAMERA_RESULT:
					System.out.println("SCAN_QR_CODE");
					setCameraView();
					break;
				default:
					break;
			}
		}
	}


}
