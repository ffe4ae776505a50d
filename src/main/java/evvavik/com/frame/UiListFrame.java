package evvavik.com.frame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evvavik.dev.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import evvavik.HTTP_CMD;
import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.calendar.CalendarView;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.kg.KgRef;
import evvavik.kw.KwRef;
import evvavik.misc.DataEdit;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.Email;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.PhoneSET;
import evvavik.pub.SMS;
import evvavik.ui.camera.PhotoAdapter;
import evvavik.ui.camera.ShowSaliva;
import evvavik.ui.history.KdHistory;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.trend.TrendPage;

/**
 * The screen frame of a product: title bar (product icon, user, clock, date), a function bar of
 * five buttons, the main view of the product's home screen and the list area. changContext
 * (subclass) rebuilds it per screen from the tables below. Layout points come from bgPos
 * (FrameRef), mainPos and functionPos (APP), scaled in surfaceChanged.
 */
public abstract class UiListFrame extends SurfaceDrawActivity {
    public static int LogoSource = R.drawable.button_empty;
    /** The photo being saved, and the folder of the photos. */
    public static String mPath, mParentPath;
    public static boolean isSpeaking = false;
    public static PhoneSET phoneSET;
    /** The circle choice of PHOTO_SAVE. */
    protected ShowSaliva photoSave;

    protected ImageView[] mainViewImg, mainBarViewImg;
    protected ImageView mainImgButton, lowBatImg;
    protected TextView userNameTextview, timeTextview, dateTextview;
    protected View titleBar, listTitleView, mChartView;
    protected ListView langList;
    /** Height of a list's title row. */
    protected int lebelH;
    protected DataDevice dataDevice;
    protected String mPreviousDdcDeviceAddress;

    /** Function-bar buttons: the view id is the drawable id, and a click opens the screen it names. */
    private static final int F_MEASURE = R.drawable.func_measure, F_HISTORY = R.drawable.func_history,
            F_TREND = R.drawable.func_trend, F_SETTING = R.drawable.func_setting, F_HOME = R.drawable.func_home,
            F_PRODUCT = R.drawable.func_product, F_OK = R.drawable.func_ok, F_START = R.drawable.func_start,
            F_DENTIST = R.drawable.func_dentist, F_LINE_BAR = R.drawable.func_line_bar,
            F_FILTER = R.drawable.func_filter, F_DELETE = R.drawable.func_delete, F_SAVE = R.drawable.func_save,
            F_WHO = R.drawable.func_who, F_PHONE_SET = R.drawable.func_phone_set, F_LANGUAGE = R.drawable.func_language,
            F_UPLOAD = R.drawable.func_upload, F_DAY = R.drawable.func_day, F_CALENDAR = R.drawable.func_calendar,
            F_DISPLAY = R.drawable.func_display, F_CAMERA = R.drawable.func_camera;
    /** Request code of the camera (ACTION_IMAGE_CAPTURE) that setCameraView starts. */
    private static final int REQUEST_CAMERA = 26;
    /**
     * Per PID ordinal: product picture, and the screens it has pages for (M measure, H history,
     * T trend, S setting, D delete, V save).
     */
    private static final int[] PRODUCT_IMG = {R.drawable.main_kp, R.drawable.main_kd, R.drawable.main_kg, 0,
            R.drawable.main_ki, R.drawable.main_ke, R.drawable.main_kl, R.drawable.main_kb, R.drawable.main_kw,
            R.drawable.main_hospital};
    private static final String[] FUNCS = {"MHTSDV", "MHTSDV", "MHTSDV", "", "MHTSDV", "MHTSDV", "H",
            "MHTSDV", "HTSD", "HSV"};

