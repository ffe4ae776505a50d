package evvavik.com.mainpage;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvavik.dev.R;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.kg.KgFunc;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_Interface;
import evvavik.kp.KpFunc;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.ProductSelectorPage;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.DialogSwitch;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.language.LangIndexDownloadTask;
import evvavik.ui.language.Language;
import evvavik.ui.language.OtherLangItem;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.save.SavePage;
import evvavik.ui.transfer.TransferPage;

/**
 * Idle-bus messages, audio errors and list clicks are routed by ProductRef.screen_type and
 * ProductRef.select_type, both stored as enum ordinals.
 */
public class EvvaVikActivity extends UiListFrame implements
        SubFunctionBar, MainFunctionBar,
        ViewFunction, NFC_Interface, KP_Interface
{

    private DeletePage deletePage =null;
    private SavePage savePage =null;
    private RegisterPage registerPage =null;
    private TransferPage transferPage =null;
    private MeasurePage measurePage =null;
    private HistoryPage historyPage =null;
    /**
     * This is read by the static methods, which need it set first.
     */
    public static EvvaVikActivity activity;
    int strID, resID;
    public OtherLangItem itemLanguage = new OtherLangItem();

    private static int nfc_value_pressure = 0;


    @Override
    public void busIdelFunction(Messenger msg_mr, Message msg) throws RemoteException {
        super.busIdelFunction(msg_mr, msg);
        // While an NFC read is active after init, no screen handler runs. The exit check and the
        // restTime decrement below still run.
        if ((ProductRef.isReadNFCV == true) && (ProductRef.isInitFinished == true))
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
                                // On KI transfer, every idle call blocks this thread for 500 ms
                                // before the page handles it.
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
                            if (ProductRef.isNFC == true) {
                                // A pressure of 170 resets the no-data counter even when it equals
                                // the previous reading, so a repeated 170 never counts as missing
                                // data. Any other repeated value leaves noDataTime as it is.
                                if ((nfc_value_pressure != ProductRef.value_pressure) || (ProductRef.value_pressure == 170))
                                    ProductRef.noDataTime = 0;
                                // This is static, so the last pressure survives a new activity
                                // instance and is compared on the next idle call.
                                nfc_value_pressure = ProductRef.value_pressure;
                                // A zero reading is tolerated until noDataTime exceeds 10. A stuck
                                // non-zero reading is tolerated only until it exceeds 3. Either
                                // way the stop command is written three times, 300 ms apart, which
                                // blocks this thread for about 0.9 s before the wave stops and the
                                // screen returns to MAIN.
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
                        if (ProductRef.isNFC == true) {
                            if (ProductRef.select_type == PID.KP.ordinal()) {
                                // On history screens with KP over NFC, the stop command is written
                                // again on every idle call.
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
                            if (ProductRef.isNFC == true) {
                                int screen_type = ProductRef.screen_type;
                                if (screen_type == SCREEN_TYPE.RESULT.ordinal()) {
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
        // System.exit never returns, so restTime is not decremented on this path. A fresh Intent
        // naming the running service class is enough to stop it.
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
        // This is decremented once per idle call with no lower bound here.
        ProductRef.restTime--;
    }


    static SharedPreferences sharedPreferences;
    private static Toast toast;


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
    private static ExecutorService FULL_TASK_EXECUTOR = (ExecutorService) Executors
            .newCachedThreadPool();


    /**
     * The list is scanned from last to first, and at most one device is connected per call. Only
     * unbonded devices whose name is in targetList qualify. In hospital mode with a remembered
     * address, every other address is skipped. While bleConnected is true, matches are only
     * logged.
     */
    private void connectAvaiableDevice(List<String> targetList){
        for (int i = MyServiceWithBle.mLeDevices.size() - 1; i >= 0; i--) {
            BluetoothDevice device = MyServiceWithBle.mLeDevices.get(i);
            final String deviceMac = device.getAddress();
            String deviceName = device.getName();
            int deviceState = device.getBondState();
            if ((PID.HOSPITAL.ordinal() == ProductRef.select_type) && (mPreviousDdcDeviceAddress != null) && (mPreviousDdcDeviceAddress.equals(deviceMac) == false)) {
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
        // The 8 s (8000 ms) timeout is posted before anything else, so it fires even if sending to
        // the service fails.
        mHandler.postDelayed(mConnectTimeout, TimeUnit.SECONDS.toMillis(8));
        // The flag is set before messaging, so a scan result arriving meanwhile cannot start a
        // second connect. It stays set if send throws.
        ProductRef.bleConnected = true;
        ProductRef.bleDevice = bleDevice;
        ProductRef.connectbleDevice = ProductRef.bleDevice;
        try {
            // Scanning is stopped before the connect request is sent.
            mServiceMessenger.send(Message.obtain(null, STATUS.BLE_SCAN_STOP.ordinal()));
            mServiceMessenger.send(Message.obtain(null, STATUS.BLE_CONNECT.ordinal(), ProductRef.bleDevice));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        bleTracker(this, bleDevice.getName());
        ProductRef.deviceName = bleDevice.getName();
        bleConnectRotate();
        // This blocks the caller for 500 ms after requesting the connection.
        SystemClock.sleep(500);
    }

    /** Picks the product type and its icon from the connected device name, e.g. "KD-2280". */
    private void bleConnectRotate() {
        Log.i("rob", "ProductRef.deviceName:" + ProductRef.deviceName);
        String deviceName = ProductRef.deviceName;
        Log.i("rob", "product:" + deviceName.substring(0, 2) + "   " + ProductRef.deviceName.substring(3));
        // The name is read as "XX-NNNN". For "KD-2280", the product is "KD" and the model is
        // "2280", and index 2 is skipped. Names shorter than 3 characters throw here. "7800" names
        // change nothing.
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
            // For an unknown product or KD model, strID and resID keep their previous values, so
            // the previous icon, or 0 before any match, is passed on. An unknown KD model still
            // sets select_type to KD.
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
        // cases are SCREEN_TYPE ordinals
        int screenType = SCREEN_TYPE.values()[ProductRef.screen_type].ordinal();
        // The cases are literal ordinals, so reordering or inserting SCREEN_TYPE constants
        // silently changes which branch runs. An out-of-range screen_type throws in values()[...]
        // above.
        switch (screenType) {
            case 7:
            case 18:
            case 21:
            {
                ProductRef.pos = position;
                // pos is stored even in hospital mode, where the user-ID dialog is skipped.
                if (!ProductRef.hospitalMode)
                    errDialog(POP.USERID_SETTING.ordinal());
                break;
            }
            case 46: {
                ProductRef.pos = position;
                break;
            }
            case 22:
                ProductSelectorPage.onListItemClick(l, v, position, id);
                break;
            case 8:
            case 31: {
                System.out.println("savePage.onListItemClick ");
                if(savePage != null){
                    savePage.onListItemClick(l, v, position, id);
                }
                break;
            }
            case 4: {
                ProductRef.select_other_language = position;
                ConnectivityManager ConnMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = ConnMgr.getActiveNetworkInfo();
                // The error dialog appears only when there is no active network at all. A network
                // that exists but is not connected does nothing.
                if (info == null || !info.isConnected()) {
                    if (info == null)
                        DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
                }
                else {
                    String url = "";
                    String language = "";
                    // The row position is used directly as a LANGUAGE ordinal, so the list rows
                    // must follow the enum order.
                    LANGUAGE l_lang = LANGUAGE.values()[position];
                    int SOURCE_ID = 0;
                    switch (l_lang) {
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
                            // The same position indexes three resource arrays, which must stay
                            // parallel and at least tatal_lang long.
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
            case 2:
            case 29:
            case 30:
            case 35:
            case 36:
                // Unlike savePage, historyPage, deletePage, registerPage and transferPage are used
                // without a null check, so each must already exist while its screen is shown.
                historyPage.onListItemClick(l, v, position, id);
                break;
            case 11:
            case 37:
                deletePage.onListItemClick(l, v, position, id);
                break;
            case 9:
            case 15: {
                ProductRef.pos = position;
                errDialog(POP.EMAIL_SETTING.ordinal());
                break;
            }
            case 10:
            case 14: {
                ProductRef.pos = position;
                errDialog(POP.SMS_SETTING.ordinal());
                break;
            }
            case 25: {
                registerPage.onListItemClick(l ,v,position,id);
                break;
            }
            case 5:
            case 34:
            case 44:
            case 45:
                transferPage.onListItemClick(l, v, position, id);
                break;
            case 42:
                Log.d("rob", "onListItemClick: LINE");
                ProductRef.pos = position;
                // LINE and WECHAT rows only record the row and switch screens. The web screen
                // reads pos later.
                ProductRef.screen_type = SCREEN_TYPE.WEB_LINE.ordinal();
                break;


            case 48:
                Log.d("rob", "onListItemClick: WECHAT");
                ProductRef.pos = position;
                ProductRef.screen_type = SCREEN_TYPE.WEB_WECHAT.ordinal();
                break;

            default:
                break;
        }
    }


    public void readTime() {
        // This runs only for a DTT product when both FIRST50 and FIND58 are 1. Both are cleared
        // first, so one pair of flags triggers one sync.
        if(SharedPrefsUtil.FIRST50==1){
            if(KdRef.getProduct() == KdRef.PRODUCT.DTT){
                if(SharedPrefsUtil.FIND58==1){/*現在find58*/
                    SharedPrefsUtil.FIRST50 = 0;
                    SharedPrefsUtil.FIND58 = 0;
                    ProductRef.cmd_status = CMD_STATUS.SYNCHRONIZEDTIME;
                    COMMAND cmd = COMMAND.SYNCHRONIZEDTIME;
                    // Up to 20 attempts are made, each starting a new sync task on the cached
                    // pool. The delay argument grows 0, 100, …, 1900, summing to 19000. The loop
                    // stops once FIRST54 turns non-zero, and FIRST54 is cleared afterwards for the
                    // next round.
                    for (int j = 0; j < 20; j++) { /*cmd time*/
                        delay(j*100);
                        if(SharedPrefsUtil.FIRST54 != 0)
                            break;
                        else{
                            try {
                                mAudioCmdTaskGrad = new AudioCmdTaskGrad(
                                        this,
                                        getResources(),
                                        (AudioManager) getSystemService(AUDIO_SERVICE), cmd);
                                mAudioCmdTaskGrad
                                        .executeOnExecutor(FULL_TASK_EXECUTOR);
                            } catch (Exception e) {
                                mAudioCmdTaskGrad.cancel(true);
                            }
                        }
                    }
                    SharedPrefsUtil.FIRST54 = 0;
                }
            }
        }
    }

    private static AudioCmdTaskGrad mAudioCmdTaskGrad;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * This is static and uses the static activity, which must be set before the call. screen_type
     * becomes MEASURE last, so repeated calls while measuring do nothing.
     */
    public static void MATAutomaticallyMeasuring() {
        if ((ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal())
                && (ProductRef.bleConnected == true)
                && (MyServiceWithBle.mBluetoothAdapter.isEnabled())) {
            MyDialog.cancel();
            sharedPreferences = activity.getSharedPreferences(
                    "data", MODE_PRIVATE);
            try {
                if (SharedPrefsUtil.KPCID2.equals("lichi")) {
                    // The language is stored per user under "language" + userId and defaults to
                    // English.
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
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The drawing cache is left enabled after the capture.
        Bitmap b1 = view.getDrawingCache();

        // 獲取狀態列高度
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Log.d("jiangqq", "狀態欄的高度為:" + statusBarHeight);

        // 獲取螢幕長和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The status bar strip is cut from the top. For example, a 1920-pixel display with a
        // 72-pixel bar gives 1848 rows starting at y = 72. The display size must not exceed the
        // cached bitmap, or createBitmap throws.
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
                - statusBarHeight);
        return b;
    }

    private static boolean savePic(Bitmap b, String strFileName) {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            // PNG is lossless, so the quality value 90 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            // True means the file was written. Any exception is logged and returns false.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each call overwrites the same file.
     */
    public static boolean shoot(Activity activity) {
        // 儲存圖片到sdcard
        return savePic(takeScreenShot(activity), "sdcard/EvvaVik.png");

    }


    /** Make a standard toast that just contains a text view. */
    private static void makeTextAndShow(final Context context, final String text,
                                        final int duration) {
        // A single toast is reused, so rapid calls replace the text instead of queuing. The first
        // context passed is the one kept.
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        }
        else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

}
