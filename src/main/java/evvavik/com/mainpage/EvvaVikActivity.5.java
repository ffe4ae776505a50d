package evvavik.com.mainpage;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.achartengine.ChartFactory;
import evvavik.CMD_STATUS;
import evvavik.COMMAND;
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
import evvavik.ke.KeRef;
import evvavik.kg.KgFunc;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.kp.KpFunc;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.KwRef;
import evvavik.misc.DataEdit;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.Email;
import evvavik.pub.LINE;
import evvavik.pub.NFC_Interface;
import evvavik.pub.Notification;
import evvavik.pub.POP;
import evvavik.pub.SMS;
import evvavik.pub.UserId;
import evvavik.pub.WECHAT;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.language.Language;
import evvavik.ui.language.Language_Other;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.result.KdBbtResult;
import evvavik.ui.save.SavePage;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.trend.TrendPage;

public class EvvaVikActivity extends UiListFrame implements
        SubFunctionBar,
        MainFunctionBar,
        ViewFunction, NFC_Interface, KP_Interface {
    /**
     * Static, so all activity instances share this one cached pool. Tasks started with
     * executeOnExecutor on it can run at the same time.
     */
    private static ExecutorService FULL_TASK_EXECUTOR =
            (ExecutorService) Executors.newCachedThreadPool();
    /**
     * Static and overwritten by each new command, so it refers only to the most recently started
     * task.
     */
    private static AudioCmdTaskGrad mAudioCmdTaskGrad;

    /**
     * Touch hit areas stay null until their screen sets them, so every check tests for null before
     * contains.
     */
    private Rect modeRcct;
    private Rect smsRcct;
    private Rect emailRcct;
    private Rect stopRcct;
    private Rect result_Bt1;
    private Rect result_Bt2;
    private Rect result_Bt3;
    private Rect avgRcct;

    private Handler handler2 = new Handler();
    private DeletePage deletePage = null;
    private SavePage savePage = null;
    private TrendPage trendPage = null;
    private RegisterPage registerPage = null;
    private TransferPage transferPage = null;
    private MeasurePage measurePage = null;
    private HistoryPage historyPage = null;

    int close = 0;

    @Override
    public void initData() {
        // case labels are SCREEN_TYPE ordinals
        int screen = SCREEN_TYPE.values()[ProductRef.screen_type].ordinal();
        // The lookup then ordinal gives back screen_type itself, but an out-of-range value throws
        // before the switch. Reordering SCREEN_TYPE silently remaps every numeric case below.
        switch(screen) {
            case 8:
            case 31: {
                System.out.println("savePage.initData ");
                // With no save page yet, a redraw is requested instead, so initialisation happens
                // when the screen is rebuilt.
                if (savePage != null) {
                    savePage.initData(scaleX);
                } else {
                    ProductRef.refashScreen = true;
                }
                break;
            }
            case 16:
            case 17:
            case 38:
            case 39:
            case 40: {
                // trendPage is assumed non-null here. Unlike the save and history pages, there is
                // no check.
                trendPage.initData(this);

                // Every view added below takes the next viewIndex, so the order of the addView
                // calls sets their stacking order.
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

                        // SelectMode indexes itemResid directly, so it must stay within that
                        // array's range.
                        iv.setImageResource(
                                KeRef.itemResid[KeRef.SelectMode]);
                        // The constructor takes width, height, x and y, so typePOS holds the
                        // position at [0],[1] and the size at [2],[3].
                        listViewLP = new AbsoluteLayout.LayoutParams(
                                TrendPage.typePOS[2], TrendPage.typePOS[3],
                                TrendPage.typePOS[0], TrendPage.typePOS[1]);
                        layoutFrame.addView(iv, viewIndex++, listViewLP);
                        break;
                    }
                    case KD: {
                        Log.v(TAG, "KdRef.MODE " + KdRef.SelectMode
                                + ",  PRODUCT " + KdRef.getProduct().toString());

                        // AMBIENT draws no mode switch, BASAL draws it only for the CBT product,
                        // and every other mode always draws it.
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
            case 2:
            case 29:
            case 30:
            case 32:
            case 35:
            case 36:
            case 47: {
                if (historyPage != null) {
                    historyPage.initData();
                }
                break;
            }
            case 25:
                // registerPage, transferPage and deletePage are assumed non-null on their screens.
                // They are not checked.
                registerPage.initData(this);
                break;
            case 34:
            case 44:
            case 45:
                transferPage.initData(this, scaleX);
                break;
            case 5:
                transferPage.initData(this, scaleX);
                break;
            case 4:
                Language.initData(this);
                break;
            case 23:
                Language_Other.initData(this);
                break;
            case 3: {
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
            case 7:
            case 18:
            case 21:
                UserId.initData(this);
                break;
            case 46: {
                Notification.initData(this);
                break;
            }
            case 9:
            case 15:
                Email.initData(this);
                break;
            case 10:
            case 14:
                SMS.initData(this);
                break;
            case 42: {
                Log.d("lee", "initData: LINE");
                LINE.initData(this);
                break;
            }
            case 48: {
                Log.d("lee", "initData: WECHAT");
                WECHAT.initData(this);
                break;
            }
            case 11:
            case 37:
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
                        // Action 1 is MotionEvent.ACTION_UP, so every touch handler here fires
                        // when the finger lifts, not when it presses.
                        if (1 == event.getAction()) {
                            if (measurePage != null) {
                                measurePage.onTouchEvent(event);
                            }
                        }
                        break;
                    case KP:
                    {
                        if (1 == event.getAction()) {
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
                                    // The PID is cleared unless the link is BLE on a Gen2 module,
                                    // which keeps its current PID after the stop.
                                    if( (!ProductRef.isBLE) || (!ProductRef.isGen2BTModule)) {
                                        ProductRef.curPID = PID.NULL;
                                    }
                                }
                                // Stops the wave loop on every stop path, whichever transport is
                                // in use.
                                WaveMoveTask.waveLoop = false;
                            }
                        }

                        break;
                    }
                    case KI: {
                        if (1 == event.getAction()) {
                            if ((stopRcct != null) &&
                                    stopRcct.contains(x, y) &&
                                    !KiFunc.isMeasure) {
                                if (ProductRef.headsetPlugged) {
                                    try {
                                        mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                    // Resets all reading state and restarts the command sequence
                                    // at KI_OFFSET. isMeasure is set to true, which blocks this
                                    // branch until a measurement clears it.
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

                                // Breaks out of the PID switch once the stop area is hit, even
                                // when no headset is plugged, so one lift is handled by only one
                                // area. The later breaks keep the same first-match rule.
                                break;
                            }
                        }
                        if (1 == event.getAction()) {
                            if (modeRcct != null &&
                                    modeRcct.contains(x, y)  ) {
                                // Switching mode is allowed when idle, or during a measurement
                                // that already has a reading in tempRam.
                                if(!KiFunc.isMeasure ||
                                        (KiFunc.tempRam[0] != 0 || KiFunc.tempRam[1] != 0)) {

                                    KiFunc.isMeasure = false;
                                    ProductRef.GET_TEMPER = false;
                                    ProductRef.RESULT_ID = 0;

                                    KiFunc.tempRam[0] = 0;
                                    KiFunc.tempRam[1] = 0;

                                    // Only OBJECT and FOREHEAD swap with each other. Any other
                                    // mode is left as is but is still stored and redrawn.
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
                        if (1 == event.getAction()) {
                            if ((smsRcct != null) &&
                                    smsRcct.contains(x, y) &&
                                    ProductRef.GET_TEMPER){
                                sendResultBySms();
                                break;
                            }
                        }
                        if (1 == event.getAction()) {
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
                if (1 == event.getAction()) {
                    if (modeRcct != null &&
                            modeRcct.contains(x, y)  ) {
                        // Flips the stored ouwatch_mode flag, then asks the service to disconnect
                        // the current BLE device. A RemoteException is only logged, and the flag
                        // stays flipped.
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
                        if(1 == event.getAction()) {
                            if((avgRcct != null) &&
                                    avgRcct.contains(x, y)) {

                                // Cycles through 0, 1 and 2. For example, 2 becomes 3 and then 0.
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
                        if (1 == event.getAction()) {
                            if ((result_Bt3 != null) &&
                                    result_Bt3.contains(x, y)) {
                                // Toggles between 0 and 1. Starting from 1 gives 2, which becomes
                                // 0.
                                ProductRef.ACPC ++;
                                ProductRef.ACPC = ProductRef.ACPC % 2;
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
                            if (1 == event.getAction()) {
                                if ((result_Bt1 != null) &&
                                        result_Bt1.contains(x, y)) {
                                    // Toggles bit 0x10. The clear branch also masks INFO to one
                                    // byte. For example, 0x18 becomes 0x08 and 0x08 becomes 0x18.
                                    ProductRef.INFO = ((ProductRef.INFO & 0x10) == 0x10) ?
                                            (ProductRef.INFO & 0xef) :
                                            (ProductRef.INFO | 0x10);

                                    // The changed flags are written to the stored record for
                                    // RESULT_ID right away, so the screen and the stored data stay
                                    // in step.
                                    new DataEdit(getApplicationContext()).
                                            changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
                                }
                            }
                            if (1 == event.getAction()) {
                                if ((result_Bt2 != null) &&
                                        result_Bt2.contains(x, y)) {
                                    // Toggles bit 0x08 in the same way. For example, 0x18 becomes
                                    // 0x10 and 0x10 becomes 0x18.
                                    ProductRef.INFO = ((ProductRef.INFO & 0x8) == 0x8) ?
                                            (ProductRef.INFO & 0xf7) :
                                            (ProductRef.INFO | 0x8);

                                    new DataEdit(getApplicationContext()).
                                            changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
                                }
                            }
                            // Bounds are read as left, top, right, bottom. The strict comparisons
                            // leave out the edges themselves, unlike Rect.contains, which includes
                            // the left and top edges.
                            if(1 ==event.getAction() && (x>KdBbtResult.blankPOS[0] && x<KdBbtResult.blankPOS[2]) && (y>KdBbtResult.blankPOS[1] && y<KdBbtResult.blankPOS[3])){
                                Log.d("MoriTouch", "touch ->  x:"+x+", y:"+y); // debug!!
                                Log.d("MoriTouch", "blankPOS: "+Arrays.toString(KdBbtResult.blankPOS)); // debug!!
                                Log.d("MoriTouch", "INFO: "+ProductRef.INFO);// debug!!
                                Log.d("MoriTouch", "-------------------------------------------");// debug!!

                                ProductRef.screen_type = SCREEN_TYPE.PHOTO_LIST.ordinal();

                            }
                            // An arrow only reacts while it is shown, so a hidden arrow's area
                            // ignores touches.
                            if(1 ==event.getAction() && (x>KdBbtResult.ArrowTouchRight[0] && x<KdBbtResult.ArrowTouchRight[2]) && (y>KdBbtResult.ArrowTouchRight[1] && y<KdBbtResult.ArrowTouchRight[3]) && KdBbtResult.isArrowRightShow){
                                Log.d("ArrowTouch", "touchRight ->  x:"+x+", y:"+y); // debug!!
                                Log.d("ArrowTouch", "ArrowTouchRight: "+Arrays.toString(KdBbtResult.ArrowTouchRight)); // debug!!
                                Log.d("ArrowTouch", "-------------------------------------------");// debug!!
                                KdBbtResult.ControlArrow(true);

                            }
                            if(1 ==event.getAction() && (x>KdBbtResult.ArrowTouchLeft[0] && x<KdBbtResult.ArrowTouchLeft[2]) && (y>KdBbtResult.ArrowTouchLeft[1] && y<KdBbtResult.ArrowTouchLeft[3]) && KdBbtResult.isArrowLeftShow){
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
                drawThread.setProcessTime(5);
                Evvavik.onTouchEvent(this, event);
                break;
            }
            default:
                break;
        }
        // The event is always passed on to the superclass, whether or not a handler above used it.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // isSpeaking is cleared only if the stop message was sent. backFunction runs even
                // when sending fails, and returning true consumes the key.
                try {
                    mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
                    isSpeaking = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                backFunction();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys are swallowed while a command is in progress. Only when cmd_status
                // is IDEL do they reach the superclass and change the volume.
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
        // Handset events are ignored while NFC is active or an NFC-V read has finished
        // initialising.
        if (!ProductRef.isNFC &&
                !(ProductRef.isReadNFCV &&
                        ProductRef.isInitFinished)) {
            // case labels are SCREEN_TYPE ordinals
            int screen = SCREEN_TYPE.values()[ProductRef.screen_type].ordinal();
            switch(screen) {
                case 0:
                    break;
                case 2:
                case 29:
                case 30:
                case 35:
                case 36: {
                    if (historyPage != null) {
                        historyPage.handsetDetectFunction(messenger, message);
                    }
                    break;
                }
                case 6: {
                    if (measurePage != null) {
                        measurePage.handsetDetectFunction(this, messenger, message);
                    }
                    break;
                }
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
        // This is the same gate as in handsetDetectFunction: nothing is decoded while NFC is
        // active or an NFC-V read has finished initialising. Both sides are always evaluated,
        // which gives the same result as && here because neither has side effects.
        if (!ProductRef.isNFC &
                !(ProductRef.isReadNFCV &&
                        ProductRef.isInitFinished)) {
            // No null or length check is done. Screen 5 reads data[0] and data[3], so the reply
            // there must hold at least four values.
            int[] data = message.getData().getIntArray("recData");

            readTime();

            // case labels are SCREEN_TYPE ordinals
            int screen = SCREEN_TYPE.values()[ProductRef.screen_type].ordinal();
            switch(screen) {
                case 1:
                    break;
                case 5: {
                    if (SharedPrefsUtil.CF == 1) {
                        if(SharedPrefsUtil.DialogOpen == 1) {
                            errDialog(POP.PROGRESS_BAR1.ordinal());
                            MyDialog.setProgressPercent("Setting...");
                            SharedPrefsUtil.DialogOpen = 0;
                            long sinceMilli = System.currentTimeMillis();
                            long untilMilli = sinceMilli + 5000;
                            if (System.currentTimeMillis() > untilMilli) {
                                SharedPrefsUtil.CF = 0;
                                MyDialog.cancel();
                            }
                        }
                        // A reply whose first value is 0x54 and fourth is 0x00 counts as success:
                        // CF is cleared, so later replies on this screen do nothing.
                        if((data[0] == 0x54) && (data[3] == 0x00)){
                            SharedPrefsUtil.CF = 0;
                            makeTextAndShow(this, "Successfully!!", 1000);
                            MyDialog.cancel();
                        }
                    }

                    break;
                }
                case 2:
                case 29:
                case 30:
                case 35:
                case 36: {
                    // DialogOpen acts as a one-shot flag: it is cleared at once, so the memory
                    // read is started only by the first reply after the dialog opened.
                    if(SharedPrefsUtil.DialogOpen == 1) {
                        SharedPrefsUtil.DialogOpen = 0;
                        close = 0;
                        // This loop exits only when READDTT becomes non-zero elsewhere, and it
                        // runs on the calling thread while holding this method's lock. Each pass
                        // sets WAIT50, waits up to 2 seconds for FIRST50, then starts a fresh
                        // READMEMORY command, so a slow reply can start several commands.
                        while(SharedPrefsUtil.READDTT == 0) {
                            SharedPrefsUtil.WAIT50 =1;
                            long sinceMilli1 = System.currentTimeMillis();
                            // wait up to 2 seconds for the first reply
                            long untilMilli1 = sinceMilli1 + 2000;

                            while((SharedPrefsUtil.FIRST50==0) && (System.currentTimeMillis() <= untilMilli1));
                            SharedPrefsUtil.FIRST50=0;
                            ProductRef.cmd_status = CMD_STATUS.READMEMORY;
                            COMMAND command = COMMAND.READMEMORY;
                            mAudioCmdTaskGrad =
                                    new AudioCmdTaskGrad(this, getResources(),
                                            (AudioManager) this.getSystemService(Context.AUDIO_SERVICE), command);
                            mAudioCmdTaskGrad.executeOnExecutor(
                                    FULL_TASK_EXECUTOR);
                        }
                        if (SharedPrefsUtil.READDTT != 0) {
                            SharedPrefsUtil.RESAVE = 0;
                            // Pending update callbacks are removed before posting, so at most one
                            // update is queued and it runs 100 ms after the last reply that
                            // reached here.
                            handler2.removeCallbacks(update);
                            handler2.postDelayed(update, 100);
                        }
                    }
                    if (historyPage != null) {
                        historyPage.dataEncoderFunction(messenger, message);
                    }
                    break;
                }
                case 6: {
                    if (measurePage != null) {
                        measurePage.dataEncoderFunction(this, messenger, message);
                    }
                    break;
                }
                case 0:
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



}