    /** [select_type][screen_type][slot] function buttons (0 = empty slot). */
    protected final int[][][] funcBarGroup = new int[PID.values().length][SCREEN_TYPE.values().length][5];
    /** [row][select_type]; row 2 is the picture on the product's home screen. */
    protected final int[][] mainViewGroup = new int[3][PID.values().length];
    /** [0][select_type][screen_type] product icon on the title bar (0 = none). */
    protected final int[][][] mainBarGroup = new int[1][PID.values().length][SCREEN_TYPE.values().length];

    {
        for (int p = 0; p < PID.values().length; p++) {
            String f = p < FUNCS.length ? FUNCS[p] : "";
            int[] bar = {f.contains("M") ? F_MEASURE : 0, f.contains("H") ? F_HISTORY : 0,
                    f.contains("T") ? F_TREND : 0, f.contains("S") ? F_SETTING : 0};
            for (SCREEN_TYPE s : SCREEN_TYPE.values()) {
                int[] slots = funcBarGroup[p][s.ordinal()];
                if (s == SCREEN_TYPE.REG_PAGE || s == SCREEN_TYPE.PRIVACY_PAGE) {
                    // mainImgButton (slot 0) is the form's OK, enabled once the form is complete.
                    slots[0] = F_OK;
                    slots[4] = f.isEmpty() ? F_PRODUCT : F_HOME;
                } else if (!f.isEmpty() && s != SCREEN_TYPE.PRODUCT && s != SCREEN_TYPE.PRODUCT_SELECTOR) {
                    System.arraycopy(bar, 0, slots, 0, 4);
                    slots[4] = s == SCREEN_TYPE.MAIN ? F_PRODUCT : F_HOME;
                    switch (s) {
                        case HISTORY: case HISTORY1: case HISTORY2: case HISTORY3: case HISTORY4: case FILTER_HISTORY:
                            slots[1] = F_FILTER;
                            slots[2] = f.contains("D") ? F_DELETE : 0;
                            slots[3] = bar[2];
                            // The watch hub also pages its records day by day.
                            if (p == PID.OUWATCH.ordinal())
                                slots[0] = F_DAY;
                            break;
                        case FILTER: case DELETE: case DATA_TO_SERVER: case SAVE: case PHOTO_SAVE:
                            slots[0] = F_OK;
                            slots[2] = slots[3] = 0;
                            // KP and KG send the checked records to the cloud from their delete list.
                            if (s == SCREEN_TYPE.DELETE && (p == PID.KP.ordinal() || p == PID.KG.ordinal()))
                                slots[2] = F_UPLOAD;
                            break;
                        case RESULT: case HISTORY_TO_RESULT:
                            slots[2] = bar[2];
                            slots[3] = f.contains("V") ? F_SAVE : 0;
                            break;
                        case TREND_LINE: case TREND_BAR:
                            if (p == PID.KP.ordinal())
                                slots[2] = F_WHO;
                            else if (p == PID.KD.ordinal())
                                slots[2] = F_CALENDAR;
                            break;
                        case PHOTO_LIST:
                            slots[0] = F_CAMERA;
                            break;
                        // The settings screen leads on to the phone settings, and they to the voice language.
                        case INIT_SETTING:
                            slots[3] = F_PHONE_SET;
                            if (p == PID.KD.ordinal())
                                slots[2] = F_DISPLAY;
                            break;
                        case PHOTO_SETTING:
                            slots[3] = F_LANGUAGE;
                            break;
                        default:
                            break;
                    }
                    mainBarGroup[0][p][s.ordinal()] = s == SCREEN_TYPE.MAIN ? 0 : PRODUCT_IMG[p];
                }
            }
            if (p < PRODUCT_IMG.length)
                mainViewGroup[2][p] = PRODUCT_IMG[p];
        }
    }

