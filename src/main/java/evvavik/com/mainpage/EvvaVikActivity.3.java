package evvavik.com.mainpage;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvavik.dev.R;

import nfc.com.NfcATagFn;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.InductTitle;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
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
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawThread;
import evvavik.pub.BLE_SET;
import evvavik.pub.NFC_Interface;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.result.ResultPage;
import evvavik.ui.trend.KwTrend;
import evvavik.ui.trend.TrendPage;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface {
    private static final String TAG = "nfcflow";

    private boolean selectAllValue;
    private CheckBox selectAll;

    Tag tagFromIntent;
    private Handler handler2 = new Handler();
    private boolean doDrawing = false;		// set while a frame is being drawn
	private TrendPage trendPage = null;
	private ResultPage resultPage = null;
    private MeasurePage measurePage = null;		// measure page

    private NfcAdapter mAdapter;

    private void ndefIntent(int[] parcelables){
        Log.i(TAG, "May be Ndef");
        new NDEFReadTask(this, parcelables).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void nfcvIntent(Intent intent){
        Log.i(TAG, "May be NfcV");
        int cnt = 0;

        tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        dataDevice = (DataDevice) getApplication();
        dataDevice.setCurrentTag(tagFromIntent);

        ST.GetSystemInfoAnswer = null;
        // Sends the system-info command up to five times, stopping at the first answer whose first
        // byte is 0.
        do {
            ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);
            cnt++;
        } while ((ST.GetSystemInfoAnswer[0] != 0) && (cnt < 5));

        // Returns when decoding fails, when the retry count has reached five, or while
        // ProductRef.isReadNFCV is set, so no task starts in those cases.
        if (!ST.DecodeGetSystemInfoResponse(dataDevice) || cnt >= 5 || ProductRef.isReadNFCV) {
            return;
        }
        // Voice is stopped before a new read starts. A failed send is ignored so that tag handling
        // still goes on.
        try {
            mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
            isSpeaking = false;
        } catch (Exception e) {
        }
        Log.i(TAG, "May be NfcV4");
        // On the user-ID screen, a tag becomes a UID write target while MyDialog is showing, and
        // is otherwise read as a measurement.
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
                // In initial settings, a write happens only when ProductRef.isAdvanced is false;
                // otherwise the tag is ignored.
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
        // A nonzero first status byte ends USB handling before isUsbReadMode is set.
        if(b[0]!=0)
            return;
        else
            ProductRef.isUsbReadMode = true;

        dataDevice = (DataDevice) getApplication();

        ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tagFromIntent, dataDevice);

        if (!ST.DecodeGetSystemInfoResponse(dataDevice) || ProductRef.isReadNFCV) {
            // Clears the USB mode set above, so a failed decode does not leave the flag on.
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
        ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();
        ProductRef.select_type = pid.ordinal();
        ProductRef.curPID = pid;
        // Blocks the calling thread for 500 ms between setting the product fields and the NFC and
        // rotation setup.
        SystemClock.sleep(500);

        ProductRef.isNFC = true;
        Evvavik.isNFC_Product(this, pid);
        Evvavik.setRotate(this);
        ProductRef.autoSwitchScreen = autoSwitchScreen;
    }

    @Override protected void onPause() {
        super.onPause();
        if (ProductRef.deviceWithNFC) {
            // The adapter is fetched lazily. Foreground dispatch is turned off only when an
            // adapter exists and is enabled.
            if (mAdapter == null)
                mAdapter = NfcAdapter.getDefaultAdapter(this);

            if (mAdapter != null) {
                if (mAdapter.isEnabled())
                    mAdapter.disableForegroundDispatch(this);
            }
        } else
            System.out.println("Phone without NFC");
    }

    public void backFunction() {
    	switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
	        case TREND_LINE:
	        	// On a KwTrend page, Back first tries to restore the multi-trend view. If that
	        	// succeeds, it consumes the key and leaves the screen unchanged.
	        	if (trendPage instanceof KwTrend && ((KwTrend)trendPage).restoreMutiTrend())
	        		return;
	            break;
	    }
    	super.backFunction();
    }

    private void isodepIntent(Intent intent) {
        Log.i(TAG, "May be NfcA");    final Bundle extras = intent.getExtras();
            NfcATagFn fn = new NfcATagFn(this);
            ProductRef.mTag = fn.OpenTag(intent);
        try {
            final byte[] tmp;
            Tag tag = extras.getParcelable(NfcAdapter.EXTRA_TAG);
            tmp = fn.ChipID(tag);


            // Masks the first chip ID byte to 0..255. Only 0x6a and 0x64 are routed by screen; any
            // other ID goes to a read task built without the intent.
            int id = tmp[0] & 0x000ff;
            switch (id) {
                case 0x6a:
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

    public void languageSpeaker(int playLanguage) throws RemoteException {
        // The hospital product reads a single language key. Other products read a key suffixed
        // with the user ID. Both default to -1.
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
        // doDrawing together with synchronized skips a frame requested while another frame is
        // still being drawn. The flag is cleared at the end so the next call can draw.
        if (ProductRef.isActRunning && !doDrawing) {
            super.doDraw(g);
            doDrawing = true;
            // The background handler gets the current screen type on every accepted frame, even
            // when nothing is drawn below.
            Message msg = backGroundHandler.obtainMessage();
            msg.arg1 = ProductRef.screen_type;
            drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
            backGroundHandler.sendMessage(msg);

            // draw only when the previous screen type matches the current one
            if (ProductRef.pre_screen_type == ProductRef.screen_type) {
            	switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                    case PRODUCT:
                        // The product screen overrides the per-screen delay set above with 5.
                        drawThread.setProcessTime(5);
                        if (g != null) {
                        	Evvavik.doDraw(this, g, isPortrait);
                            InductTitle.doDraw(this, g);
                        }
                        break;
                    default:
                        // screen type ordinals
                        switch (ProductRef.screen_type) {
                            case 3:
                                KP_Who.doDraw(this, g);
                                break;
                            case 33:
                                BLE_SET.doDraw(this, g);
                                break;
                            case 6:
                                measurePage.doDraw(this, g);
                                break;
                            case 12:
                                if (ProductRef.select_type == PID.KB.ordinal())
                                    measurePage.doDraw(this, g);
                                else
                                    resultPage.doDraw(g, isPortrait);
                                break;
                            case 13:
                            case 27:
                                resultPage.doDraw(g, isPortrait);
                                break;
                            case 46:
                                // WATEREBACK is cleared after one waitRecord task is started, so
                                // one flag set starts exactly one task. Removing callbacks first
                                // keeps at most one waitReaback pending.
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
        new Paint();
        layoutFrame = (AbsoluteLayout) findViewById(R.id.frameLayout);
        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
            case PRODUCT:
                layoutFrame.setBackgroundResource(R.drawable.main_bg);
                break;
            default:
                layoutFrame.setBackgroundResource(isPortrait ? R.drawable.port_bg : R.drawable.land_bg);
                break;
        }
        for (int i = 0; i < 5; i++) {
            // Base positions are scaled per orientation and truncated to int; for example 100 with
            // scaleX 1.5 gives 150, and 101 with 1.5 gives 151.
            mainPos[i][0] = (int)(APP.mainPos[orientation][i][0] * scaleX);
            mainPos[i][1] = (int)(APP.mainPos[orientation][i][1] * scaleY);
            functionPos[i][0] = (int)(APP.functionPos[orientation][i][0] * scaleX);
            functionPos[i][1] = (int)(APP.functionPos[orientation][i][1] * scaleY);
        }
        Log.d("changContext","974");
        changContext(ProductRef.screen_type);
        // Each surface change builds a new draw thread bound to the current holder.
        drawThread = new SurfaceDrawThread(this, holder);
        drawThread.setProcessTime(SleepTime.getDelay(ProductRef.screen_type));
        if (!drawThread.isAlive())
            drawThread.start();
    }

    public void checkSelectAll(){
        // Starts true, so an empty list checks the select-all box. The loop stops at the first
        // unselected row.
        selectAllValue = true;
        for(int i = 0; i < ProductRef.resultDataAdpter.getCount(); i++){
            selectAllValue = selectAllValue && ProductRef.isSelected.get(i);
            if(!selectAllValue)
                break;
        }
        selectAll.setChecked(selectAllValue);
    }

    private static long onStartAt;
    @Override
    protected void onStart() {
        super.onStart();
        // The start time is recorded only on API 26 and above.
        if(Build.VERSION.SDK_INT >= 26) {
            onStartAt = System.currentTimeMillis();
        }
        // Analytics start is reported only when the previous screen type differs from the current
        // one. The stop below is reported whenever the previous type is not -1.
        if (ProductRef.pre_screen_type != ProductRef.screen_type)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.reportActivityStart(this);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (ProductRef.pre_screen_type != -1)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.reportActivityStop(this);
        }
    }
}
