/*
 * Draws the result page for a temperature reading and tracks which stored reading is shown.
 * POSInit scales fixed base layouts by the screen scale factors, and paintInit builds the paints
 * from the sizes that POSInit sets, so POSInit must run first. doDraw then draws each frame from
 * the shared ProductRef values. In advanced mode it adds a colour ball, a photo box and browse
 * arrows, and it records their screen rectangles in public static arrays. ControlArrow moves
 * through the stored readings, decides which arrows show, and copies the chosen reading into
 * ProductRef for the next frame.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.evvavik.dev.R;

import dccoucare.main.main.misc.Helper;

import java.util.Arrays;

import evvavik.PID;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.DataBank;
import evvavik.ui.camera.ShowSaliva;
import evvavik.ui.history.KdBbtHistory;

public class KdBbtResult extends ResultPage {

	/**
	 * Each row is {x, y, width, height} in the base layout, and POSInit picks a row by viewmode
	 * and scales it into mensesPOS.
	 */
	static final int[][] MENSESPos = { { 410, 640, 35, 55 }, { 630, 370, 35, 55 } };

	/**
	 * Static, so every instance shares it and the most recent POSInit call decides its value.
	 */
	static int[] mensesPOS = new int[4];

	static final int[][] SEXPos = { { 330, 640, 49, 55 }, { 550, 370, 49, 55 } };

	static int[] sexPOS = new int[4];

	/**
	 * Same {x, y, width, height} form as MENSESPos, scaled into the inherited emailIconPOS.
	 */
	static final int[][] emailIconPos = { { 330, 575, 60, 55 }, { 390, 370, 60, 55 } };

	static final int[][] smsIconPos = { { 410, 575, 60, 55 }, { 470, 370, 60, 55 } };

	// The reading's right end {x, y}: in portrait the result box's right edge.
	static final int[][] resutlPos = { { 440, 500 }, { 760, 430 } };

	/**
	 * The paints are static and shared, and paintInit replaces the first six on each call.
	 */
	private static Paint paintLCD = new Paint();

	private static Paint paintLCD_2161 = new Paint();
	
	private static Paint paintSmallLCD = new Paint();

	private static Paint paintIcon = new Paint();

	private static Paint paintDatatime = new Paint();

	private static Paint paintBG1 = new Paint();

	private static Paint paintBG2 = new Paint();
	
	private static Paint paint = new Paint();
	
	private static Paint paintUnit = new Paint();
	
	/**
	 * Width and height of "101.99" at the shrunk text size found in paintInit. The width also
	 * serves as the side of the square photo box.
	 */
	private static final int[] lcdPOS = new int[2];
	
	/**
	 * The photo box as left, top, right, bottom. Advanced-mode doDraw rewrites it, leaving out the
	 * landscape mX/mY shift that the drawn bitmap gets.
	 */
	public static int[] blankPOS = new int[4];
	
	/**
	 * Left, top, right, bottom of the drawn right arrow. It is written only on frames where that
	 * arrow is drawn, so it keeps old values while the arrow is hidden.
	 */
	public static int[] ArrowTouchRight = new int[4];
	
	public static int[] ArrowTouchLeft = new int[4];
	
	/**
	 * Set by ControlArrow and read by doDraw to decide whether to draw each arrow.
	 */
	public static boolean isArrowLeftShow = false;
	
	public static boolean isArrowRightShow = false;

	/**
	 * Frame counter that doDraw increments once per call. It drives the two-on, two-off blink of
	 * the empty reading.
	 */
	private static int drawCount = 0;

	/**
	 * empty_str and show_str are rebuilt at the start of each value-formatting step in doDraw.
	 */
	private static String empty_str = null;

	private static String show_str = null;
	public KdBbtResult(ListActivity myListAct) {
		super(myListAct);
	}
	
	@Override
	public void POSInit(int viewmode, float btScaleX, float btScaleY, int tp) {
		// s is the smaller scale, so square items keep their shape. Text scales by its square
		// root: s = 0.64 gives text_Scale 0.8.
		float s = 1;
		if(btScaleX>=btScaleY)
			s=btScaleY;
		else
			s=btScaleX;
		text_Scale=(float)Math.sqrt(s);

		// Width and height scale by s, while the centre scales per axis and is then shifted back
		// by half the size to give the top-left. With a centre x of 200, btScaleX 2, s 1 and width
		// 100, x becomes 400 - 50 = 350.
		this.mainMeasurePOS[2] = (int) (this.mainMeasurPos[viewmode][2] * s);
		this.mainMeasurePOS[3] = (int) (this.mainMeasurPos[viewmode][3] * s);
		this.mainMeasurePOS[0] = (int) (this.mainMeasurPos[viewmode][0] * btScaleX) - this.mainMeasurePOS[2] / 2;
		this.mainMeasurePOS[1] = (int) (this.mainMeasurPos[viewmode][1] * btScaleY) - this.mainMeasurePOS[3] / 2;

		this.resutlPOS[0] = (int) (this.resutlPos[viewmode][0] * btScaleX);
		this.resutlPOS[1] = (int) (this.resutlPos[viewmode][1] * btScaleY);

		this.resutlUnitPOS[0] = (int) (this.resutlUnitPos[viewmode][0] * btScaleX);
		this.resutlUnitPOS[1] = (int) (this.resutlUnitPos[viewmode][1] * btScaleY);

		// BASAL readings have two decimals and so use a smaller digit size (180 against 250 base
		// units).
		switch (KdRef.MODE.values()[KdRef.SelectMode]) {
		case BASAL:
			this.resutlTextSize = (int) (180 * btScaleX);
			break;
		default:
			this.resutlTextSize = (int) (250 * btScaleX);
			break;
		}
		
		this.resutlSmTextSize = (int) (30 * btScaleX);
		this.typeIconPOS[0] = (int) (this.typeIconPos[viewmode][0] * btScaleX);
		this.typeIconPOS[1] = (int) (this.typeIconPos[viewmode][1] * btScaleY);
		this.typeIconPOS[2] = (int) (this.typeIconPos[viewmode][2] * btScaleX);
		this.typeIconPOS[3] = (int) (this.typeIconPos[viewmode][3] * btScaleY);

		// Shifted right by half the scaled type icon width.
		this.resutlSmPOS[0] = (int) (this.resutlSmPos[viewmode][0] * btScaleX) + this.typeIconPOS[2] / 2;
		this.resutlSmPOS[1] = (int) (this.resutlSmPos[viewmode][1] * btScaleY);

		this.resultBg1[0] = (int) (this.resultBg1_default[viewmode][0] * btScaleX);
		this.resultBg1[1] = (int) (this.resultBg1_default[viewmode][1] * btScaleY);
		this.resultBg2[0] = (int) (this.resultBg2_default[viewmode][0] * btScaleX);
		this.resultBg2[1] = (int) (this.resultBg2_default[viewmode][1] * btScaleY);
		this.line[0] = (int) (this.line_default[viewmode][0] * btScaleX);
		this.line[1] = (int) (this.line_default[viewmode][1] * btScaleY);
		
		this.timePOS[0] = (int) (timePos[viewmode][0] * btScaleX);
		this.timePOS[1] = (int) (timePos[viewmode][1] * btScaleY);
		this.datePOS[0] = (int) (datePos[viewmode][0] * btScaleX);
		this.datePOS[1] = (int) (datePos[viewmode][1] * btScaleY);
		// Pass 0 scales x and width by btScaleX (positions 0 and 2) and y and height by btScaleY
		// (1 and 3). For example {410, 640, 35, 55} at 1.5 and 2 becomes {615, 1280, 52, 110}.
		for (int i = 0; i < 2; i++) {
			this.heartPOS[i * 2] = (int) (this.heartPos[viewmode][i * 2] * btScaleX);
			this.heartPOS[i * 2 + 1] = (int) (this.heartPos[viewmode][i * 2 + 1] * btScaleY);

			this.emailIconPOS[i * 2] = (int) (this.emailIconPos[viewmode][i * 2] * btScaleX);
			this.emailIconPOS[i * 2 + 1] = (int) (this.emailIconPos[viewmode][i * 2 + 1] * btScaleY);

			this.smsIconPOS[i * 2] = (int) (this.smsIconPos[viewmode][i * 2] * btScaleX);
			this.smsIconPOS[i * 2 + 1] = (int) (this.smsIconPos[viewmode][i * 2 + 1] * btScaleY);

			this.gaugeHgPOS[i * 2] = (int) (this.gaugeHgPos[viewmode][i * 2] * btScaleX);
			this.gaugeHgPOS[i * 2 + 1] = (int) (this.gaugeHgPos[viewmode][i * 2 + 1] * btScaleY);
			
			this.mensesPOS[i * 2] = (int) (this.MENSESPos[viewmode][i * 2] * btScaleX);
			this.mensesPOS[i * 2 + 1] = (int) (this.MENSESPos[viewmode][i * 2 + 1] * btScaleY);
	
			this.sexPOS[i * 2] = (int) (this.SEXPos[viewmode][i * 2] * btScaleX);
			this.sexPOS[i * 2 + 1] = (int) (this.SEXPos[viewmode][i * 2 + 1] * btScaleY);
		}

	}

	@Override
	public void paintInit(Typeface myTypeface) {
		// Right-aligned, so the reading ends at resutlPOS. paintLCD_2161 below is centred instead,
		// for the advanced layout.
		paintLCD = new Paint();
		paintLCD.setAntiAlias(true);
		paintLCD.setTypeface(myTypeface);
		paintLCD.setTextAlign(Paint.Align.RIGHT);
		
		paintLCD.setTextSize(resutlTextSize);
		paintLCD.setColor(Color.argb(255, 104, 77, 0));
		
		paintLCD_2161 = new Paint();
		paintLCD_2161.setAntiAlias(true);
		paintLCD_2161.setTypeface(myTypeface);
		paintLCD_2161.setTextAlign(Paint.Align.CENTER);
		paintLCD_2161.setColor(Color.argb(255, 104, 77, 0));
		//cal lcd size
		Rect lcd = new Rect();	
		int measureTextSize=resutlTextSize;
		paintLCD_2161.setTextSize(measureTextSize);
		paintLCD_2161.getTextBounds("101.99", 0, "101.99".length(), lcd);
		// Shrinks the text one size at a time until "101.99" is at most half its width at
		// resutlTextSize. An initial width of 400 stops at the first size whose width is 200 or
		// less.
		int checkNum=lcd.width()/2;
		while(lcd.width()>checkNum){
			measureTextSize--;
			paintLCD_2161.setTextSize(measureTextSize);
			paintLCD_2161.getTextBounds("101.99", 0, "101.99".length(), lcd);	
		}
		lcdPOS[0]=lcd.width();
		lcdPOS[1]=lcd.height();
		
		
		
		paintSmallLCD = new Paint();
		paintSmallLCD.setColor(Color.argb(255, 104, 77, 0));
		paintSmallLCD.setAntiAlias(true);
		paintSmallLCD.setTypeface(myTypeface);
		paintSmallLCD.setTextAlign(Paint.Align.CENTER);
		paintSmallLCD.setTextSize(resutlSmTextSize);

		paintIcon = new Paint();

		paintDatatime = new Paint();
		paintDatatime.setTextAlign(Paint.Align.RIGHT);
		paintDatatime.setTextSize(resutlSmTextSize);
		paintDatatime.setAntiAlias(true);

		// Unlike the paints above, paintBG1, paintBG2, paint and paintUnit are reconfigured in
		// place rather than recreated.
		paintBG1.setColor(Color.argb(255, 202, 227, 185));
		paintBG1.setAntiAlias(true);

		paintBG2.setColor(Color.argb(255, 239, 247, 231));
		paintBG2.setAntiAlias(true);
		
		paint.setColor(Color.BLACK);
		paint.setTextSize(23 * text_Scale);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		
		paintUnit.setColor(Color.argb(255, 104, 77, 0));
		paintUnit.setTextSize(50 * text_Scale);
		paintUnit.setAntiAlias(true);
		paintUnit.setTextAlign(Paint.Align.RIGHT);
	}

	
	@Override
	public void doDraw(Canvas canvas, boolean isPortrait) {
		
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getIconResId(), heartPOS[2], heartPOS[3]),
				heartPOS[0], heartPOS[1], paintIcon);


		// A filled band from resultBg1 to resultBg2, then a lighter strip line[1] high directly
		// below it.
		canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);

		canvas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1] + line[1], paintBG2);
		
		
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getIconResId(), heartPOS[2], heartPOS[3]),
				heartPOS[0], heartPOS[1], paintIcon);
		
		// Gauge image, which is drawn again later in advanced mode over the photo box.
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_measure_gauge, this.gaugeHgPOS[2], this.gaugeHgPOS[3]),
				this.gaugeHgPOS[0], this.gaugeHgPOS[1], paintIcon);	
		 // 1 when the frame is portrait, 0 when landscape
		 int verViewMode=0;
		 if(SurfaceDrawActivity.frameH>SurfaceDrawActivity.frameW){
			 verViewMode=1;
		 }
		 
		 // Becomes true only if the whole advanced block finishes without an exception. It then
		 // selects the centred paint and the advanced text position.
		 boolean isOkResult=false;
		 if(ProductRef.isAdvanced){
			 
			 try{
				 // Pulse is used as a ShowSaliva.CIRCLE ordinal. Zero, or any value not matched
				 // below, keeps the empty ball.
				 int pick_ball = R.drawable.button_empty;
				 if(ProductRef.Pulse>0){
					 switch (ShowSaliva.CIRCLE.values()[ProductRef.Pulse]) {
					 case Infertility:
						 pick_ball=R.drawable.green_ball;
						 break;
					 case Transition:
						 pick_ball=R.drawable.yellow_ball;
						 break;
					 case Ovulation:
						 pick_ball=R.drawable.red_ball;
						 break;
					 default:
						 break;
					 }
				 }				 
				 // Drawn one width to the left of sexPOS, so it sits beside the heart icon that is
				 // drawn later at sexPOS.
				 canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, pick_ball, this.sexPOS[2], this.sexPOS[3]),
						 this.sexPOS[0]-this.sexPOS[2], this.sexPOS[1], paintSmallLCD);
				 
				 int rx=SurfaceDrawActivity.frameW;
				 // LR is half the frame width left over to the right of the gauge. Taking away
				 // half the box side centres the photo box in that space in portrait.
				 int LR=(rx-this.gaugeHgPOS[0]-this.gaugeHgPOS[2])/2;
				 int move_l=LR-lcdPOS[0]/2;
				 int move_h=this.gaugeHgPOS[2]/2;
				 int mX=0;
				 int mY=0;
				 float meas_scale=1;
				 // In landscape the box shrinks to 0.8 and is placed at 40% of the gauge width
				 // from the gauge's right edge and top, instead of being centred.
				 if(verViewMode==0){
					 mX=(int)(this.gaugeHgPOS[2]*0.8*0.5);
					 mY=(int)(this.gaugeHgPOS[2]*0.8*0.5);	
					 move_l=0;
					 move_h=0;	
					 meas_scale=0.8f;
				 }
				 // Blank picture, kept when no uid is set or when loading the photo fails.
				 Bitmap myBitmap = AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.momi_ic_pic_blank, (int)(lcdPOS[0]*meas_scale), (int)(lcdPOS[0]*meas_scale));
				 if(ProductRef.uidInDevice!=null){
					 try{			 
						 // The photo file is named by the uid under the app's external Pictures
						 // folder. A null decode or any other exception falls back to the blank
						 // picture.
						 String imgUrl =context.getExternalFilesDir(null).toString()+"/Pictures/"+ProductRef.uidInDevice;
						 Bitmap tB = BitmapFactory.decodeFile(imgUrl);						
						 Bitmap myBitmap2 = Helper.getRotatedBitmap(tB, 90);							 
						 int src_w  = myBitmap2.getWidth();      
						 int src_h = myBitmap2.getHeight();     
						 // Scales each axis on its own to the box side, so the rotated photo fills
						 // the square whatever its aspect.
						 float scale_w  = lcdPOS[0]*meas_scale / src_w;      
						 float scale_h = lcdPOS[0]*meas_scale / src_h;
						 Matrix m = new Matrix();
						 m.postScale(scale_w,scale_h);
						 myBitmap2 = Bitmap.createBitmap(myBitmap2, 0, 0, myBitmap2.getWidth(), myBitmap2.getHeight(), m, true);
						 myBitmap=myBitmap2;								
					 }catch (Exception e) {
						 myBitmap = AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.momi_ic_pic_blank, (int)(lcdPOS[0]*meas_scale), (int)(lcdPOS[0]*meas_scale));	
					}					
				 }
				 Log.d("BbtTouch", "blankPOS: "+Arrays.toString(blankPOS));
				 canvas.drawBitmap(myBitmap, this.gaugeHgPOS[0]+this.gaugeHgPOS[2]+move_l+mX, this.gaugeHgPOS[1]+move_h+mY, paintIcon);				
				 Log.d("BbtTouch", "frameH: "+SurfaceDrawActivity.frameH);
				 Log.d("BbtTouch", "frameW: "+SurfaceDrawActivity.frameW);
				 // Box corners as left, top, right, bottom, computed with move_l and move_h but
				 // without mX and mY.
				 blankPOS[0]=this.gaugeHgPOS[0]+this.gaugeHgPOS[2]+move_l;
				 blankPOS[1]=this.gaugeHgPOS[1]+move_h;
				 blankPOS[2]=this.gaugeHgPOS[0]+this.gaugeHgPOS[2]+move_l+(int)(lcdPOS[0]*meas_scale);
				 blankPOS[3]=this.gaugeHgPOS[1]+move_h+(int)(lcdPOS[0]*meas_scale);
				 Log.d("BbtTouch", "blankPOS: "+Arrays.toString(blankPOS));
				 // Redrawn after the photo so the gauge stays on top where the two overlap.
				 canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_measure_gauge, this.gaugeHgPOS[2], this.gaugeHgPOS[3]),
						 this.gaugeHgPOS[0], this.gaugeHgPOS[1], paintIcon);	
				 // The arrow side is 80% of the gauge width. The arrows are centred on half the
				 // unscaled box side and placed one arrow width from the box.
				 int dx=(int)(this.gaugeHgPOS[2]*0.8);
				 if(isArrowRightShow){
					 canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(EvvaVikActivity.activity, R.drawable.momi_btn_arrow_right_normal, dx, dx),
							 blankPOS[2]+dx,blankPOS[1]+((lcdPOS[0]/2)-dx/2), paintIcon);
					 
					 ArrowTouchRight[0]=blankPOS[2]+dx;
					 ArrowTouchRight[1]=blankPOS[1]+((lcdPOS[0]/2)-dx/2);
					 ArrowTouchRight[2]=ArrowTouchRight[0]+dx;
					 ArrowTouchRight[3]=ArrowTouchRight[1]+dx;
				 }
				 if(isArrowLeftShow){
					 // In portrait the left arrow sits two widths left of the box, and in
					 // landscape one width.
					 canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(EvvaVikActivity.activity, R.drawable.momi_btn_arrow_left_normal, dx, dx),
							 verViewMode==1 ? blankPOS[0]-dx*2 : blankPOS[0]-dx,blankPOS[1]+((lcdPOS[0]/2)-dx/2), paintIcon);
					 
					 ArrowTouchLeft[0]=verViewMode==1 ? blankPOS[0]-dx*2 : blankPOS[0]-dx;
					 ArrowTouchLeft[1]=blankPOS[1]+((lcdPOS[0]/2)-dx/2);
					 ArrowTouchLeft[2]=ArrowTouchLeft[0]+dx;
					 ArrowTouchLeft[3]=ArrowTouchLeft[1]+dx;	
				 }
				 
				 // Moves the result text to the middle of the space right of the gauge, one text
				 // height below the gauge's vertical centre. It stays there until the next
				 // POSInit.
				 resutlPOS[0]=(rx-this.gaugeHgPOS[0]-this.gaugeHgPOS[2])/2+(this.gaugeHgPOS[0]+this.gaugeHgPOS[2]);
				 resutlPOS[1]=this.gaugeHgPOS[1]+this.gaugeHgPOS[3]/2+lcdPOS[1];
				 
				 isOkResult=true;
			 }catch(Exception e){
				 Log.d("BbtDoDraw", "Exception: "+e); 
			 }
			 
		 }
		
		 switch (KdRef.MODE.values()[KdRef.SelectMode]) {
		 case BASAL:
			 empty_str = "--.--";
				// Celsius hundredths must lie in 3200..4390, so 3655 shows "36.55". Smaller values
				// show " L/ " and larger ones " H/ ".
				if (ProductRef.Scale) {
					if (ProductRef.Systolic < 3200)
						show_str = " L/ ";
					else if (ProductRef.Systolic > 4390)
						show_str = " H/ ";
					else
						show_str = String.format("%4.2f",
								(double) ProductRef.Systolic / 100);
				} else {
					// Fahrenheit hundredths must lie in 8960..11110, so 9788 shows "97.88".
					if (ProductRef.Diastolic < 8960)
						show_str = " L/ ";
					else if (ProductRef.Diastolic > 11110)
						show_str = " H/ ";
					else
						show_str = String.format("%5.2f",
								(double) ProductRef.Diastolic / 100);
				}
			 break;
		 default:
			 // Other modes use tenths with the same limits: 365 shows "36.5" and 978 shows "97.8".
			 empty_str = "--.-";
				if (ProductRef.Scale) {
					if (ProductRef.Systolic < 320)
						show_str = " L/ ";
					else if (ProductRef.Systolic > 439)
						show_str = " H/ ";
					else
						show_str = String.format("%3.1f",(double) ProductRef.Systolic / 10);
				} else {
					if (ProductRef.Diastolic < 896)
						show_str = " L/ ";
					else if (ProductRef.Diastolic > 1111)
						show_str = " H/ ";
					else
						show_str = String.format("%4.1f",(double) ProductRef.Diastolic / 10);
				}
			 break;
		 }
		 
		int draw_xs = resutlPOS[0];
		int draw_ys = resutlPOS[1];
		// In landscape with the advanced layout, x comes from sexPOS[0] and y from blankPOS[0].
		if(isOkResult && verViewMode==0){
			draw_xs=KdBbtResult.sexPOS[0];
			draw_ys=KdBbtResult.blankPOS[0];			
			Log.d("BbtDoDraw", "isOkResult&&!isPort: "); 
		}
			
		 		 
		// A negative Systolic, or a product that is neither KD nor BBT, shows the placeholder at
		// resutlPOS. While an NFC-V or ISO-DEP read is in progress it is skipped on frames 0 and 1
		// of every 4, so it blinks.
		if ((ProductRef.Systolic < 0)
				|| ((ProductRef.select_type != PID.KD.ordinal()) && (KwRef.getCurProduct() != KwRef.PRODUCT.BBT))) {
			if ((ProductRef.isReadNFCV || ProductRef.isReadISODEP)
					&& ((drawCount % 4) < 2)) {

			} else {
				canvas.drawText(empty_str, resutlPOS[0], resutlPOS[1], isOkResult?paintLCD_2161:paintLCD);
			}
		} else {
			canvas.drawText(show_str, draw_xs, draw_ys, isOkResult?paintLCD_2161:paintLCD);
		}
		
		// Date and time are drawn only when both are set.
		if ((ProductRef.resultDate != null) && (ProductRef.resultTime != null)) {
			canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1],paint);
	        canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1],paint);
		}
			
		// INFO bits: 0x04 shows the SMS icon and 0x02 the email icon. 0x08 and 0x10 choose the
		// filled or empty blood and heart icons.
		if ((ProductRef.INFO & 0x04) == 0x04)
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_sms, this.smsIconPOS[2], this.smsIconPOS[3]),
					this.smsIconPOS[0], this.smsIconPOS[1], paintIcon);
		if ((ProductRef.INFO & 0x02) == 0x02)
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_email, this.emailIconPOS[2], this.emailIconPOS[3]),
					this.emailIconPOS[0], this.emailIconPOS[1], paintIcon);
		
		if(ProductRef.Scale){
			// ℃ when Scale is set and ℉ otherwise. The y position is lifted to three quarters of
			// resutlUnitPOS[1].
			canvas.drawText("\u2103", this.resutlUnitPOS[0], this.resutlUnitPOS[1]*0.75f, paintUnit);
		}else{
			canvas.drawText("\u2109", this.resutlUnitPOS[0], this.resutlUnitPOS[1]*0.75f, paintUnit);
		}
		
		
		if ((ProductRef.INFO & 0x08) == 0x08)
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_blood, this.mensesPOS[2], this.mensesPOS[3]),
					this.mensesPOS[0], this.mensesPOS[1], paintSmallLCD);
		else
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_blood_empty, this.mensesPOS[2], this.mensesPOS[3]),
					this.mensesPOS[0], this.mensesPOS[1], paintSmallLCD);

		if ((ProductRef.INFO & 0x10) == 0x10) 
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_heart, this.sexPOS[2], this.sexPOS[3]),
						this.sexPOS[0], this.sexPOS[1], paintSmallLCD);
		 else 
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_heart_empty, this.sexPOS[2], this.sexPOS[3]),
					this.sexPOS[0], this.sexPOS[1], paintSmallLCD);

		drawCount++;
	}

	@Override
	public Rect Btn1Rccts() {
		// Hit box of the heart icon, built from sexPOS as left, top, right, bottom.
		return new Rect(sexPOS[0], sexPOS[1], sexPOS[0] + sexPOS[2], sexPOS[1]
				+ sexPOS[3]);
	}

	@Override
	public Rect Btn2Rccts() {
		// Hit box of the blood icon, built from mensesPOS.
		return new Rect(mensesPOS[0], mensesPOS[1], mensesPOS[0]
				+ mensesPOS[2], mensesPOS[1] + mensesPOS[3]);
	}
	
	/**
	 * Reads the first two characters as decimal digits and combines them as first × 16 + second.
	 * It uses the result as an index into the 26 letters, then appends characters 2 to 10.
	 * "01234567890" gives 1, so it returns "B234567890". The input needs at least 11 characters,
	 * and an index of 26 or more throws.
	 */
	private String INTCARDSTR(String m)
	{
		byte result;
	    result = (byte) ((Integer.parseInt(Character.toString(m.charAt(0))) * 16) + Integer.parseInt(Character.toString(m.charAt(1))));
	    char[] myIntegerCardAlphabet = {'A','B','C','D','E','F','G','H',
						'I','J','K','L',
						'M','N','O','P',	
						'Q','R','S','T','U','V',
										'W',
							'X',
	                                     'Y',
	                                     'Z',
						};
	    char data = myIntegerCardAlphabet[result];
	    String NEWSR= data + m.substring(2,11);
	    return NEWSR; 
	}
	
	/**
	 * dir false moves the index up by one and true moves it down by one, clamped to 0..count-1.
	 * The arrow flags are then set, and the entry at the new index becomes the current reading.
	 */
	public static void ControlArrow(boolean dir){
		int Position = KdBbtHistory.MyDataBank.getIndex();
		int totalPosition = KdBbtHistory.MyDataBank.getCount();
		if(!dir){
			if(Position<(totalPosition-1))
				Position++;
		}
		else if(Position>0)
			Position--;
		// With one entry or none, no arrows show. At index 0 only the left arrow shows, at the
		// last index only the right, and between them both.
		if(totalPosition<=1){
			isArrowRightShow=false;
			isArrowLeftShow=false;
		}
		else if(totalPosition==2){		
			if(Position==0){
				isArrowRightShow=false;
				isArrowLeftShow=true;
			}
			else if(Position==1){
				isArrowRightShow=true;
				isArrowLeftShow=false;
			}	
		}	
		else{			
			if(Position==0){
				isArrowRightShow=false;
				isArrowLeftShow=true;
			}
			else if(Position==(totalPosition-1)){
				isArrowRightShow=true;
				isArrowLeftShow=false;
			}
			else{
				isArrowRightShow=true;
				isArrowLeftShow=true;	
			}
		}
		// Stores the entry fetched from the adapter at Position back as the current one, with its
		// index and count, so the next call starts from it.
		KdBbtHistory.MyDataBank=(DataBank) ProductRef.resultDataAdpter.getItem(Position);		
		KdBbtHistory.MyDataBank.setIndex(Position);
		KdBbtHistory.MyDataBank.setCount(totalPosition);
		
		ProductRef.RESULT_ID=KdBbtHistory.MyDataBank.getId();
		ProductRef.Systolic=KdBbtHistory.MyDataBank.getSystonic();
		ProductRef.Diastolic=KdBbtHistory.MyDataBank.getDiastonic();
		ProductRef.Pulse=KdBbtHistory.MyDataBank.getHeartrate();
		ProductRef.resultDate=KdBbtHistory.MyDataBank.getDate();
		ProductRef.resultTime=KdBbtHistory.MyDataBank.getTime();
		ProductRef.INFO=KdBbtHistory.MyDataBank.getIpd();
		
		// Rows without bit 0x01 have no photo and no circle.
		if((ProductRef.INFO & 0x01)==0x01){
			// The uid selects the photo that doDraw loads, and Pulse selects the circle colour.
			ProductRef.uidInDevice = KdBbtHistory.MyDataBank.getUid();
			ProductRef.Pulse = KdBbtHistory.MyDataBank.getHeartrate();

		} else {
			ProductRef.uidInDevice = null;
			ProductRef.Pulse = 0;
		}
		
	}
}
