package evvavik.com.mainpage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.evvavik.dev.R;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvavik.Brightness;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.usb.UsbRef;
import evvavik.hospital.HospitalRef;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.misc.NameMask;
import evvavik.misc.RocID;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.NFC_Interface;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.delete.KbDelete;
import evvavik.ui.delete.KdDelete;
import evvavik.ui.delete.KeDelete;
import evvavik.ui.delete.KgDelete;
import evvavik.ui.delete.KiDelete;
import evvavik.ui.delete.KpDelete;
import evvavik.ui.delete.KwDelete;
import evvavik.ui.history.DdcHistory;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KbHistory;
import evvavik.ui.history.KdHistory;
import evvavik.ui.history.KeHistory;
import evvavik.ui.history.KgHistory;
import evvavik.ui.history.KiHistory;
import evvavik.ui.history.KlHistory;
import evvavik.ui.history.KpHistory;
import evvavik.ui.history.KwHistory;
import evvavik.ui.measure.KbMeasure;
import evvavik.ui.measure.KdMeasure;
import evvavik.ui.measure.KeMeasure;
import evvavik.ui.measure.KgMeasure;
import evvavik.ui.measure.KiMeasure;
import evvavik.ui.measure.KpMeasure;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.result.HospitalResult;
import evvavik.ui.result.KdResult;
import evvavik.ui.result.KeResult;
import evvavik.ui.result.KgResult;
import evvavik.ui.result.KiResult;
import evvavik.ui.result.KpResult;
import evvavik.ui.result.KsResult;
import evvavik.ui.result.ResultPage;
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
import evvavik.ui.transfer.KdTransfer;
import evvavik.ui.transfer.KeTransfer;
import evvavik.ui.transfer.KgTransfer;
import evvavik.ui.transfer.KiTransfer;
import evvavik.ui.transfer.KpTransfer;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.trend.KbTrendWithMpa;
import evvavik.ui.trend.KdTrend;
import evvavik.ui.trend.KeTrend;
import evvavik.ui.trend.KgTrendWithMpa;
import evvavik.ui.trend.KiTrendWithMpa;
import evvavik.ui.trend.KpTrendWithMpa;
import evvavik.ui.trend.KwTrend;
import evvavik.ui.trend.TrendPage;

