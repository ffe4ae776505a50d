package evvavik.com.mainpage;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.evvavik.dev.R;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import evvavik.COMMAND;
import evvavik.NetworkConnectChangedReceiver;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.usb.UsbRef;
import evvavik.hospital.HospitalRef;
import evvavik.kb.KbRef;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.KwRef;
import evvavik.misc.SaveFile;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KbFilterHistory;
import evvavik.ui.history.KdFilterHistory;
import evvavik.ui.history.KeFilterHistory;
import evvavik.ui.history.KgFilterHistory;
import evvavik.ui.history.KiFiltetHistory;
import evvavik.ui.history.KlHistory;
import evvavik.ui.history.KpFilterHistory;
import evvavik.ui.history.KwFilterHistory;
import evvavik.ui.language.OtherLangItem;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar,
        ViewFunction, NFC_Interface, KP_Interface {

    public static EvvaVikActivity activity;
    private static long onStartAt, onDestroyAt;
    static SharedPreferences sharedPreferences;
    int close = 0;
    int memorycount = 0;
    private Context context = this;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private NfcAdapter mAdapter;
    private Handler handler2 = new Handler();
    private DeletePage deletePage = null;
    private HistoryPage historyPage = null;
    /**
     * Slot 3 is null, so any index into this array must avoid it. The order of the entries must
     * match the index used to look them up.
     */
    private final HistoryPage[] Page_Filter_history = new HistoryPage[]{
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
    private final int[] bmi_history_icon = new int[]{
            R.drawable.view_weight,
            R.drawable.view_bmi,
            R.drawable.view_fat,
            R.drawable.view_visfat,
            R.drawable.view_bone,
            R.drawable.view_water,
            R.drawable.view_muscle,
            R.drawable.view_bmr
    };
    private int background_id = 0;
    Boolean readMemStatus = false;
    public OtherLangItem itemLanguage = new OtherLangItem();
    private static AudioCmdTaskGrad mAudioCmdTaskGrad;
    private static ExecutorService FULL_TASK_EXECUTOR = (ExecutorService) Executors
            .newCachedThreadPool();
    private Runnable success = new Runnable() {
        @Override
        public void run() {
            // Keys carry pos and userId as a suffix, so each product position and user keeps its
            // own pairing. ID is cleared only after all three values are queued for saving.
            sharedPreferences.edit().putString("NOTIFI_ID" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.ID).putString("NOTIFI_SECRET" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.secret).putString("NOTIFI_NAME" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.sourceName).apply();
            SharedPrefsUtil.ID = "";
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
     * Shows the progress dialog and hands over to failNumber one second later.
     */
    private Runnable waitReaback = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.PROGRESS_BAR2.ordinal());
            handler2.removeCallbacks(waitReaback);
            handler2.postDelayed(failNumber, 1000);
        }
    };
    /**
     * Rechecks status404 every second. Only when it is set is it cleared and "fail number!" shown;
     * until then the polling keeps rescheduling itself.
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

    /**
     * Drives the memory read-back while READDTT <= ALLMEMORY and close is 0, reposting itself
     * every 100 ms. Each nonzero LOSTMEMORY slot among 0..8 is re-requested twice, so memorycount
     * grows by 2 per slot, and memorycount / 2 is the number of slots re-read.
     */
    private Runnable update = new Runnable() {
        @Override
        public void run() {
            if (SharedPrefsUtil.READDTT <= SharedPrefsUtil.ALLMEMORY && close == 0) {
                MyDialog.setProgressPercent("Read..." + SharedPrefsUtil.READDTT + "/" + SharedPrefsUtil.ALLMEMORY);
                handler2.postDelayed(this, 100);
                for (int j = 0; j < 9; j++) {
                    if (SharedPrefsUtil.LOSTMEMORY[j] != 0) {
                        SharedPrefsUtil.READBACKLOST = 1;
                        for (int k = 0; k < 2; k++) {
                            SharedPrefsUtil.WAIT50 = 1;
                            long t = System.currentTimeMillis();
                            long end = t + 2000;
                            // Polls FIRST50 on this handler's thread for at most 2000 ms per try.
                            // The loop leaves either when FIRST50 turns nonzero or when the time
                            // runs out, and FIRST50 is reset to 0 afterwards either way.
                            while (SharedPrefsUtil.FIRST50 == 0) {
                                t = System.currentTimeMillis();
                                if (t > end) {
                                    break;
                                }
                            }
                            SharedPrefsUtil.FIRST50 = 0;
                            COMMAND command = COMMAND.ReadspecificMemory;
                            // Slot 9 carries the index being re-read to the ReadspecificMemory
                            // command. It is overwritten for every slot and every try.
                            SharedPrefsUtil.LOSTMEMORY[9] = SharedPrefsUtil.LOSTMEMORY[j];
                            // A new task is built for each command because an AsyncTask runs only
                            // once. The cached pool lets these tasks run side by side instead of
                            // one at a time.
                            mAudioCmdTaskGrad = new AudioCmdTaskGrad(context, getResources(), (AudioManager) getSystemService(Context.AUDIO_SERVICE), command);
                            mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR, new Integer[0]);
                            memorycount++;
                        }
                        SharedPrefsUtil.LOSTMEMORY[j] = 0;
                        // Completion test. For example, with ALLMEMORY 10, READDTT 9 and one slot
                        // re-read, memorycount is 2, and 9 + 2/2 = 10 sets RESAVE and close. The
                        // error toast appears only when READDTT itself falls short of ALLMEMORY.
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
            // This check is made on every run, including the one where the loop stopped, and here
            // memorycount is not halved. With the numbers above, 9 + 2 >= 10 schedules the move to
            // HISTORY3 2 s later, which resets READDTT and memorycount.
            if (SharedPrefsUtil.ALLMEMORY <= SharedPrefsUtil.READDTT + memorycount) {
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

    private Timer matTimer;
    private TimerTask task = new TimerTask() {
        public void run() {
            // AFT_TIME counts up to 22 and then stays there.
            if (SharedPrefsUtil.AFT_TIME <= 21) {
                SharedPrefsUtil.AFT_TIME++;
            }
        }
    };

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
            // THREESEC is raised only while a movement abnormality is flagged.
            if (SharedPrefsUtil.isMoveAbnormal) {
                SharedPrefsUtil.THREESEC = true;
            }
        }
    };
    private Runnable matDialog = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.MAT_ERR.ordinal());
        }
    };

    private Runnable matDialogLowbat = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.BAT_ERR.ordinal());
        }
    };


    private boolean selectAllValue;
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new
            CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (buttonView.getId() == R.id.checkBoxAll) {
                        // Acts only when the state differs from selectAllValue. It then marks
                        // every row with the new value and rebinds the adapter so the rows redraw.
                        if (isChecked != selectAllValue) {
                            selectAllValue = isChecked;
                            for (int i = 0; i < ProductRef.resultDataAdpter.getCount(); i++) {
                                ProductRef.isSelected.put(i, selectAllValue);
                            }
                            setListAdapter(ProductRef.resultDataAdpter);
                        }
                    }
                }
            };


    public View.OnClickListener KdRfcHistoryListener = new View.OnClickListener() {
        public void onClick(View v) {
            ((ImageView) v).setImageResource(KdRef.getKdRfcTypeDrawableRes(true));
            // On the delete screen only the delete page is reloaded. Any other screen changes
            // context first, then reloads the history page.
            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case DELETE:
                    deletePage.initData();
                    break;
                default:
                    changContext(ProductRef.screen_type);
                    historyPage.initData();
                    break;
            }
            // Animal mode shows moisture levels. Other modes except BATH show records in ℃ when
            // Scale is true and in ℉ otherwise, while BATH keeps its current titles.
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
        // The static reference is set first because the timers and the teardown in onDestroy use
        // it.
        activity = this;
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
            // Requests only the permissions not yet granted, under request code 300.
            ActivityCompat.requestPermissions(this, newpermission, 300);
        }
        UsbRef.initial(this);
        SharedPrefsUtil.device = Build.DEVICE;
        SharedPrefsUtil.model = Build.MODEL;
        networkConnectChangedIntent = new Intent(context, NetworkConnectChangedReceiver.class);
        // On API 28 and later the service is started as a foreground service, which obliges it to
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            startForegroundService(networkConnectChangedIntent);
        } else {
            startService(networkConnectChangedIntent);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        sharedPreferences.getInt("display", 0);
        DataDevice.PROPERTY_ID = getString(R.string.ga_trackingId);
        // Matches by fixed character positions, and position 2 is never checked. A model of the
        // first form is stored as "SMG", which the switch below does not list.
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
        // The exact names listed here all fail the position checks above, so they reach the branch
        // that copies Build.MODEL and are matched here.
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
        ProductRef.isLiteVersion = SharedPrefsUtil.getValue(this, "Basic", true);
        ProductRef.KGUNIT = SharedPrefsUtil.getValue(getApplicationContext(), "kgunit", true);
        Evvavik.InitScreenIcon(this);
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

        SaveFile saveFile = new SaveFile(this);
        ProductRef.rawFileDir = saveFile.toRaw();
        ProductRef.voiceStatus = SharedPrefsUtil.getValue(getApplicationContext(), "voice_status" + ProductRef.userId, true);

        ProductRef.cur_activity = this;

        ConnectServer.init(this.getBaseContext());
        KwRef.init(getApplicationContext());
        KdRef.init(getApplicationContext());
        KbRef.init(getApplicationContext());
        HospitalRef.init();
        KdRef.setProduct(KdRef.PRODUCT.BBT);

        ProductRef.isAdvanced = SharedPrefsUtil.getValue(activity, "isadvanced_model", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        matTimer.cancel();
        if (Build.VERSION.SDK_INT >= 26) {
            onDestroyAt = System.currentTimeMillis();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs 3 s after destruction. The process is torn down only if onStartAt is
                    // still earlier than onDestroyAt, meaning no start was recorded after this
                    // destroy. Both stamps are zeroed afterwards in either case.
                    if (onStartAt - onDestroyAt < 0) {
                        APP.RestoreStreamVolume(activity);
                        if (ProductRef.BLEsupport) {
                            // Picks the same service class that onCreate chose from BLEsupport, so
                            // stopService targets the one that was started.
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
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {//支持nfc
            ProductRef.deviceWithNFC = true;
            mAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mAdapter != null && mAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From API 31 a PendingIntent must declare its mutability. Foreground dispatch
                    // needs a mutable one so the system can add the tag extras. SINGLE_TOP sends
                    // tags to onNewIntent of this instance.
                    mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
                }
                mFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
                // Each inner array lists technologies a tag must have all of, and a tag matches if
                // it fits any inner array. So an IsoDep tag or an NfcV tag is dispatched here.
                mTechLists = new String[][]{{IsoDep.class.getName()}, {NfcV.class.getName()}};
                try {
                    // The launching intent need not carry a tag, so any exception it raises is
                    // only logged.
                    resolveIntent(getIntent());
                } catch (Exception e) {
                    Log.d("kavor", "Exception: " + e);
                }
                mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
            } else {
                System.out.println("Trur on NFC");
                // The turn-on-NFC prompt appears once, until check_turn_on_nfc is set again.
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
            // Switches to the hospital result screen unless hospital is already selected and the
            // product screen is not showing.
            if (ProductRef.select_type != PID.HOSPITAL.ordinal() || ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                ProductRef.select_type = PID.HOSPITAL.ordinal();
                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Any exception from a tag intent is discarded, so the activity keeps running.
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
        // prorcol_id and isLogo are reset before each tag is examined.
        ProductRef.prorcol_id = -1;


        // Tags are ignored while RealtimeTaskRun is set. NfcV takes precedence over IsoDep, and
        // each is skipped while its isRead flag is set.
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

    /**
     * Each message with what 1 adds a second. For example, 59 s becomes 0 s and the minute is
     * carried, and 59 min carries the same way into hours. Hours have no upper limit.
     */
    private Handler matSendTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ProductRef.matUseTimeSec++;
                if (ProductRef.matUseTimeSec > 59) {
                    ProductRef.matUseTimeSec = 0;
                    ProductRef.matUseTimeMin++;
                }
                if (ProductRef.matUseTimeMin > 59) {
                    ProductRef.matUseTimeMin = 0;
                    ProductRef.matUseTimeHr++;
                }
            }
        }
    };
}
