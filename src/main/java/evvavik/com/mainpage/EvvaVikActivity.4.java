package evvavik.com.mainpage;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.evvavik.dev.R;
import java.util.ArrayList;

import evvavik.Brightness;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.TREND_TYPE;
import evvavik.bar.AutoTestMsg;
import evvavik.bar.InductTitle;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.kg.KG_ACPC;
import evvavik.kg.KG_Code;
import evvavik.ki.KiRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.kw.KwRef;
import evvavik.kw.ProductSelectorPage;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.BLE_SET;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.KL_MAIN;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.pub.Privacy;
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
 * Main screen activity that rebuilds its whole view tree on each screen change in changContext.
 * The static fields let code outside the instance reach the current activity and the day-history
 * pager.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar,MainFunctionBar,ViewFunction, NFC_Interface, KP_Interface{

	private CheckBox selectAll;
	private boolean selectAllValue = false;
	private Rect avgRcct,emailRcct,smsRcct,modeRcct,stopRcct ;
	private Rect result_Bt1, result_Bt2, result_Bt3;
	public static ViewPager historyVp;
	public static EvvaVikActivity activity;

	int sleepCount = 0;
	Brightness bright = new Brightness(this);
	private DeletePage deletePage = null;
	/**
	 * Each page table here is indexed by PID ordinal (ProductRef.select_type). A null slot means
	 * that product has no page of that kind, and a select_type at or past a table's length throws.
	 * The tables differ in length: this one has 9 entries, the measure table 8, and the save,
	 * transfer, result and history tables 10.
	 */
	private final DeletePage[] Page_delete = {
			new KpDelete(this),	new KdDelete(this),new KgDelete(this),null,
			new KiDelete(this),new KeDelete(this),null,new KbDelete(this),	new KwDelete(this)};
	private SavePage savePage = null;
	private final SavePage[] Page_save = {
			new KpSave(this),	new KdSave(this),new KgSave(this), null,
			new KiSave(this),	new KeSave(this), null, new KsSave(this),null,	new hospitalSave(this)	};

	private TrendPage trendPage = null;
	private final TrendPage[] Page_trend = {
			new KpTrendWithMpa(),	new KdTrend(), new KgTrendWithMpa(),null,
			new KiTrendWithMpa(),	new KeTrend(), null,new KbTrendWithMpa(), new KwTrend()		};
	private RegisterPage registerPage = null;
	private TransferPage transferPage = null;
	private final TransferPage[] Page_transfer = {
			new KpTransfer(),	new KdTransfer(),new KgTransfer(),null,
			new KiTransfer(),	new KeTransfer(),null,new KbTransfer(),	new AllTransfer(),	new CardMakerTransfer() };
	private MeasurePage measurePage = null;
	private final MeasurePage[] Page_measure = {
			new KpMeasure(this),	new KdMeasure(this), new KgMeasure(this),null,
			new KiMeasure(this),new KeMeasure(this),null,new KbMeasure(this)	};
	private ResultPage resultPage = null;
	/**
	 * Slots 6 and 8 hold their own KpResult and KdResult instances, separate from slots 0 and 1.
	 */
	private final ResultPage[] Page_result = {
			new KpResult(this),	new KdResult(this), new KgResult(this),null,
			new KiResult(this),	new KeResult(this), new KpResult(this),new KsResult(this), new KdResult(this), new HospitalResult(this)	};
	private HistoryPage historyPage = null;
	private final HistoryPage[] Page_history = {
			new KpHistory(this),	new KdHistory(this), new KgHistory(this),null,
			new KiHistory(this), new KeHistory(this) ,new KlHistory(this), new KbHistory(this), new KwHistory(this), new DdcHistory(this)	};

	private final HistoryPage[] Page_Filter_history = {
			new KpFilterHistory(this),	new KdFilterHistory(this), new KgFilterHistory(this),null,
			new KiFiltetHistory(this), new KeFilterHistory(this), new KlHistory(this),
			new KbFilterHistory(this),	new KwFilterHistory(this)
	};
	/**
	 * Icons are stored in pairs, one pair per bmi_history_switch value. Switch value n uses index
	 * 2n for the title icon and 2n+1 for the second column, so 1 gives view_fat and view_visfat.
	 * Valid switch values are 0 to 3.
	 */
	private final int[] bmi_history_icon =
	{
			R.drawable.view_weight,	R.drawable.view_bmi,
			R.drawable.view_fat,    R.drawable.view_visfat,
			R.drawable.view_bone,   R.drawable.view_water,
			R.drawable.view_muscle, R.drawable.view_bmr
	};
	private int background_id = 0;

	/**
	 * Tears down the views added on the previous call and builds the screen for the given
	 * SCREEN_TYPE ordinal. Both type and ProductRef.screen_type are read, and they are expected to
	 * agree. Returns false, with ProductRef.refashScreen set, when a function bar, main view or
	 * bar cannot be drawn from its group table. In that case the frame is left partly built.
	 */
	public boolean changContext(int type) {
		unlockScreenOrientation(activity);
		Log.d("changContext", "changContext: type = "+type);
		// The counter is only compared and reset here. When it reaches exactly 30, the stored
		// brightness is applied again.
		if(sleepCount == 30){
			//set screen brightness
			bright.getScreenBrightness();
			bright.setBrightness(this, Brightness.brightness);
			sleepCount = 0;
		}
		ProductRef.autoSwitchScreen = false;
		// Configuration orientation is 1 for portrait and 2 for landscape, so this gives 0 or 1
		// for use as a position-table row.
		orientation = getResources().getConfiguration().orientation-1;
		// When the screen type has changed, the bath result page and button index start over.
		if(ProductRef.pre_screen_type!=ProductRef.screen_type) {
			KdNfcBathResult.resetPage();
			KdNfcBathResult.resetBtnIndex();
		}

		// Both values() lookups throw if select_type or screen_type is outside its enum.
		initTracker(this,PID.values()[ProductRef.select_type].toString(),SCREEN_TYPE.values()[ProductRef.screen_type].toString());

		// The temperature scale is read per product from its own preference key, so KI, KD and KE
		// keep separate unit settings.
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

		// Only the two result screens keep the current logo. Every other screen clears it to the
		// empty button first, which also decides the background choice below.
		if(ProductRef.screen_type != SCREEN_TYPE.RESULT.ordinal() && ProductRef.screen_type !=SCREEN_TYPE.HISTORY_TO_RESULT.ordinal()){
			LogoSource = R.drawable.button_empty;
			setLogo(LogoSource);
		}else{
			setLogo(LogoSource);
		}

		//set background first
		switch(SCREEN_TYPE.values()[type]){
			// MAIN has no break: after its paint init it falls into default for the background.
			case MAIN:
				AutoTestMsg.paintInit(lcdFont);
			default:
				AsyncBitmapLoader.clearBuffer();
				switch(SCREEN_TYPE.values()[ProductRef.screen_type]){
					case RESULT:
					case HISTORY_TO_RESULT:
						// A result screen that still has a logo gets the bg2 variant for its
						// orientation.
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
			// Entering product selection turns hospital mode off, both in preferences and in
			// memory, and forgets the current PID and the last DDC device address.
			case PRODUCT:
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

		// Button handlers are registered before the function groups that use them are drawn.
		FuncBtnHandler.init(myOnClickListener, myOnTouchListener);

		// Five function-bar slots are drawn per product and screen. A missing row or a bad entry
		// in funcBarGroup aborts the whole rebuild.
		try {
			//set funtion btn
			for (int i = 0; i < 5; i++)
				drawFunctionGroup(i, funcBarGroup[ProductRef.select_type][ProductRef.screen_type][i]);
		} catch (Exception e) {
			ProductRef.refashScreen = true;
			System.out.println("err funcBarGroup");
			return false;
		}

		// Row 2 of mainViewGroup holds the per-product main logo views.
		if(SCREEN_TYPE.values()[type]==SCREEN_TYPE.MAIN){ //set main logo
			try {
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

		// The product selection screen has no title bar. Everything else gets it as the next
		// counted view.
		if(SCREEN_TYPE.values()[type]!=SCREEN_TYPE.PRODUCT){
			setTitleBar();
			layoutFrame.addView(titleBar, viewIndex++);
		}

		// langList may not exist yet. Any failure while hiding it is ignored.
		try{	langList.setVisibility(View.INVISIBLE);}catch(Exception e){}

		System.out.println("changContext "+SCREEN_TYPE.values()[type]+";PID="+PID.values()[ProductRef.select_type]);

		// Default unit label is Celsius. The bath branches below switch it to Fahrenheit when
		// Scale is false, and KdTitle is not reset between uses within a call.
		String KdTitle = "(\u2103)";

		switch(SCREEN_TYPE.values()[type]){
			case INIT_SETTING:
			case INIT_SETTING_INSIDE:
				// The table lookup is replaced by every branch of the switch below. The default
				// branch repeats it.
				transferPage = Page_transfer[ ProductRef.select_type];
				switch(PID.values()[ProductRef.select_type]){
					case KP:transferPage= new KpTransfer();break;
					case KD:
						switch (KdRef.getProduct()){
							case NFC:
							case CBT:
								if(KdRef.TYPE.BATH==KdRef.getType()){
									Log.v(TAG, "changContext "+SCREEN_TYPE.values()[type]);
									// For NFC or CBT bath devices, the first-time setting screen
									// shows mode transfer, while the inside variant shows the NFC
									// transfer page.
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
				// KD in ambient mode uses the average history page whether or not the screen is a
				// filtered one. The KD branch further down can still replace it for BBT and bath
				// products.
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
						setTitleView(R.layout.list_item_title_hospital);
						layoutFrame.addView(listTitleView,viewIndex++);
						// The hospital title keeps the shared select-all listener.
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

						// The watch history title has no checkbox column.
						listTitleView.findViewById(R.id.checkBox).setVisibility(View.GONE);

						layoutFrame.addView(listTitleView,viewIndex++);
						break;
					// Blood-pressure history: speech is turned off and every title column is
					// resized to the list title size.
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
						// History lists cannot select rows, so select-all is hidden, but the field
						// is still assigned.
						selectAll.setVisibility(View.INVISIBLE);
						titelImageView.setImageResource(
								bmi_history_icon[ProductRef.bmi_history_switch * 2]);
						imageViewMode2.setImageResource(
								bmi_history_icon[ProductRef.bmi_history_switch * 2 + 1]);

						// View ids are overwritten with the drawable ids before the shared click
						// listener is attached. Anything reading getId() on these buttons sees the
						// drawable ids.
						prev_btn.setId(R.drawable.prev);
						next_btn.setId(R.drawable.next);

						prev_btn.setOnClickListener(myOnClickListener);
						next_btn.setOnClickListener(myOnClickListener);
						break;
					}
					case KI:case KD:case KE: {
						// For KD, the product decides both the history page and the title layout.
						// Only BBT and bath devices get pages of their own here.
						if (ProductRef.select_type == PID.KD.ordinal()) {
							System.out.println("********************** 1 " + KdRef.getProduct());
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
										// The bath title gets its mode icon from the RFC type. It
										// gets its own click listener, which is set before the
										// shared imageViewMode handling below runs on the same
										// view id.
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
						ImageView imageViewMode = (ImageView)listTitleView.findViewById(R.id.imageViewMode);
						switch(PID.values()[ProductRef.select_type]){
							case KI:
								imageViewMode.setImageResource(KiRef.itemResid[KiRef.SelectMode]);
								// Tapping the icon cycles the KI mode and refreshes the icon. It
								// then reloads whichever history page is current when the tap
								// happens.
								imageViewMode.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										KiRef.rotateMode(EvvaVikActivity.this);
										imageViewMode.setImageResource(KiRef.itemResid[KiRef.SelectMode]);
										historyPage.initData();
									}
								});
								break;
							case KD:
								// A CBT device in a package whose name lacks "CBT" shows the RFC
								// type icon. In animal mode the columns become Moisture and Level,
								// at 85% of the title size.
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
								// The email-filter dialog is wired only when EMAIL_SENT_IMG is
								// exactly 1.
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
						// Some title layouts lack these views. findViewById then returns null, and
						// the resulting exception is swallowed.
						try{
							CheckBox checkBoxAll = (CheckBox)listTitleView.findViewById(R.id.checkBoxAll);
							checkBoxAll.setVisibility(View.INVISIBLE);
						}catch (Exception e){}
						try{
							TextView textViewUnit1 = (TextView)listTitleView.findViewById(R.id.textViewUnit1);
							textViewUnit1.setTextSize(ProductRef.litTitleSize);
							// The unit label is left as the layout has it in animal mode, because
							// the column is not a temperature there.
							if (textViewUnit1 != null && ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
								if (ProductRef.Scale) {
									textViewUnit1.setText("( \u2103 )");
								} else {
									textViewUnit1.setText("( \u2109 )");
								}
							}
						} catch (Exception e) {}
						// This id must exist in every layout reached in this branch, because it is
						// used without a null check.
						TextView TextViewNotice = (TextView)listTitleView.findViewById(R.id.norticeTextView);
						TextViewNotice.setVisibility(View.VISIBLE);
						TextViewNotice.setTextSize(ProductRef.litTitleSize);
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

						layoutFrame.addView(listTitleView,viewIndex++);
						break;
					}
					case KG: {
						setTitleView(R.layout.list_item_title_kg);
						TextView textViewUnit2 = (TextView)listTitleView.findViewById(R.id.textViewUnit);

						// KGUNIT true selects mg/dL, false selects mmol/L. The unit text is 80% of
						// the title size.
						if(ProductRef.KGUNIT)
							textViewUnit2.setText("(mg/dL)");
						else
							textViewUnit2.setText("( mmol/L)");
						textViewUnit2.setTextSize((float) (ProductRef.litTitleSize * 0.8));
						TextView systextTV2 = (TextView)listTitleView.findViewById(R.id.textViewSys);
						systextTV2.setTextSize(ProductRef.litTitleSize);
						TextView pulsetextTV = (TextView)listTitleView.findViewById(R.id.textViewPulse);
						pulsetextTV.setTextSize(ProductRef.litTitleSize);
						TextView datetextTV3 = (TextView)listTitleView.findViewById(R.id.textViewDate);
						datetextTV3.setTextSize(ProductRef.litTitleSize);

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
				newBotton();
				PhoneWH();
				// The weight unit is stored per product, so select_type 7 reads key "wei_unit7".
				// It defaults to 0.
				ProductRef.iWeiUnitShow = SharedPrefsUtil.getValue(this, "wei_unit"+ProductRef.select_type, 0);
				break;
			case TREND_LINE:case TREND_BAR:case TREND_LINE_BMI:case TREND_LINE_FAT:case TREND_LINE_VISFAT:
				// For KD, the trend page depends on the product. A bath type wins first. Otherwise
				// a package name containing "CBT" picks the CBT trend, and all others get the RFC
				// trend.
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
				// Only TREND_BAR draws bars. The BMI, fat and visceral-fat variants are all line
				// trends.
				if(SCREEN_TYPE.TREND_BAR.ordinal()== type){
					trendPage.setTrendType(TREND_TYPE.BAR);
				}else{
					trendPage.setTrendType(TREND_TYPE.LINE);
				}

				trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
				trendPage.paintInit(lcdFont);

				// The solid backdrop is added before the trend view. Children added later draw on
				// top of it.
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
					// When getView returns null, nothing is added, and the backdrop stays empty.
					if(view!=null){
						int view_lenth = listHight;
						// For these products the trend view ends where the type icon starts.
						// Example: typePOS[1] = 900 and bgPos[2][1] = 200 give a height of 700, so
						// the icon below is not covered.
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
							// CBT outside a "CBT" package gets the type-65 selector. Other CBT,
							// NFC and DTT devices get the product icon at typePOS.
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
								// typePOS holds x, y, width and height at indexes 0 to 3.
								// AbsoluteLayout.LayoutParams takes width, height, x, y in that
								// order.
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
								// Changing the KI mode here only flags a refresh; it does not
								// rebuild this view directly.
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
				// Products with a null slot leave measurePage null, and the rectangle setup below
				// is then skipped. The KD case below does not use the table entry at all.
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
						// Screen sizes are recomputed only when the orientation differs from the
						// one recorded at the last KP measure.
						if(ProductRef.isPortrait != isPortrait){
							PhoneWH();
						}
						NFC_CMD_BUFFER = START_NFC_BMP;
						ProductRef.isPortrait = isPortrait;
						break;
				}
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

				// KB results are drawn by its measure page, so KB stops here. Every other product
				// falls through to the shared result setup.
				if (ProductRef.select_type == PID.KB.ordinal()) {
					 measurePage =  Page_measure[ProductRef.select_type];
					 measurePage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
					 measurePage.paintInit(lcdFont);
					 break;
				}
			case HISTORY_TO_RESULT:
				PID pid = PID.values()[ProductRef.select_type];
				// For the watch, the result belongs to the watch's current product. A null PID
				// skips all result setup.
				if (pid == PID.OUWATCH) {
					pid = KwRef.getCurPid();
				}
				if (pid != null) {
					if (PID.KD == pid) {
						switch (KdRef.getProduct()){
							case NFC:
							case CBT:
								if(KdRef.TYPE.BATH == KdRef.getType()){
									resultPage = new KdNfcBathResult(this);
									// After the bath result page is chosen, the product is forced
									// to CBT, so later code sees CBT even for NFC bath devices.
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
					// The double-check view is only drawn for hospital results reached directly,
					// not from history.
					if(ProductRef.select_type == PID.HOSPITAL.ordinal() && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() ){
						drawDoubleChickKg();
					}
				}
				break;
			case RESULT_AVG:
				resultPage = new AvgResult(this);
				resultPage.POSInit(orientation, scaleX, scaleY, listLength);
				resultPage.paintInit(lcdFont);
				avgRcct = resultPage.avgBtnRccts();
				break;
			case DATA_TO_SERVER:
			case DELETE:


				// NFC or CBT bath devices get a bath delete page instead of the table entry.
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
						selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Acting only on a real change keeps a programmatic set to the
								// same value from re-marking every row.
								if (isChecked != selectAllValue) {
									selectAllValue = isChecked;

									BaseAdapter adapter = ProductRef.resultDataAdpter;
									// Rows are marked by adapter position. The adapter is read
									// when the box is clicked, so it must be set by then.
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
						// Unlike the KB history title, the delete title keeps select-all visible
						// and wired.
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
							// The bath delete title has no notice column.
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
										// Same mode cycle as in history, but this reloads the
										// delete page.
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
						TextView textViewUnit1 = (TextView)listTitleView.findViewById(R.id.textViewUnit);
						if (textViewUnit1 != null && ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
							if (ProductRef.Scale) {
								textViewUnit1.setText("( \u2103 )");
							} else {
								textViewUnit1.setText("( \u2109 )");
							}
							textViewUnit1.setTextSize(ProductRef.litTitleSize);
						}

						TextView textViewSys = (TextView)listTitleView.findViewById(R.id.textViewSys);
						if(textViewSys!=null){
							textViewSys.setTextSize(ProductRef.litTitleSize);
						}

						TextView textViewDate = (TextView)listTitleView.findViewById(R.id.textViewDate);
						if(textViewDate!=null)
							textViewDate.setTextSize(ProductRef.litTitleSize);

						// This id must exist in both layouts chosen above, because it is used
						// without a null check.
						TextView TextViewNotice = (TextView)listTitleView.findViewById(R.id.norticeTextView);
						TextViewNotice.setTextSize(ProductRef.litTitleSize);
						selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBoxAll);
						selectAll.setOnCheckedChangeListener(myOnCheckedChangeListener);
						layoutFrame.addView(listTitleView, viewIndex++);
						break;
					}
				}
				// Runs after the title checkbox exists, for every product in this case.
				checkSelectAll();
				break;
			case SET_CODE:
				layoutFrame.addView(KG_Code.setView(this,listLength,listHight,bgPos[2], lcdFont),viewIndex++);
				break;
			case SET_ACPC:
				// KL uses its own view for this screen. All other products use the ACPC view.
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
				LinearLayout unusedLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				AbsoluteLayout.LayoutParams params;
				// Portrait uses full width and 67.5% of the height, from the left edge. Landscape
				// uses 77.5% by 80%, starting 11.2% in. On 1920x1080 that gives 1488x864 at x =
				// 215.
				if (isPortrait) {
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
				// The day pages are built once here. The adapter only attaches and detaches these
				// same views, and never creates new ones.
				final ArrayList matViewList = ((MatHistoryDay) historyPage).getListView(this, params);
				historyVp.setAdapter(new PagerAdapter() {
					@Override
					public int getCount() {
						return matViewList.size();
					}

					@Override
					public Object instantiateItem(ViewGroup container, int position) {
						View page = (View) matViewList.get(position);
						// A page view must have no parent when it is attached. destroyItem
						// detaches it again.
						container.addView(page);
						return page;
					}

					@Override
					public void destroyItem(ViewGroup container, int position, Object object) {
						container.removeView((View) matViewList.get(position));
					}

					@Override
					public boolean isViewFromObject(View view, Object object) {
						// Each page object is its view, so identity is the match.
						return object == view;
					}
				});
				getResources().getDisplayMetrics();
				layoutFrame.addView(pagerLayout, viewIndex++, params);
				break;
			}
			case KIDENY:
				// The table entry is immediately replaced by the kidney transfer page. The same
				// pattern appears in DENTIST below.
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
						// Only KP has a WHO trend. Other products get no setup on this screen.
						KP_Who.POSInit(orientation,scaleX, scaleY, listLength,listHight);
						KP_Who.paintInit(lcdFont);
						break;
				}
				break;
			case KP_M:
				drawKpm();
				break;
			case BLE_SETTING:
				// The BLE settings view is added before its positions are set. Its mode button
				// rectangle replaces the one left from any earlier measure screen.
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
				// The save page comes from the table only. Products with a null slot leave
				// savePage null.
				savePage = Page_save[ProductRef.select_type];
				break;
			case WEB_WECHAT:
				webWechatView();
				break;
			case WEB_LINE:
				webLineView();
				break;
		}

		// Database init runs on the shared thread pool, so it can overlap other AsyncTasks. It may
		// still be running when this method returns true.
		new DataBaseInit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

}
