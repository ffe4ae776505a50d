/*
 * Base activity for screens that draw on a translucent SurfaceView laid over a list layout.
 * onCreate sets up the surface callback and a worker thread whose ActivityHandler is wrapped in a
 * Messenger. It also restores saved settings into static ProductRef, KeRef and KdRef fields and
 * registers a headset-plug receiver. onResume binds a BLE or non-BLE service and, once connected,
 * registers that messenger as the reply target; incoming messages go to overridable hooks that
 * subclasses fill in. surfaceChanged derives scale factors and positions from the surface size
 * into static fields, which setLogo and subclasses read, so it must run before them.
 */
package evvavik.ou21010518;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import evvavik.MSG;
import evvavik.STATUS;
import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.kp.KP_INIT_DATA;
import evvavik.pub.RollbarSetup;

/**
 * Subclasses supply behaviour by overriding the empty hooks. The base class owns lifecycle,
 * service binding, layout scaling and message dispatch, and many fields are static, so they are
 * shared by every subclass instance.
 */
public abstract  class SurfaceDrawActivity extends ListActivity implements SurfaceHolder.Callback,KP_INIT_DATA
{
	protected static final String TAG = SurfaceDrawActivity.class.getSimpleName();
	/* Intent variable */
    public static Intent bleServiceIntent = null;
    public static Intent networkConnectChangedIntent  = null;

	/* SurfaceView/SurfaceHolder variable */
	public static SurfaceHolder mainSurfaceHolder=null;
	public static SurfaceView mainSurfaceView=null;

	/*Typeface variable*/
	public static Typeface lcdFont = null;
	/************************************************************************/
/** R.id Mapping			*/
/************************************************************************/
	protected AbsoluteLayout layoutFrame;
    protected AbsoluteLayout.LayoutParams listViewLP = null;

    protected ImageView productImgTitle, startButtom;
	
	
	/************************************************************************/
/** instance variable  	*/
/***********************************************************************/
	protected static float scaleX;
	protected static float scaleY;
	/**
	 * Smaller of the two scales, used for elements that must keep their proportions; 2.25 in the
	 * 1080x1920 example.
	 */
	protected static float scaleMin;
	/**
	 * Surface size in pixels, written by surfaceChanged; setLogo compares frameH with frameW to
	 * choose its portrait or landscape layout.
	 */
	public static int frameW;
    public static int frameH;
	/**
	 * Only assigned on the portrait branch of surfaceChanged, so in landscape it keeps whatever
	 * value it had before.
	 */
	public static int imageH;

	/**
	 * Edge where the logo area begins: a y coordinate in portrait and an x coordinate in
	 * landscape, both taken from bgPos[3].
	 */
	public static int LogoPOS;
	protected int titleTxtSize;
	protected static int userId;

    /**
     * Width and height of the list area, recomputed in surfaceChanged for the current orientation.
     */
    protected int listLength;
    protected int listHight;

	/**
	 * Fixed-pattern formatters; surfaceChanged builds separate ones from the system settings into
	 * ProductRef.
	 */
	public static SimpleDateFormat myFmt12 = new SimpleDateFormat("hh:mm aa");
	public static SimpleDateFormat myFmt24 =  new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat myFmtDate = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat myFmtTime =  new SimpleDateFormat("HH:mm");

    /* ID definition */
    protected final int ID_BASE = 1000;
    protected static String[] mainActivityGroup;
    protected int linkW, linkPosX, linkPosY;

    protected String[] functionActivityGroup;
    protected int datePosY, timePosY;
    protected int[] mainGroup;
    protected int[] functionGroup;
    protected static int functionGroupHeight;
    protected static int functionGroupWidth;

    /**
     * Four scaled [x, y] points taken from FrameRef.BackGroundWH for the current orientation;
     * index 0 is x, index 1 is y.
     */
    protected int[][] bgPos = new int[4][2];
    protected static Resources res;