    public View.OnClickListener myOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            functionClick(v.getId());
        }
    };

    /** Dims a button while it is held. */
    public View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e) {
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
                boolean down = e.getAction() == MotionEvent.ACTION_DOWN;
                ((ImageView) v).getDrawable().setAlpha(down ? 150 : 255);
                v.invalidate();
            }
            return false;
        }
    };

    /** A BLE connection that has not come up (btConnectSuccess) nor reached the measure screen after 8 s has failed. */
    protected Runnable mConnectTimeout = new Runnable() {
        public void run() {
            if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
                ProductRef.bleConnected = false;
                EvvaVikActivity.btConnectErr.run();
            }
        }
    };

    public abstract boolean changContext(int type);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        langList = getListView();
        File photos = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (photos != null)
            mParentPath = photos.getPath();
        // The ad over the screens; its picture and link are the preferences ad_image_url and ad_link,
        // else the string resources.
        ProductRef.IMAGE_URL = SharedPrefsUtil.getValue(this, "ad_image_url", getString(R.string.ad_image_url));
        ProductRef.LINK = SharedPrefsUtil.getValue(this, "ad_link", getString(R.string.ad_link));
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(android.R.id.content,
                    EvvaVikActivity.AdDialog.newInstance(), EvvaVikActivity.AdDialog.TAG).commit();
    }

    /** The surface draws (doDraw) only while the activity is in front. */
    @Override
    protected void onResume() {
        super.onResume();
        ProductRef.isActRunning = true;
    }

    @Override
    protected void onPause() {
        ProductRef.isActRunning = false;
        super.onPause();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        lebelH = (int) (48 * scaleY);
        ProductRef.litTitleSize = lebelH * 0.4f / getResources().getDisplayMetrics().scaledDensity;
    }

    /** What a function button does: open its screen, go back, or page the KB history icons. */
    protected void functionClick(int id) {
        int screen = -1;
        if (id == F_MEASURE || id == F_START) screen = SCREEN_TYPE.MEASURE.ordinal();
        else if (id == F_HISTORY) screen = SCREEN_TYPE.HISTORY.ordinal();
        else if (id == F_TREND) screen = SCREEN_TYPE.TREND_LINE.ordinal();
        else if (id == F_SETTING) screen = SCREEN_TYPE.INIT_SETTING.ordinal();
        else if (id == F_HOME) screen = SCREEN_TYPE.MAIN.ordinal();
        else if (id == F_PRODUCT) screen = SCREEN_TYPE.PRODUCT.ordinal();
        else if (id == F_DENTIST) screen = SCREEN_TYPE.DENTIST.ordinal();
        else if (id == F_LINE_BAR) screen = nextTrend();
        else if (id == F_DAY) screen = SCREEN_TYPE.HISTORY_DAY.ordinal();
        else if (id == F_FILTER) screen = SCREEN_TYPE.FILTER.ordinal();
        else if (id == F_DELETE) screen = SCREEN_TYPE.DELETE.ordinal();
        else if (id == F_SAVE) screen = SCREEN_TYPE.SAVE.ordinal();
        else if (id == F_WHO) screen = SCREEN_TYPE.TREND_WHO.ordinal();
        else if (id == F_PHONE_SET) screen = SCREEN_TYPE.PHOTO_SETTING.ordinal();
        else if (id == F_LANGUAGE) screen = SCREEN_TYPE.LANGUAGE_SET.ordinal();
        else if (id == F_UPLOAD) screen = SCREEN_TYPE.DATA_TO_SERVER.ordinal();
        else if (id == F_CALENDAR) screen = SCREEN_TYPE.CALENDAR_PAGE.ordinal();
        else if (id == F_DISPLAY) screen = SCREEN_TYPE.DISPLAY.ordinal();
        else if (id == F_CAMERA) screen = SCREEN_TYPE.CAMERA_RESULT.ordinal();
        else if (id == F_OK) screen = okFunction();
        else if (id == R.drawable.prev || id == R.drawable.next) {
            ProductRef.bmi_history_switch = (ProductRef.bmi_history_switch + (id == R.drawable.next ? 1 : 3)) % 4;
            ProductRef.refashScreen = true;
        }
        if (screen >= 0) {
            ProductRef.screen_type = screen;
            ProductRef.refashScreen = true;
        }
    }

    /** The line / bar switch; a scale also steps on through its BMI, fat and visceral-fat lines. */
    private static int nextTrend() {
        List<SCREEN_TYPE> order = new ArrayList<SCREEN_TYPE>(Arrays.asList(SCREEN_TYPE.TREND_LINE, SCREEN_TYPE.TREND_BAR));
        if (ProductRef.select_type == PID.KB.ordinal())
            order.addAll(Arrays.asList(SCREEN_TYPE.TREND_LINE_BMI, SCREEN_TYPE.TREND_LINE_FAT, SCREEN_TYPE.TREND_LINE_VISFAT));
        return order.get((order.indexOf(SCREEN_TYPE.values()[ProductRef.screen_type]) + 1) % order.size()).ordinal();
    }

    /**
     * OK of a screen: FILTER shows the filtered history, DELETE and SAVE (after the subclass has
     * acted on their pages) the history, PHOTO_SAVE saves the photo; other screens go back.
     * Returns the next screen, or -1.
     */
    protected int okFunction() {
        SCREEN_TYPE s = SCREEN_TYPE.values()[ProductRef.screen_type];
        if (s == SCREEN_TYPE.FILTER)
            return SCREEN_TYPE.FILTER_HISTORY.ordinal();
        if (s == SCREEN_TYPE.DELETE || s == SCREEN_TYPE.DATA_TO_SERVER || s == SCREEN_TYPE.SAVE)
            return SCREEN_TYPE.HISTORY.ordinal();
        if (s == SCREEN_TYPE.PHOTO_SAVE) {
            savePhoto();
            return -1;
        }
        if (s == SCREEN_TYPE.PRIVACY_PAGE)
            return SCREEN_TYPE.REG_PAGE.ordinal();
        if (s == SCREEN_TYPE.REG_PAGE) {
            RegisterPage.send(this, HTTP_CMD.REGISTER);
            return -1;
        }
        backFunction();
        return -1;
    }

    public void function_5() { backFunction(); }

    /**
     * Back: a product screen goes to the product's home, its home (or a screen of no product) to
     * the product picker, and the picker closes.
     */
    public void backFunction() {
        SCREEN_TYPE s = SCREEN_TYPE.values()[ProductRef.screen_type];
        if (s == SCREEN_TYPE.PRODUCT) {
            finish();
            return;
        }
        boolean hasHome = funcBarGroup[ProductRef.select_type][SCREEN_TYPE.MAIN.ordinal()][4] != 0;
        ProductRef.screen_type = (s == SCREEN_TYPE.MAIN || s == SCREEN_TYPE.PRODUCT_SELECTOR || !hasHome)
                ? SCREEN_TYPE.PRODUCT.ordinal() : SCREEN_TYPE.MAIN.ordinal();
    }

    public void delay(int ms) {
        SystemClock.sleep(ms);
    }

    /** Adds a picture (its own drawable copy, so alpha changes stay on it) as the next frame view. */
    protected ImageView addImage(int resId, int w, int h, int x, int y) {
        ImageView v = new ImageView(this);
        v.setImageDrawable(getDrawable(resId).mutate());
        layoutFrame.addView(v, viewIndex++, new AbsoluteLayout.LayoutParams(w, h, x, y));
        return v;
    }

    private ImageView addButton(int resId, int w, int h, int x, int y) {
        ImageView b = addImage(resId, w, h, x, y);
        b.setId(resId);
        b.setOnClickListener(myOnClickListener);
        b.setOnTouchListener(myOnTouchListener);
        return b;
    }

    public void drawFunctionGroup(int slot, int resId) {
        if (resId == 0)
            return;
        ImageView b = addImage(resId, functionGroupWidth, functionGroupHeight, functionPos[slot][0], functionPos[slot][1]);
        b.setId(resId);
        b.setOnClickListener(FuncBtnHandler.onClick);
        b.setOnTouchListener(FuncBtnHandler.onTouch);
        if (slot == 0)
            mainImgButton = b;
    }

    public void drawMainView(int resId) {
        if (resId == 0)
            return;
        int size = (int) (240 * scaleMin);
        mainViewImg = new ImageView[]{addImage(productImg(resId), size, size, mainPos[0][0], mainPos[0][1])};
    }

    public void drawBarView(int resId) {
        if (resId == 0)
            return;
        int h = bgPos[1][1];
        mainBarViewImg = new ImageView[]{addImage(productImg(resId), h, h, bgPos[0][0], bgPos[0][1])};
    }

    /** The tables hold one KD picture; it follows the KD product (BBT, CBT, DTT). */
    private static int productImg(int resId) {
        return resId == R.drawable.main_kd ? KdRef.getIconResId() : resId;
    }

    /** The start button of a product's home screen (products that measure). */
    public void newBotton() {
        if (funcBarGroup[ProductRef.select_type][SCREEN_TYPE.MAIN.ordinal()][0] == 0)
            return;
        startButtom = addButton(F_START, functionGroupWidth * 2, functionGroupHeight * 2, mainPos[1][0], mainPos[1][1]);
    }

    /** Takes the drawing size from the surface view when it has one. */
    public void PhoneWH() {
        if (mainSurfaceView != null && mainSurfaceView.getWidth() > 0) {
            frameW = mainSurfaceView.getWidth();
            frameH = mainSurfaceView.getHeight();
        }
    }

    /** Title bar: user, clock and date, after room for the product icon. */
    public void setTitleBar() {
        int h = bgPos[1][1];
        titleBar = LayoutInflater.from(this).inflate(R.layout.title_bar, null);
        titleBar.setLayoutParams(new AbsoluteLayout.LayoutParams(bgPos[1][0], h, bgPos[0][0], bgPos[0][1]));
        titleBar.setPadding(h, 0, 0, 0);
        userNameTextview = (TextView) titleBar.findViewById(R.id.userName);
        timeTextview = (TextView) titleBar.findViewById(R.id.time);
        dateTextview = (TextView) titleBar.findViewById(R.id.date);
        for (TextView t : new TextView[]{userNameTextview, timeTextview, dateTextview})
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.35f);
        if (ProductRef.select_type != PID.HOSPITAL.ordinal())
            userNameTextview.setText("(" + (ProductRef.userId + 1) + ") " + ProductRef.userName);
        // The user name opens the options menu (users, sharing, notifications, registration).
        userNameTextview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
    }

    /** The title row above a list, from a layout. */
    public void setTitleView(int layoutRes) {
        listTitleView = LayoutInflater.from(this).inflate(layoutRes, null);
        listTitleView.setLayoutParams(new AbsoluteLayout.LayoutParams(listLength, lebelH, bgPos[2][0], bgPos[2][1]));
    }

    /** Places the list in the list area, top rows left free. */
    public void setListView(int top) {
        langList = getListView();
        langList.setLayoutParams(new AbsoluteLayout.LayoutParams(listLength, listHight - top, bgPos[2][0], bgPos[2][1] + top));
    }

    /** Tells the voice service the current user's language. */
    public void chickLang() {
        if (mServiceMessenger == null)
            return;
        int lang = SharedPrefsUtil.getValue(this, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal());
        int other = SharedPrefsUtil.getValue(this, "other_language" + ProductRef.userId, -1);
        try {
            mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_LANG_SET.ordinal(), lang, other));
        } catch (RemoteException e) {
        }
    }

    /** Asks the voice service to speak a result (status e.g. VOICE_RESULT), in the user's language. */
    public void resultSpeaker(STATUS status) throws RemoteException {
        if (!ProductRef.voiceStatus || mServiceMessenger == null)
            return;
        isSpeaking = true;
        int lang = SharedPrefsUtil.getValue(this, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal());
        mServiceMessenger.send(Message.obtain(null, status.ordinal(), lang, ProductRef.select_type));
    }

    public void resultSpeakerNew(STATUS status) throws RemoteException {
        resultSpeaker(status);
    }

    /** The KP low-battery sign, added once per screen. */
    public void drawKsLowBat() {
        if (lowBatImg != null && lowBatImg.getParent() != null)
            return;
        int h = bgPos[1][1];
        lowBatImg = addImage(R.drawable.low_bat, h * 2, h, bgPos[1][0] - h * 2, bgPos[1][1]);
    }

    /** The dentist device's own setting screen, as a button on the KP home screen. */
    public void drawDentist() {
        addButton(F_DENTIST, functionGroupWidth, functionGroupHeight, mainPos[2][0], mainPos[2][1]);
    }

    /** Switch between the line and the bar trend, at the list's top-right corner. */
    public void drawTrendModeSwitch() {
        addButton(F_LINE_BAR, functionGroupWidth, functionGroupHeight, bgPos[3][0] - functionGroupWidth, bgPos[2][1]);
    }

    /** The KD CBT trend's RFC type icon at TrendPage.typePOS; a touch steps to the next type (KdRef) and rebuilds the screen. */
    public void drawTrendSelectionType65() {
        addImage(KdRef.getKdRfcTypeDrawableRes(false), TrendPage.typePOS[2], TrendPage.typePOS[3], TrendPage.typePOS[0],
                TrendPage.typePOS[1]).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ImageView) v).setImageResource(KdRef.getKdRfcTypeDrawableRes(true));
                ProductRef.refashScreen = true;
            }
        });
    }

    /** The AC / PC boxes of drawDoubleChickKg. */
    private final CheckBox[] acpcMarks = new CheckBox[2];

    /**
     * The hospital result's glucose mark as two boxes, AC and PC, under the result, the one of
     * ProductRef.ACPC ticked; added once per screen, then ticked anew (after a touch on the
     * result's AC/PC button toggles ACPC). Ticking a box chooses its mark.
     */
    public void drawDoubleChickKg() {
        for (int i = 0; i < acpcMarks.length; i++) {
            if (acpcMarks[i] == null || acpcMarks[i].getParent() == null) {
                final int mark = i;
                acpcMarks[i] = new CheckBox(this);
                acpcMarks[i].setText(i == 0 ? R.string.label_ac : R.string.label_pc);
                acpcMarks[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ProductRef.ACPC = mark;
                        drawDoubleChickKg();
                    }
                });
                layoutFrame.addView(acpcMarks[i], viewIndex++, new AbsoluteLayout.LayoutParams(listLength / 4, lebelH,
                        bgPos[2][0] + listLength / 2 + listLength / 4 * i, bgPos[2][1] + listHight - lebelH));
            }
            acpcMarks[i].setChecked(ProductRef.ACPC == i);
        }
    }

    /** KP_M: the blood-pressure device's picture and the start button that opens MEASURE. */
    public void drawKpm() {
        drawMainView(R.drawable.main_kp);
        newBotton();
    }

    /** The calendar: the weekday row (layoutRes) over the current month, whose days mark the user's KD records. */
    public void setCalendarView(int layoutRes) {
        // In portrait the weekday row sits under the title bar and the grid reaches down to the
        // function bar; a day's number sits high in its square (Cell), so the first row's numbers
        // may reach over the weekday row.
        int top = isPortrait ? bgPos[1][1] : bgPos[2][1];
        int gridH = isPortrait ? functionPos[0][1] - top - lebelH : listHight - lebelH;
        setTitleView(layoutRes);
        listTitleView.setLayoutParams(new AbsoluteLayout.LayoutParams(listLength, lebelH, bgPos[2][0], top));
        layoutFrame.addView(listTitleView, viewIndex++);
        layoutFrame.setClipChildren(false);
        CalendarView calendar = new CalendarView(this);
        calendar.setDataBase(new DBConnection(this, KdRef.getDatabaseName() + ProductRef.userId));
        calendar.setBound(listLength, gridH);
        layoutFrame.addView(calendar, viewIndex++,
                new AbsoluteLayout.LayoutParams(listLength, gridH, bgPos[2][0], top + lebelH));
    }

    /** Hands the reading to LINE's share page (R.string.LINE_SHARE_URI) in the browser. */
    public void webLineView() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.LINE_SHARE_URI) + Uri.encode(resultText()))));
    }

    public void webWechatView() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.WECHAT_SHARE_URI) + Uri.encode(resultText()))));
    }

    /** Screens of the options menu rows (R.array.SHARE_MENU); registration starts at its privacy statement. */
    private static final SCREEN_TYPE[] MENU_SCREENS = {SCREEN_TYPE.USERID, SCREEN_TYPE.EMAIL, SCREEN_TYPE.SMS,
            SCREEN_TYPE.LINE_CONTACT, SCREEN_TYPE.WECHAT_CONTACT, SCREEN_TYPE.NOTIFICATION, SCREEN_TYPE.PRIVACY_PAGE};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] rows = getResources().getStringArray(R.array.SHARE_MENU);
        for (int i = 0; i < rows.length; i++)
            menu.add(Menu.NONE, i, i, rows[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ProductRef.screen_type = MENU_SCREENS[item.getItemId()].ordinal();
        ProductRef.refashScreen = true;
        return true;
    }

    /**
     * The camera takes a saliva photo of the shown record's day into the photo folder, as
     * yyyyMMdd_HHmmss_n.jpg (mPath); onActivityResult lists it. Without a camera app the list stays.
     */
    public void setCameraView() {
        File photo = null;
        try {
            photo = File.createTempFile(ProductRef.resultDate.replace("-", "") + "_"
                    + new SimpleDateFormat("HHmmss").format(new Date()) + "_", ".jpg", new File(mParentPath));
            mPath = photo.getPath();
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".photos", photo))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, REQUEST_CAMERA);
        } catch (Exception e) {
            if (photo != null)
                photo.delete();
            ProductRef.screen_type = SCREEN_TYPE.PHOTO_LIST.ordinal();
        }
    }

    /** The camera's answer: back to the day's photos; a photo not taken leaves no empty file. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA)
            return;
        if (resultCode != RESULT_OK || new File(mPath).length() == 0)
            new File(mPath).delete();
        ProductRef.screen_type = SCREEN_TYPE.PHOTO_LIST.ordinal();
    }

    /** Display settings: the advanced display of the BBT screens (circle, photo and arrows), kept in "isadvanced_model". */
    public void setDisplayView() {
        setListAdapter(new ArrayAdapter<String>(this, R.layout.kp_view_list_alarm_item, R.id.textViewData,
                new String[]{getString(R.string.display_advanced)}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((ImageView) row.findViewById(R.id.imageViewTitle)).setImageResource(R.drawable.view_list_lcd);
                row.findViewById(R.id.checkBoxCF).setVisibility(View.GONE);
                CheckBox box = (CheckBox) row.findViewById(R.id.checkBoxSelect);
                box.setOnCheckedChangeListener(null);
                box.setChecked(ProductRef.isAdvanced);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton b, boolean checked) {
                        ProductRef.isAdvanced = checked;
                        SharedPrefsUtil.putValue(UiListFrame.this, "isadvanced_model", checked);
                    }
                });
                return row;
            }
        });
        setListView(0);
        langList.setVisibility(View.VISIBLE);
    }

    public void setPhotoListView() {
        PhotoAdapter adapter = new PhotoAdapter(this, frameH);
        adapter.initData();
        setListAdapter(adapter);
        setListView(0);
    }

    public void setPhotoSaveView() {
        photoSave = new ShowSaliva(this, listLength, listHight);
        photoSave.setAdapter(photoSave);
        setListAdapter(photoSave);
        setListView(0);
        langList.setVisibility(View.VISIBLE);
    }

    /**
     * PHOTO_SAVE's OK: the chosen photo (PhotoAdapter.filePath) is saved under its name with the
     * chosen saliva circle, and becomes the photo of the BBT record it was taken for (RESULT_ID).
     */
    protected void savePhoto() {
        mPath = PhotoAdapter.filePath;
        ShowSaliva.CIRCLE circle = photoSave.getCircle();
        File photo = new File(mPath);
        photoSave.SavePhoto();
        String[] name = photo.getName().split("\\.");
        File saved = new File(photo.getParent(), name[0] + '_' + circle + (name.length > 1 ? "." + name[1] : ""));
        if (!saved.exists())
            return;
        ProductRef.uidInDevice = saved.getName();
        ProductRef.Pulse = circle.ordinal();
        ProductRef.INFO |= 0x01;
        new DataEdit(this).changePhoto(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO,
                ProductRef.uidInDevice, ProductRef.Pulse);
    }

    public void setPhoneSetView() {
        phoneSET = new PhoneSET(this, listHight);
        setListAdapter(phoneSET);
        setListView(0);
    }

    /**
     * The current product's reading as its result screen shows it, as a line of text (the watch
     * hub's: its current product's). Thermometers: tenths of \u2103 in Systolic, of \u2109 in Diastolic.
     */
    protected String resultText() {
        String value = ProductRef.Scale ? String.format("%.1f \u2103", ProductRef.Systolic / 10.0)
                : String.format("%.1f \u2109", ProductRef.Diastolic / 10.0);
        PID pid = ProductRef.select_type == PID.OUWATCH.ordinal() ? KwRef.getCurPid() : PID.values()[ProductRef.select_type];
        if (pid == PID.KP)
            value = (ProductRef.is_mmHg ? String.format("%d/%d mmHg", ProductRef.Systolic, ProductRef.Diastolic)
                    : String.format("%.1f/%.1f kPa", ProductRef.Systolic / 7.5, ProductRef.Diastolic / 7.5)) + " " + ProductRef.Pulse + " /min";
        else if (pid == PID.KG)
            value = KgRef.text(ProductRef.Systolic) + " " + KgRef.unit() + " " + KgRef.acpc(ProductRef.Pulse);
        else if (pid == PID.KD)
            value = KdHistory.text(ProductRef.Systolic, ProductRef.Diastolic);
        else if (pid == PID.KB)
            value = String.format("%.1f %s", ProductRef.getWeight(ProductRef.Weight) / 10, ProductRef.WeiUnit[ProductRef.iWeiUnitShow]);
        else if (pid == PID.HOSPITAL)
            value = ProductRef.Systolic + "/" + ProductRef.Diastolic + " " + ProductRef.Pulse + String.format(", %.1f\u2103, %.1f kg, ",
                    ProductRef.Temperature / 10f, ProductRef.Weight / 10f) + ProductRef.Blood_data + " mg/dL";
        // the date and time the result screen shows, else now
        Date now = new Date();
        String when = ProductRef.resultDate != null && ProductRef.resultTime != null ? ProductRef.resultDate + " " + ProductRef.resultTime
                : ProductRef.myFmtDate.format(now) + " " + ProductRef.myFmtTime.format(now);
        return PID.values()[ProductRef.select_type] + " " + when + ": " + value;
    }

    public void sendResultBySms() {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Email.contacts(this, SMS.KEY, ";"))).putExtra("sms_body", resultText());
        startActivity(Intent.createChooser(i, null));
    }

    /** mode 0: the current reading. */
    public void sendResultByEmail(int mode) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Email.contacts(this, Email.KEY, ",")))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, resultText());
        startActivity(Intent.createChooser(i, null));
    }
}