/**
 * Main screen activity. It picks the page object for each screen from the per-product arrays
 * below, and redraws shared widgets from backGroundHandler.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface
		, KP_Interface{
    int strID;
    int resID;
	static SharedPreferences sharedPreferences=null;

	public static ViewPager historyVp;
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;

	public static final int READING_MODE_PEAKHOLD_4SEC = 0;
	public static final int READING_MODE_CLINICAL_2MIN = 1;
	private static final int REQUEST_CODE_PERMISSION = 300;

	public static EvvaVikActivity activity;

	private static Toast toast;
	private static AudioCmdTaskGrad mAudioCmdTaskGrad;

	private static long onDestroyAt;
	private static long onStartAt;

	Intent intent;

	Tag tagFromIntent;

	int j = 0;
	int sleepCount = 0;
	int close = 0;

	private Timer matTimer;

	private boolean selectAllValue;
	private CheckBox selectAll;

	private ImageView adImage;
	private Rect avgRcct;
	private Rect emailRcct;
	private Rect modeRcct;
	private Rect result_Bt1;
	private Rect result_Bt2;
	private Rect result_Bt3;
	private Rect smsRcct;
	private Rect stopRcct;

	int memorycount = 0;
	Brightness bright = new Brightness(this);

	boolean chickLangDate = false;
	boolean fityRestart = false;

	public MediaPlayer mediaPlayer = new MediaPlayer();

	private Context context = this;

	private Handler handler2 = new Handler();
	private Handler handler = new Handler();
	private Handler handler_matd = new Handler();
	private Handler handler_mat_bat = new Handler();
	private Handler handler_mat_bt_err = new Handler();

	int NFC_CMD = 0;
	public int result_count = 0;
	private boolean doDrawing = false;

	/**
	 * Static, so one cached pool is shared by every instance of this activity.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

	private int background_id = 0;

	/**
	 * Reports a failed Bluetooth link. It reads the static activity field, so that field must be
	 * set before this runs. runOnUiThread lets it be posted from any thread.
	 */
	public static Runnable btConnectErr = new Runnable(){
		public void run(){
			// With the adapter off, the dialog is only cancelled and no link-fail alert is shown.
			if (!MyServiceWithBle.mBluetoothAdapter.isEnabled()) {
				MyDialog.cancel();
				return ;
			}
			if( !ProductRef.bleConnected )
			{
				// With no dialog open there is nothing to replace, so the alert is skipped.
				if( MyDialog.dialog == null )
				{
					return ;
				}
				activity.runOnUiThread(new Runnable(){
					public void run(){
						MyDialog.showErrMsgAlert(R.drawable.dialog_link_fail, "", 0);
					}});
			}
		}
	};

	public static Runnable btConnectSuccess = new Runnable(){
		public void run(){
			MATAutomaticallyMeasuring();
		}
	};

	private static boolean dialogLowBAT = true;

	private static int nfc_value_pressure = 0;

	static int preOrientation = -100;
	static int curOrientation = -100;


	// Refreshes the screen, the product icons, the user name, the clock and the register button
    private Handler backGroundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (UsbRef.isUsbDeviceAttached && !UsbRef.isConnecting) {
				UsbRef.requestPermission();
			}
			// Redraws only when the screen type changed or refashScreen is set. The product screen
			// is also redrawn while its background is not main_bg.
			if (ProductRef.pre_screen_type == ProductRef.screen_type && !ProductRef.refashScreen) {
				if (ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal() && background_id != R.drawable.main_bg) {
					// If changContext fails, pre_screen_type keeps its old value and refashScreen
					// stays set, because the return skips the clear at the end. The next message
					// retries the redraw.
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
				// An out-of-range select_type throws here. The empty catch swallows it, so prePID
				// is not updated on that pass.
				switch (PID.values()[ProductRef.select_type]) {
					case KP:
						// Alpha 255 draws the device icon at full opacity (connected or active).
						// Alpha 100 dims it; alpha 0 hides it.
						if(SharedPrefsUtil.LOWBAT){
							drawKsLowBat();
						}
						if (ProductRef.curPID == PID.KP) {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
								// j is 1 once the dentist layout is drawn, so it is drawn once per
								// visit to the main screen. Leaving the main screen resets j to 0.
								if ((SharedPrefsUtil.KPCID2.equals("dentist") || SharedPrefsUtil.KPCID2.equals("Jiamei")) && j == 0) {
									changContext(ProductRef.screen_type);
									drawDentist();
									j = 1;
								}
								if (!SharedPrefsUtil.isTouchingViewMeasureIcon && ProductRef.bleConnected) {
                                    mainViewImg[0].getDrawable().setAlpha(255);
									mainViewImg[0].invalidate();
								}
							} else {
								j = 0;
								if (ProductRef.bleConnected && ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
                                    mainBarViewImg[0].getDrawable().setAlpha(255);
									mainBarViewImg[0].invalidate();
								}
							}
						} else {
							if (msg.arg1 == SCREEN_TYPE.MAIN.ordinal()) {
								// When KP is no longer current, the dentist layout is undone and
								// KPCID2 is set to " " so it no longer matches.
								if (j==1){
									j=0;
									SharedPrefsUtil.KPCID2=" ";
									changContext(ProductRef.screen_type);
								}
								// && binds before ||, so this reads (connected and a device is
								// current) or touching. That branch leaves the alpha unchanged.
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
							// For KI, a plugged headset counts as a connection, as it does for KD
							// below.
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
						// On the calendar page the KD icon alpha is left unchanged.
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
                            // A BBT product on the result screen hides the bar icon entirely.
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
				ProductRef.prePID = ProductRef.curPID ;
			} catch(Exception e) {
			}


			try{
				if (ProductRef.select_type == PID.HOSPITAL.ordinal()){
					// Hospital IDs of 6 characters or fewer leave the name text unchanged.
					if(ProductRef.userIdstr.length() > 6){
						int version = 0;
						// The history-to-result screen takes the version of the stored record;
						// other screens take the current version.
						if (SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() == ProductRef.screen_type)
							version = HospitalRef.getDataVersion();
						else
							version = HospitalRef.getVersion();
						// Version 1, or version 3 with card type 1, shows a masked name and ID.
						// Version 2, or version 3 with card type 2, shows them in full. The
						// version-3 tests use getVersion() even when the data version was chosen.
						// Any other combination leaves the text as it was.
						if(version == 1 || (HospitalRef.getVersion() ==3 && HospitalRef.getCardType() == 1)){
							userNameTextview.setText(new NameMask(ProductRef.userName).toString() +  "\n" + new RocID(ProductRef.userIdstr).MaskString());
						}
						else if (version == 2 || (HospitalRef.getVersion() ==3 && HospitalRef.getCardType() == 2)){
							userNameTextview.setText(ProductRef.userName + "\n" + ProductRef.userIdstr);
						}
						userNameTextview.invalidate();
					}
				}else if(userNameTextview != null) {
					// userId is zero-based but shown one-based: userId 0 and name Amy give "(1)
					// Amy". The page is reloaded only when this text changes.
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

			// Text is set only when the formatted value changes, so each tick does not force a
			// redraw.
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
					// Non-short-circuit & reads all five values. The button enables only when none
					// of them is null.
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

			// Cleared only when the handler runs to the end. An early return above keeps it set.
			ProductRef.refashScreen=false;
		}
	};

	private DeletePage deletePage=null;
	/**
	 * Entries are positional. A null slot means no page of this kind, and the arrays differ in
	 * length (8 to 10 entries). Any index into them needs both a bound check and a null check.
	 */
	private final DeletePage[] Page_delete = {
			new KpDelete(this),
			new KdDelete(this),
			new KgDelete(this),
			null,
			new KiDelete(this),
			new KeDelete(this),
			null,
			new KbDelete(this),
			new KwDelete(this)
	};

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

	/**
	 * Every slot holds a KdTransfer except slot 2 (KdCbtTransfer) and slot 9 (KdBbtTransfer).
	 */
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

	private MeasurePage measurePage=null;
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
	 * Some page classes repeat at several positions, each as a separate instance: KpResult at 0
	 * and 6, KdResult at 1 and 8.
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


}
