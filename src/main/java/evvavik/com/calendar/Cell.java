/*
 * Holds one calendar day: its rectangle, its number and the values copied from a stored reading
 * (baseTemp, status bits, id, type, and date and time text). draw sizes every icon to a fifth of
 * the cell height, places up to four of them around the centre, and writes the day number above
 * the centre. Status bit 0x8 adds a blood icon; bit 0x10 adds a heart icon and switches the number
 * to uPaint.
 */
package evvavik.com.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ou21010518.AsyncBitmapLoader;

public class Cell {
	protected Rect mBound = null;
	protected int mDayOfMonth = 1;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.SUBPIXEL_TEXT_FLAG);
	protected Paint uPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.SUBPIXEL_TEXT_FLAG);
	Paint iPaint = new Paint();
	int dx;
	int dy;
	protected double dev = 100;
	private Paint sPaint = new Paint();
	private Paint tPaint = new Paint();
	private int baseTemp = 0;
	private int status = 0;
	private int id = 0;
	private int type =3;
	private String dateStr;
	private String timeStr;
	/**
	 * Both paints get 48 px centred text, mPaint in white and uPaint in its own colour; dy holds
	 * half the text height, computed from the negative ascent plus the descent.
	 */
	public Cell(int mDayOfMonth, Rect rect, float textSize, boolean bold) {
		this.mDayOfMonth = mDayOfMonth;
		this.mBound = rect;
		this.mPaint.setTextSize(48f);
		this.mPaint.setColor(Color.WHITE);
		this.mPaint.setTextAlign(Paint.Align.CENTER);
		this.sPaint.setColor(Color.argb(255, 0xc6, 0x00, 0x0b));
		this.tPaint.setColor(Color.argb(255, 0xff, 0x71, 0x7e));
		this.uPaint.setTextSize(48f);
		this.uPaint.setTextAlign(Paint.Align.CENTER);
		this.uPaint.setColor(Color.argb(255, 0xf0,0xff,0x3e));
				
		
		if (bold) {
			this.mPaint.setFakeBoldText(true);
		}
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		
	}

	public Cell(int mDayOfMonth, Rect rect, float textSize) {
		this(mDayOfMonth, rect, textSize, false);
	}
	
	/**
	 * Leaves mBound null, so draw, hitTest and toString need a cell made with a Rect.
	 */
	public Cell(int mDayOfMonth) {
		this.mDayOfMonth = mDayOfMonth;
	}
	
	/**
	 * Expects at least four values in Read_SQL_Data's order, so the stored heartrate becomes type.
	 * The all-zero array from a day with no row gives type 0: the empty ball and no album icon.
	 */
	public void setTemp(int[] _Temp){
		this.setBaseTemp(_Temp[0]);
		this.setStatus(_Temp[1]);
		this.setId(_Temp[2]);
		this.setType(_Temp[3]);
		
	}
	public void setDate(String[] _Date){
		this.setDateStr(_Date[0]);
		this.setTimeStr(_Date[1]);
	}


	protected void draw(Canvas canvas) {
		// This local dy lifts the number's baseline a fifth of the height above centre, e.g. 20 px
		// in a 100 px cell.
		int dy = -mBound.height()/5;	
		Bitmap bm = null;

		// icons are a fifth of the cell height
		int iconDivisor = 5;
		
		// With icon side s = height/5, the album icon spans from s left of centre up to the
		// centre, and the ball from s/2 to 1.5 s right of it, both centred vertically. For
		// example, height 100 gives s = 20, so the album runs from cx-20 to cx and the ball from
		// cx+10 to cx+30.
		if(type > 0){
			bm = AsyncBitmapLoader.loadZoomDrawable(
					EvvaVikActivity.activity, R.drawable.momi_ic_album,
					(mBound.height()/iconDivisor ), (mBound.height()/iconDivisor ));
			canvas.drawBitmap(bm,
					mBound.centerX()-(mBound.height()/iconDivisor ),
					mBound.centerY()-(mBound.height()/(2*iconDivisor )), iPaint);
		}
		
		// 3 green, 2 red, 1 yellow (the ShowSaliva.CIRCLE colours of history and result), anything
		// else empty. type starts at 3, so a cell shows green until setTemp runs.
		if(type == 3){
		bm = AsyncBitmapLoader.loadZoomDrawable(
				EvvaVikActivity.activity, R.drawable.green_ball,
				(mBound.height()/iconDivisor ), (mBound.height()/iconDivisor ));
		}else if(type == 2){
			bm = AsyncBitmapLoader.loadZoomDrawable(
					EvvaVikActivity.activity, R.drawable.red_ball,
					(mBound.height()/iconDivisor ), (mBound.height()/iconDivisor ));
			}else if(type == 1){
				bm = AsyncBitmapLoader.loadZoomDrawable(
						EvvaVikActivity.activity, R.drawable.yellow_ball,
						(mBound.height()/iconDivisor ), (mBound.height()/iconDivisor ));
			}else{
				bm = AsyncBitmapLoader.loadZoomDrawable(
						EvvaVikActivity.activity, R.drawable.button_empty,
						(mBound.height()/iconDivisor ), (mBound.height()/iconDivisor ));
		}
		
		canvas.drawBitmap(bm,
				mBound.centerX()+(mBound.height()/(2*iconDivisor )),
				mBound.centerY()-(mBound.height()/(2*iconDivisor )), iPaint);
		// Bottom row, one icon side below centre, in the same columns as the album and the ball.
		if((status & 0x8) == 0x8){
			bm = AsyncBitmapLoader.loadZoomDrawable(
				EvvaVikActivity.activity, R.drawable.view_list_blood,
				(mBound.height()/iconDivisor ), (mBound.height()/iconDivisor ));
			canvas.drawBitmap(bm,
				mBound.centerX()-(mBound.height()/iconDivisor ),
				mBound.centerY()+(mBound.height()/iconDivisor ), iPaint);
		}
		if((status & 0x10) == 0x10){
				bm = AsyncBitmapLoader.loadZoomDrawable(
					EvvaVikActivity.activity, R.drawable.view_list_heart,
					(mBound.height()/iconDivisor ), (mBound.height()/iconDivisor ));
				
				canvas.drawBitmap(bm,
					mBound.centerX()+(mBound.height()/(2*iconDivisor )),
					mBound.centerY()+(mBound.height()/iconDivisor ), iPaint);	
		}
		
		// Bit 0x10 recolours the number as well as adding the heart.
		if((status & 0x10) == 0x10){
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX(), mBound.centerY()+dy, uPaint);
		}else{
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX(), mBound.centerY()+dy, mPaint);
		}
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	/**
	 * Includes the left and top edges but not the right and bottom ones.
	 */
	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	public String toString() {
		return String.valueOf(this.mDayOfMonth) + "(" + mBound.toString()
				+ ")";
	}

	public int getBaseTemp() {
		return baseTemp;
	}

	public void setBaseTemp(int baseTemp) {
		this.baseTemp = baseTemp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
			this.type = type;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

}