    public static ImageView myimg;
    protected int[][] functionPos = new int[5][2];
    protected int[][] mainPos = new int[5][2];
    /**
     * Given to the service as replyTo, so the service's replies are handled by ActivityHandler on
     * the worker thread.
     */
    public static Messenger mActivityMessenger = null;
    public static WorkerThread mWorkerThread = null;
    public static Handler mWorkerHandler = null;
    public static Messenger mServiceMessenger = null;
    public BluetoothDevice bleDevice;
    public SurfaceDrawThread drawThread;
    /**
     * 0 for portrait, 1 for landscape; used as the first index into FrameRef.BackGroundWH,
     * APP.versionPOS and APP.titlePOS.
     */
    protected int orientation =0 ;
    private int backgroundId;
    public int[] NFC_CMD_BUFFER;
    public int CMD_LENTH = 0;

	/************************************************************************/
/*Overridable callbacks */
/***********************************************************************/
	public void initData() {}
    protected void busIdelFunction(Messenger replyTo, Message msg) throws RemoteException {}
    protected void audioErrFunction(Messenger replyTo, Message msg) {}
    protected void findBleFunction(Messenger replyTo, Message msg) throws RemoteException {}
    protected void dataEncoderFunction(Messenger replyTo, Message msg) throws RemoteException {}
    protected void talkFiniskFunction(Messenger replyTo, Message msg) {}
    protected void regFunction(Messenger replyTo, Message msg) {}
    protected void handsetDetectFunction(Messenger replyTo, Message msg) throws RemoteException {}
    public void errDialog(int remindMsg) {}
    /**
     * Its result is sent as the boxed Integer obj of the REGISTER_ACTIVITY message when the
     * service connects.
     */
    public int grtProtocolType() { return 0; }
    public void function_0() {}
    public void function_0_custom() {}
    public void function_1() {}
    public void function_1_custom() {}
    public void function_2() {}
    public void function_2_custom() {}
    public void function_3() {}
    public void function_3_custom() {}
    public void function_4() {}
    public void function_4_custom() {}
    public void function_5() {}
    public void function_5_custom() {}
    public void function_6() {}
    public void function_6_custom() {}
    public void function_7() {}
    public void function_7_custom() {}
    public void function_8() {}
    public void function_8_custom() {}
    public void function_9() {}
    public void function_9_custom() {}
    public void main_function_5() {}
    /**
     * Tracks headset plugging: it updates ProductRef.headsetPlugged, clears the device name on
     * unplug and raises ProductRef.refashScreen for code that reads it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            switch (action)

            {
                case Intent.ACTION_HEADSET_PLUG:
                    // The "state" extra is 1 when plugged; a missing extra reads as 0, which
                    // counts as unplugged.
                    ProductRef.headsetPlugged = intent.getIntExtra("state", 0) == 1;
                    if (!ProductRef.headsetPlugged) {
                        ProductRef.deviceName = null;
                    }
                    ProductRef.refashScreen = true;
                    break;
            }

        }
    };

    /* UI updates of the start button and the product title image */
    protected Handler mUiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {
                switch (msg.what)
                {
                    case 0:
                        startButtom.getDrawable().setAlpha(255);
                        startButtom.setVisibility(View.VISIBLE);
                        startButtom.invalidate();
                        break;
                    case 1:
                        productImgTitle.setImageResource(getProductIcon());
                        productImgTitle.getDrawable().setAlpha(255);
                        startButtom.setVisibility(View.VISIBLE);
                        productImgTitle.invalidate();
                        break;
                    case 10:
                        startButtom.getDrawable().setAlpha(100);
                        startButtom.setVisibility(View.VISIBLE);
                        startButtom.invalidate();
                        break;
                    case 11:
                        productImgTitle.setImageResource(R.drawable.main_empty);
                        productImgTitle.getDrawable().setAlpha(100);
                        startButtom.setVisibility(View.VISIBLE);
                        productImgTitle.invalidate();
                        break;
                    case 20:
                        startButtom.setVisibility(View.INVISIBLE);
                        startButtom.invalidate();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

public ServiceConnection mServiceConnection = new ServiceConnection()
{
    public void onServiceDisconnected(ComponentName className)
    {
        // the connection is kept: unbindService and the next bindService still need it
    }

    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // Wraps the binder so messages can be sent to the service; mServiceMessenger is static and
        // is overwritten on every new connection.
        mServiceMessenger = new Messenger(service);
        try {
            // Registers this activity with the service, passing the protocol type from
            // grtProtocolType.
            Message msg = Message.obtain(null, STATUS.REGISTER_ACTIVITY.ordinal(), grtProtocolType());
            // Without replyTo the service would have no messenger to answer through, and no
            // ActivityHandler hook would ever be called.
            msg.replyTo = mActivityMessenger;
              mServiceMessenger.send(msg);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

};

	/************************************************************************/
/** Funciton	*/
/************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RollbarSetup.init(this);
		int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		// Full-sensor orientation allows all four rotations until lockScreenOrientation fixes one.
		setRequestedOrientation(initialOrientation);
        AsyncBitmapLoader.clearBuffer();
		setContentView(R.layout.frame);

		res = getResources();

		lcdFont = Typeface.createFromAsset(getAssets(), "mydigitalfont.ttf"); 
		  
		mainSurfaceView = (SurfaceView) findViewById(R.id.surfaceViewMain);
		mainSurfaceHolder = mainSurfaceView.getHolder();
			
		// Layout sizes are only known once this callback's surfaceChanged runs, so all scaling is
		// deferred to it.
		mainSurfaceHolder.addCallback(this);
		mainSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		// On top and translucent, so drawing sits above the layout while doDraw's transparent
		// clear lets the views underneath show through.
		mainSurfaceView.setZOrderOnTop(true);
		mainSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mWorkerThread = new WorkerThread("Activity Worker");
        // The handler uses the worker thread's looper, so ActivityHandler and the hooks it calls
        // run off the main thread.
        mWorkerHandler = new ActivityHandler(mWorkerThread.getLooper());
        mActivityMessenger = new Messenger(mWorkerHandler);
        // Restores saved settings with defaults. The alarms default to 8:00, 8:00, 12:00, 16:00
        // and 20:00, and alarm_status defaults to 0.
        ProductRef.userId = SharedPrefsUtil.getValue(this, "userid", 0);
        KeRef.SelectMode = SharedPrefsUtil.getValue(this, "ke_type", 0);
		KdRef.SelectMode = SharedPrefsUtil.getValue(this, "kd_type",KdRef.MODE.ORAL.ordinal());
		// The default is the field's current value, so a missing preference leaves the static
		// unchanged.
		ProductRef.is_mmHg =SharedPrefsUtil.getValue(this, "kpunit", ProductRef.is_mmHg);
		ProductRef.EXTERN_RAW = false;
		ProductRef.ALARM_HR = SharedPrefsUtil.getValue(this, "alh", 8);
		ProductRef.ALARM_MIN =  SharedPrefsUtil.getValue(this, "alm", 0);
		ProductRef.ALARM1_HR =  SharedPrefsUtil.getValue(this, "al1h", 8);
		ProductRef.ALARM1_MIN =  SharedPrefsUtil.getValue(this, "al1m", 0);
		ProductRef.ALARM2_HR =  SharedPrefsUtil.getValue(this, "al2h", 12);
		ProductRef.ALARM2_MIN =  SharedPrefsUtil.getValue(this, "al2m", 0);
		ProductRef.ALARM3_HR =  SharedPrefsUtil.getValue(this, "al3h", 16);
		ProductRef.ALARM3_MIN =  SharedPrefsUtil.getValue(this, "al3m", 0);
		ProductRef.ALARM4_HR =  SharedPrefsUtil.getValue(this, "al4h", 20);
		ProductRef.ALARM4_MIN =  SharedPrefsUtil.getValue(this, "al4m", 0);
		ProductRef.ALARM_ON_OFF =  SharedPrefsUtil.getValue(this, "alarm_status", 0);
        try {
            // If the setting is unset, getString returns null, equals throws, and the catch falls
            // back to 12-hour time.
            ProductRef.is24Hour = Settings.System.getString(this.getContentResolver(), Settings.System.TIME_12_24).equals("24");
        }catch (Exception  ne) {
            ProductRef.is24Hour=false;
        }
        // Records the concrete subclass name, not SurfaceDrawActivity.
        saveCurrentName();
        //apply for ble
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Only ever set to true here; a device without BLE leaves the earlier value in place.
            ProductRef.BLEsupport = true;
        }
        IntentFilter filter = makeBroadcastIntentFilter();
        registerReceiver(receiver, filter);
        mHandler = new Handler();
	}

 @Override
 protected void onDestroy() {
        super.onDestroy();
     // Pairs with the registerReceiver in onCreate; onDestroy also quits the worker thread created
     // there.
     unregisterReceiver(receiver);
        mWorkerThread.quit();
    }


/**
 * Only headset-plug broadcasts are requested, which is why the receiver's switch has a single
 * case.
 */
private IntentFilter makeBroadcastIntentFilter()
{
    final IntentFilter intentFilter = new IntentFilter();

    // add filter for headset plug
    intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    return intentFilter;
}
  /**
   * Assigned at the end of onCreate on the creating thread, so it is null before then.
   */
  protected Handler mHandler;
    protected void saveCurrentName()
    {
        // Under the key "currentName", stores the fully qualified class name of whichever subclass
        // ran onCreate last.
        SharedPrefsUtil.putValue(this, "currentName", this.getClass().getName());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ProductRef.isResumed = true;
        //bind service
        if(  ProductRef.BLEsupport) {
            bleServiceIntent = new Intent(this, MyServiceWithBle.class);
        }else{
            bleServiceIntent = new Intent(this, MyService.class);
        }
        // The return value records whether binding was accepted, so onPause unbinds only a
        // connection that exists; each resume binds and each pause unbinds.
        _isBound = bindService(bleServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }
    @Override
    protected void onPause()
    {
        super.onPause();
        ProductRef.isResumed = false;
        if (_isBound) {
           unbindService(mServiceConnection);
            _isBound = false;
        }
    }

	/**
	 * Nothing to do here, because sizes are needed for layout and only surfaceChanged provides
	 * them.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{		
		
	}
	/**
	 * Runs whenever the surface size changes, including after rotation, and recomputes every
	 * scaled position and the background.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height)
	{
		// Date and time patterns are re-read from the system settings each time, so a change made
		// while away is picked up.
		ProductRef.myFmtDate = new SimpleDateFormat(getSysDateFormat());
		ProductRef.myFmtTime = new SimpleDateFormat(getSysTimeFormat());
		frameH = height;
        frameW = width;

         paint = new Paint();
        Log.d("surfaceChanged", "width: " + width);
        Log.d("surfaceChanged", "height: " + height);
        Log.i("ph", "DrawActivity: surfaceChanged");
        // Portrait only when height exceeds width; a square surface takes the landscape branch.
        if (height > width)
        {/************************* portrait *********************************************/
            isPortrait = true;
            orientation = 0 ;
            backgroundId = R.drawable.port_bg;
            scaleX = width / 480f;
            scaleY = height / 800f;
        }
        else {/***************** land ***************************/
            isPortrait = false;
            orientation = 1;
            backgroundId = R.drawable.land_bg;
            scaleX = width / 800f;
            scaleY = height / 480f;
        }
        scaleMin = Math.min(scaleX,scaleY);
        // For example, scaleMin 2.25 gives 72*2.25 = 162 wide and 63*2.25 = 141.75, cast down to
        // 141 high.
        functionGroupWidth = (int) (72 * scaleMin);
        functionGroupHeight = (int) (63 * scaleMin);
        // Scales each reference point of the current orientation separately in x and y.
        for (int i =0;i<4;i++) {
            bgPos[i][0] = (int) (FrameRef.BackGroundWH[orientation][i][0] * scaleX);
            bgPos[i][1] = (int) (FrameRef.BackGroundWH[orientation][i][1] * scaleY);
        }
        // In portrait the list spans the full width, between the y of bgPos[2] and bgPos[3], and
        // the logo starts below bgPos[3].
        if (isPortrait){
            imageH = bgPos[2][1];
            listLength = width;
            listHight = bgPos[3][1]-bgPos[2][1];
            titleTxtSize = 2*bgPos[1][1];
            LogoPOS = bgPos[3][1];
        }else{

            // In landscape the list spans the x range between bgPos[2] and bgPos[3], from
            // bgPos[2]'s y to the bottom, and the logo starts right of bgPos[3].
            listLength = bgPos[3][0]-bgPos[2][0];
            listHight = height-bgPos[2][1];
            titleTxtSize = 2*bgPos[2][1];
            LogoPOS = bgPos[3][0];
        }
        versionPOS[0]= (int)(APP.versionPOS[orientation][0]*scaleX);
        versionPOS[1]= (int)(APP.versionPOS[orientation][1]*scaleY);
        titlePOS[0]= (int)(APP.titlePOS[orientation][0]*scaleX);
        titlePOS[1]= (int)(APP.titlePOS[orientation][1]*scaleY);
        // Both dimensions use scaleX, so the images keep the reference aspect ratio.
        ProductRef.titleImg[0] = (int)(APP.titleImg[0]*scaleX);
        ProductRef.titleImg[1] = (int)(APP.titleImg[1]*scaleX);
        ProductRef.userImg[0] =  (int)(APP.userImg[0]*scaleX);
        ProductRef.userImg[1] =  (int)(APP.userImg[1]*scaleX);
        // For example, a scaleMin of 2.25 gives a 900-pixel dialog width.
        ProductRef.dialogWidth =(int) (400 * scaleMin);
        // Both views are looked up here rather than in onCreate. setLogo depends on myimg, so it
        // must not run before the first surfaceChanged.
        myimg = (ImageView) findViewById(R.id.logoImg);
        layoutFrame = (AbsoluteLayout) findViewById(R.id.frameLayout);
        layoutFrame.setBackgroundResource(backgroundId);
    }
    /**
     * Static helper that uses EvvaVikActivity.activity's resources and the frame, LogoPOS and
     * myimg set by surfaceChanged. The resource is decoded first just to check its size. Any
     * exception, including a null decode, is caught and only logged.
     */
    public static void setLogo(Integer imgResourceID)
    {
        try
        {
            Bitmap img;
            BitmapFactory.Options options = new BitmapFactory.Options();
            img = BitmapFactory.decodeResource (EvvaVikActivity.activity.getResources(), imgResourceID, options);

            int imgH = img.getHeight();
            int imgW = img.getWidth();

            // An image with no pixels is left undisplayed.
            if ((imgH <= 0) || (imgW <= 0))
            {
                return;
            }
            // Portrait example: a 1080x1920 frame, LogoPOS 1500 and a 300x200 image scale by
            // 540/300 = 1.8 to 540x360. The free height of 420 exceeds 360, so it grows by 1.3 to
            // 702x468. It is then placed at x = 540-351 = 189 and y = 1500+210-234 = 1476.
            if (SurfaceDrawActivity.frameH > SurfaceDrawActivity.frameW) {//直立模式800*480
                int defH = SurfaceDrawActivity.frameH - LogoPOS;
                // frameW/2 is integer division, done before the cast to float.
                float scWdith = (float) (SurfaceDrawActivity.frameW / 2) / imgW;

                Matrix matrix_ImgScale = new Matrix();

                matrix_ImgScale.postScale(scWdith, scWdith);//img scale

                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                // Decoded again with RGB_565 preferred, and the scaling starts from this copy.
                img = BitmapFactory.decodeResource(EvvaVikActivity.activity.getResources(), imgResourceID, options);

                img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix_ImgScale, true);
                float scH = 1;
                // Enlarges by 1.3 only when the free height below LogoPOS is taller than the
                // half-width image.
                if (defH > img.getHeight()) {
                    scH = 1.3f;
                }

                imgH = img.getHeight();
                imgW = img.getWidth();
                matrix_ImgScale = new Matrix();
                matrix_ImgScale.postScale(scH, scH);//img scale
                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix_ImgScale, true);
                Bitmap logoImg = img;
                myimg.setImageBitmap(logoImg);
                imgW = logoImg.getWidth();
                imgH = logoImg.getHeight();
                Log.d("CurryLogo", "imgH: " + imgH);
                Log.d("CurryLogo", "defH: " + defH);
                // Centres the image vertically within the space between LogoPOS and the bottom of
                // the frame.
                int y = LogoPOS + (defH / 2) - imgH / 2;
                myimg.setRotation(0);
                myimg.setX(SurfaceDrawActivity.frameW / 2 - imgW / 2);
                myimg.setY(y);
            } else {//水平模式
                // Landscape: the width from LogoPOS to the right edge sets a uniform scale. For
                // example, 1920-1400 = 520 over a 260-wide image gives 2.0.
                float scWdith = (float) (SurfaceDrawActivity.frameW - LogoPOS) / imgW;
                Matrix matrix_ImgScale = new Matrix();

                matrix_ImgScale.postScale(scWdith, scWdith);//img scale

                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                img = BitmapFactory.decodeResource(EvvaVikActivity.activity.getResources(), imgResourceID, options);

                img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix_ImgScale, true);
                imgH = img.getHeight();

                myimg.setImageBitmap(img);
                myimg.setRotation(0);
                myimg.setX(LogoPOS);
                // Placed at the logo edge, centred vertically on the frame.
                myimg.setY(SurfaceDrawActivity.frameH / 2 - imgH / 2);

            }
        }catch (Exception e){
                Log.d("LogoCurry", "Exception: " + e);
        }
    }

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		
		// drawThread must have been assigned by a subclass before the surface goes away, since it
		// is dereferenced here unconditionally.
		if (drawThread.isAlive())
        {
			drawThread.free();
		}
	}

	/**
	 * Clears the whole canvas to transparent with CLEAR, but only while ProductRef.isActRunning is
	 * set; otherwise the canvas is left untouched.
	 */
	public void doDraw(Canvas canvas)
	{
        if (ProductRef.isActRunning) {
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } catch (Exception e) {
            }
        }
    }
    protected Paint paint;
    protected int[] versionPOS = new int[2];
    protected int[] titlePOS =new int[2];
    protected int[] titleImg = new int[2];
    protected int viewIndex =0;
    protected boolean isPortrait = true;
    private boolean  _isBound;
    /**
     * Default product icon: the KP entry of APP.iconItem_1. mUiHandler code 1 shows it, and
     * subclasses may override it.
     */
    protected int getProductIcon()
    {
        return APP.iconItem_1[ProductRef.func.id.KP.ordinal()];
    }
    /**
     * Keeps yyyy-MM-dd when year comes before month in the system pattern; otherwise
     * month-before-day gives MM-dd-yyyy, else dd-MM-yyyy. For example, "MM/dd/yyyy" gives iY 6, iM
     * 0 and iD 3, so MM-dd-yyyy. With "dd.MM.yyyy", iD 0 is below iM 3, so dd-MM-yyyy. A null
     * setting throws on length() and falls back to the default.
     */
    @SuppressLint("SimpleDateFormat")
	public String getSysDateFormat()
    {
		String KEY_DATE_FORMAT = Settings.System.DATE_FORMAT;
		String DATE_FORMAT = "yyyy-MM-dd";
		try {
			  String sysFormat = Settings.System.getString(this.getContentResolver(), KEY_DATE_FORMAT);
			  if (sysFormat.length()!=0)
		      {  
		    	  // indexOf gives -1 for a missing token, which then takes part in the comparisons
		    	  // as -1.
		    	  int iY = sysFormat.toUpperCase().indexOf("YY");
		    	  int iM = sysFormat.toUpperCase().indexOf("MM");
		    	  int iD = sysFormat.toUpperCase().indexOf("DD");
		    	  
		    	  if (iY>=iM)
		    	  {
		    		  if (iM<iD)//"MM-dd-yyyy"
		    		  {
		    			  DATE_FORMAT = "MM-dd-yyyy";
		    		  }else
		    		  {//"dd-MM-yyyy"
		    			  DATE_FORMAT = "dd-MM-yyyy";
		    		  }
		    	  }
		      }
        } catch (Exception e){   
        	DATE_FORMAT = "yyyy-MM-dd";
        }
		// Stored globally as well as returned, so other code can read the chosen pattern.
		ProductRef.DATE_FORMAT = DATE_FORMAT;
        return DATE_FORMAT;
    }
    @SuppressLint("SimpleDateFormat")
	public String getSysTimeFormat()
    {
		String Time_FORMAT = "HH:mm";
		String KEY_TIME_FORMAT = Settings.System.TIME_12_24;
		
		try {
			 // A null setting throws here; the catch keeps "HH:mm", unlike onCreate, which falls
			 // back to 12-hour.
			 boolean is24Hour = Settings.System.getString(this.getContentResolver(), KEY_TIME_FORMAT).equals("24");
			 if (is24Hour)
			 {
				 Time_FORMAT = "HH:mm";
			 }else
			 {
				 Time_FORMAT = "hh:mm aa";
			 }
			
        } catch (Exception e){ 
        }
		ProductRef.TIME_FORMAT = Time_FORMAT;
        return Time_FORMAT;
    }
	/**
	 * Keys are intercepted only while a wired headset is on; otherwise every key, including Back,
	 * gets the default handling and function_5 is not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		if ((audioManager==null) || !audioManager.isWiredHeadsetOn())
		{	return  super.onKeyDown(keyCode, event);
		}

		switch(keyCode)
		{
	        case KeyEvent.KEYCODE_VOLUME_UP:
                // Adjusts the ring stream with the volume UI and a feedback sound, and consumes
                // the key.
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	        	 Log.d(TAG, "KEYCODE_VOLUME_UP = " + audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		        return true;
		    
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
                // The check reads the notification stream but the adjustment targets the ring
                // stream; at notification volume 0 the key is consumed with no change.
                if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0){ return true;}
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	            return true;
	            
	        case KeyEvent.KEYCODE_BACK:
	        	function_5();
	            return true;
		        
		    default:
		    	return  super.onKeyDown(keyCode, event);
		}
	}

 	/**
 	 * arg1 selects the case: 0 no network, 1 server not set, 2 an HTTP entity in obj with its
 	 * status code in arg2, and 3 a server address string in obj. Every dialog is non-cancelable,
 	 * so only its Exit button closes it.
 	 */
 	public void internetFunction(Messenger replyTo, Message msg){
		AlertDialog.Builder dlgConnectErr = new AlertDialog.Builder(this);
        switch(msg.arg1){
            case 0:
                dlgConnectErr.setCancelable(false).setMessage("No available networks !")
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                        });
                dlgConnectErr.create().show();
                break;
            case 1:
                dlgConnectErr.setCancelable(false).setMessage("Server is not set !")
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                        });
                dlgConnectErr.create().show();
                break;

            case 2:
                try {
                    HttpEntity resEntity = (HttpEntity) msg.obj;

                    // Any status other than 200 shows the error dialog without reading the body.
                    if (msg.arg2 != 200) {
                        dlgConnectErr.setCancelable(false).setMessage("Http error code !")
                                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dlgConnectErr.create().show();
                        return;
                    }

                    String response = EntityUtils.toString(resEntity);
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = factory.newDocumentBuilder();
                    // never resolve external entities of the server response
                    db.setEntityResolver(new EntityResolver() {
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    Document doc = db.parse(is);

                    // Stays "empty" when the document has no reason element; only a first reason
                    // whose text is exactly "success" counts as success.
                    String reason = "empty";
                    if (doc != null) {
                        NodeList nodelist = doc.getElementsByTagName("reason");
                        if (nodelist != null) {
                            if (nodelist.getLength() > 0) {
                                reason = nodelist.item(0).getTextContent();
                            }
                        }
                    }

                    if (reason.equals("success")) {
                        Toast.makeText(this, "Data sent successfully",Toast.LENGTH_LONG).show();
                        return;
                    }

                }catch (ParseException e) {
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }catch (SAXException saxex) {
                    saxex.printStackTrace();
                }
                // Reached for any non-success reason and after any of the four caught exceptions,
                // so parse failures also show this dialog.
                dlgConnectErr.setCancelable(false).setMessage("Transmission failure !")
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dlgConnectErr.create().show();
                break;

            case 3:
                dlgConnectErr.setCancelable(false).setMessage("[ "+(String)msg.obj+" ] Server address is error !")
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                        });
                dlgConnectErr.create().show();
                break;
        }
    }

	/**
	 * Clears the shared selection, starts the named activity in the package from R.string.Package,
	 * and finishes this one. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
	 * instance. The transition override comes right after startActivity so it applies to this
	 * switch.
	 */
	protected void intentSwitch(String Activity_name)
	{
		ProductRef.isSelected = new SparseBooleanArray();
		Intent itt = new Intent();
		itt.setClassName(getResources().getString(R.string.Package), Activity_name);	    			
		itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itt);
		overridePendingTransition(R.anim.a2, R.anim.a1);
		finish();
	}

    private PowerManager.WakeLock mWakeLock = null;

    /**
     * The lock is created lazily. Disabling releases it if held and drops the reference, so the
     * next enable creates a fresh one. A minute below 1 acquires without timeout; otherwise the
     * timeout is minute*60000 ms, for example 5 gives 300000.
     */
    protected void setScreenLock(boolean enable, int minute)
    {
        if (mWakeLock == null)
        {
            PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // A full wake lock that turns the screen on when acquired and keeps it on briefly
            // after release.
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
        }

        if (!enable){
            if (mWakeLock.isHeld()) mWakeLock.release();
            mWakeLock = null;
        }
        else {
            if (minute < 1){
                mWakeLock.acquire();
            }else{
                mWakeLock.acquire(minute * 1000 * 60);
            }
        }
    }
    /**
     * Fixes the current orientation. Portrait maps to PORTRAIT at rotation 0 or 270 and to
     * REVERSE_PORTRAIT otherwise. Landscape maps to LANDSCAPE at rotation 0 or 90 and to
     * REVERSE_LANDSCAPE otherwise. Any other configuration orientation leaves the request
     * unchanged.
     */
    public static void lockScreenOrientation(Activity _activity)
    {
        WindowManager wManager = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wManager.getDefaultDisplay().getRotation();
        switch (_activity.getResources().getConfiguration().orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0|| rotation == Surface.ROTATION_270)
                {
                    _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.i(TAG, "lock ActivityInfo.SCREEN_ORIENTATION_PORTRAIT");
                }
                else
                {
                    _activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.i(TAG, "lock ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT");
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0|| rotation == Surface.ROTATION_90)
                    {_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        Log.i(TAG, "lock ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE");}
                else {_activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.i(TAG, "lock ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE");}
                break;
        }

    }
    public static void unlockScreenOrientation(Activity _activity) {
        // Returns to SENSOR, not the FULL_SENSOR requested in onCreate.
        _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        Log.i(TAG, "unlock ActivityInfo.SCREEN_ORIENTATION_SENSOR");
    }
    /**
     * Runs on the worker thread and routes each service message to its hook, passing the service
     * messenger so the hook can reply. NETWORK goes to internetFunction rather than an empty hook.
     */
    public class ActivityHandler extends Handler
    {
        public ActivityHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {

            // msg.what must be a valid MSG ordinal; a negative or too-large value throws before
            // the switch.
            MSG m = MSG.values()[msg.what];
            switch (m)
            {
                case BLE_DEVICE:
                    try {
                        // A RemoteException from a hook is only printed, so the handler keeps
                        // processing later messages.
                        findBleFunction(mServiceMessenger, msg);
                    }catch (RemoteException e){
                        e.printStackTrace();
                    }
                    break;
                case NETWORK:
                    internetFunction(mServiceMessenger, msg);
                    break;
                case AUDIO:
                    audioErrFunction(mServiceMessenger, msg);
                    break;
                case TIMER:
                    try {
                        busIdelFunction(mServiceMessenger, msg);
                    }catch (RemoteException e){
                        e.printStackTrace();
                    }
                    break;

                case VOICE:
                    talkFiniskFunction(mServiceMessenger, msg);
                    break;
                case ECODER:
                    try {
                        dataEncoderFunction(mServiceMessenger, msg);
                    } catch (RemoteException rme) {
                        rme.printStackTrace();
                    }
                    break;
                case DETECT:
                    try {
                        handsetDetectFunction(mServiceMessenger, msg);
                    } catch (RemoteException rme) {
                        rme.printStackTrace();
                    }
                    break;
                case REG:
                    regFunction(mServiceMessenger, msg);
                    break;


                default:
                    break;
            }
        }
    }

}
