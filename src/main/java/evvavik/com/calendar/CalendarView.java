/*
 * Shows one month as a 6-by-7 grid of day cells, each carrying a stored reading from the
 * resultdata table. initCells lays the cells out from a MonthDisplayHelper, queries each day's
 * values and date and time, and marks today. onDraw paints today's and flagged backgrounds before
 * each cell draws itself. setDataBase must run before the first layout or month change, since
 * every rebuild reads through dbCreater. Long presses go through a GestureDetector hit test to the
 * OnCellTouchListener.
 */
package evvavik.com.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;

public class CalendarView extends ImageView implements GestureDetector.OnGestureListener {

	/**
	 * Grid geometry in pixels, static so every CalendarView shares it; initCalendarView and
	 * onLayout replace the left margin, and setBound replaces the width, height and top margin.
	 */
	private static int CELL_MARGIN_LEFT = 39;
	private static int CELL_WIDTH = 58;
	private static int CELL_MARGIN_TOP = 92;
	private static int CELL_HEIGH = 53;
	private static float CELL_TEXT_SIZE;
	private Calendar mRightNow = null;
	MonthDisplayHelper mHelper;
	private Cell mToday = null;
	/**
	 * Indexed [row][column]: six rows of seven days, as MonthDisplayHelper reports them.
	 */
	private Cell[][] mCells = new Cell[6][7];
	private OnCellTouchListener mOnCellTouchListener = null;
	Drawable mDecoration = null;
	Drawable menses_today = null;
	Drawable menses = null;
	Drawable fertility_today = null;
	Drawable fertility = null;
	private static SQLiteDatabase db;
	private DBConnection dbCreater;
	private GestureDetector detector;
	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		detector = new GestureDetector(this);
		mDecoration = context.getResources().getDrawable(
				R.drawable.calender_bg);
		menses = context.getResources()
				.getDrawable(R.drawable.calender_mense);
		menses_today = context.getResources().getDrawable(
				R.drawable.calender_mense_today);
		fertility = context.getResources().getDrawable(
				R.drawable.calender_fertility);
		fertility_today = context.getResources().getDrawable(
				R.drawable.calender_fertility_today);

		initCalendarView();
	}

	/**
	 * Returns the earliest matching row as {reading, ipd, id, heartrate}. The reading is systonic
	 * when ProductRef.Scale is set and diastonic otherwise. A negative heartrate becomes 0, and no
	 * match leaves all four at 0. Opens and closes the database on each call, so dbCreater must
	 * already be set.
	 */
	public int[] Read_SQL_Data(String sqlCmd){
		int[] temp = new int[4];
		db = dbCreater.getReadableDatabase();
		Cursor mCursor = db.query("resultdata",
				null, sqlCmd, null, null, null, "mydatetime ASC");
		
		if (mCursor.moveToNext()) {
			if(ProductRef.Scale){
				temp[0] = mCursor.getInt(mCursor.getColumnIndex("systonic"));
			}else{
				temp[0] = mCursor.getInt(mCursor.getColumnIndex("diastonic"));
			}
			temp[1] = mCursor.getInt(mCursor.getColumnIndex("ipd"));
			temp[2] = mCursor.getInt(mCursor.getColumnIndex("id"));
			temp[3] = mCursor.getInt(mCursor.getColumnIndex("heartrate"));
			if(temp[3] < 0){
				temp[3] = 0;
			}
		}
		mCursor.close();
		db.close();
		return temp;
	}
	
	/**
	 * Same query as Read_SQL_Data, returning the first row's mydatetime in DATE_FORMAT and in
	 * TIME_FORMAT; both entries stay null when nothing matches.
	 */
	public String[] Read_SQL_Date(String sqlCmd){
		String[] temp = new String[2];
		db = dbCreater.getReadableDatabase();
		Cursor mCursor = db.query("resultdata",
				null, sqlCmd, null, null, null, "mydatetime ASC");
		if (mCursor.moveToNext()) {
			
			temp[0] = DBConnection.getDateTimeFormat(mCursor.getString(mCursor.getColumnIndex("mydatetime")),ProductRef.DATE_FORMAT);
			temp[1] = DBConnection.getDateTimeFormat(mCursor.getString(mCursor.getColumnIndex("mydatetime")),ProductRef.TIME_FORMAT);
			
		}
		mCursor.close();
		db.close();
		return temp;
	}
	
	/**
	 * No top margin; e.g. 700 by 600 gives cells 100 by 100, with integer division dropping any
	 * remainder. Applies at the next initCells.
	 */
	public void setBound(int x, int y){
		CELL_WIDTH = x/7;
		CELL_MARGIN_TOP = 0;
		CELL_HEIGH = y/6;
	}
	public void setDataBase(DBConnection _dbCreater){
		dbCreater = _dbCreater;
	}
	
	/**
	 * Must run before initCells, which reads mHelper and the text size set here.
	 */
	private void initCalendarView() {
		mRightNow = Calendar.getInstance();
		Resources r = this.getResources();
		CELL_MARGIN_LEFT = (int) r.getDimension(R.dimen.cell_margin_left);
		CELL_TEXT_SIZE = r.getDimension(R.dimen.cell_text_size);
		this.setBackgroundResource(R.drawable.background);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));

	}

	/**
	 * Works in two passes: copy day numbers and in-month flags from mHelper, then build each cell,
	 * give it a rectangle, find today and load its reading. Two queries per cell make 84 database
	 * round trips per rebuild.
	 */
	private void initCells() {
	    // 取出當月月曆的資訊
	    class _calendar {
	        public int day;
	        public boolean thisMonth;
	        public _calendar(int day) {
	            this(day, false);
	        }
	        public _calendar(int day, boolean thisMonth) {
	            this.day = day;
	            this.thisMonth = thisMonth;
	        }
	    };
	    _calendar[][] _calendars = new _calendar[6][7];
	    for(int i = 0; i < _calendars.length; i++) {
	        int digits[] = mHelper.getDigitsForRow(i);
	        for(int j = 0; j < digits.length; j++) {
	            if(mHelper.isWithinCurrentMonth(i, j))
	                _calendars[i][j] = new _calendar(digits[j], true);
	            else
	                _calendars[i][j] = new _calendar(digits[j]);
	        }
	    }
 
	    // 用來判斷哪一天是今天，哪一天不是。寫法很土 :)
	    Calendar _today = Calendar.getInstance();
	    // Stays -1 unless the current month is displayed, so no cell becomes today.
	    int today = -1;
	    if(mHelper.getYear() == _today.get(Calendar.YEAR) && mHelper.getMonth() == _today.get(Calendar.MONTH))
	        today = _today.get(Calendar.DAY_OF_MONTH);
	    int DAY_of_MONTH = 1;
	    int MONTH = 0;
	    int YEAR = 0;
	    Date mydate=new Date();
	    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	    String date_str;
	    String sqlCommand;
	    mToday = null;
		// Shifted right per column, then reset to the left and moved down per row; each cell keeps
		// its own copy, so later shifts leave it in place.
		Rect bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH
				+ CELL_MARGIN_LEFT, CELL_HEIGH + CELL_MARGIN_TOP);
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				YEAR = getYear();
				MONTH = getMonth();
				if (_calendars[i][j].thisMonth) {

					if (j == 0 || j == 6) {
						mCells[i][j] = new RedCell(
								_calendars[i][j].day,
								new Rect(bound), CELL_TEXT_SIZE);
					} else {
						mCells[i][j] = new Cell(
								_calendars[i][j].day,
								new Rect(bound), CELL_TEXT_SIZE);
						
					}
					DAY_of_MONTH = mCells[i][j].getDayOfMonth();
				} else {
					mCells[i][j] = new GrayCell(_calendars[i][j].day,
							new Rect(bound), CELL_TEXT_SIZE);
					DAY_of_MONTH = mCells[i][j].getDayOfMonth();
					// days of the neighbouring months: low numbers follow, high numbers precede
					if(DAY_of_MONTH < 15){
						if(MONTH == 12){
							YEAR++;
							MONTH =1;
						}else{
							MONTH++;
						}
					}else{
						if(MONTH == 1){
							YEAR--;
							MONTH =12;
						}else{
							MONTH--;
						}
					}
				}
				bound.offset(CELL_WIDTH, 0);
				
				// The in-month test stops a neighbouring-month day with the same number from
				// matching. onDraw relies on the mDecoration bounds set here.
				if (_calendars[i][j].day == today
						&& _calendars[i][j].thisMonth) {
					mToday = mCells[i][j];
					mDecoration.setBounds(mToday.getBound());
				}

				// Date.setYear takes the year minus 1900.
				YEAR -= 1900;
				// start from day 1 so that setting year and month cannot roll over into another month
				mydate.setDate(1);
				mydate.setYear(YEAR);
				mydate.setMonth(MONTH);
				mydate.setDate(mCells[i][j].getDayOfMonth());
				
				date_str = sdf.format(mydate);
				// Text range from the day's first millisecond to its last, inclusive.
				sqlCommand = "mydatetime"
						+ " BETWEEN '"
						+ date_str + " 00:00:00.000"
						+ "' AND '" + date_str + " 23:59:59.999"+"'";
				
				// Both queries use the same clause and ordering, so the values and the date and
				// time come from the day's earliest record.
				mCells[i][j].setTemp(Read_SQL_Data(sqlCommand));
				mCells[i][j].setDate(Read_SQL_Date(sqlCommand));
			}
			bound.offset(0, CELL_HEIGH);
			bound.left = CELL_MARGIN_LEFT;
			bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Every layout forces a 3-pixel left margin over the dimension resource and rebuilds all
		// cells.
		CELL_MARGIN_LEFT = 3;
		initCells();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Of the navigation methods, only this one moves mRightNow, which getDate returns.
	 */
	public void setTimeInMillis(long milliseconds) {
		mRightNow.setTimeInMillis(milliseconds);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));
		initCells();
		this.invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	public void nextMonth() {
		mHelper.nextMonth();
		initCells();
		this.invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
		this.invalidate();
	}

	/**
	 * Compares against the displayed month's length; e.g. lastDay(30) is true only in a 30-day
	 * month.
	 */
	public boolean lastDay(int date) {
		return (mHelper.getNumberOfDaysInMonth() == date);
	}

	public boolean firstDay(int date) {
		return (date == 1);
	}

	public void goToday() {
		Calendar cal = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));
		initCells();
		this.invalidate();
	}

	public Calendar getDate() {
		return mRightNow;
	}

	/**
	 * Bold text at a fixed 54 (36 × 1.5) on both paints, overriding the size set in Cell.
	 */
	private class RedCell extends Cell {
		public RedCell(int day, Rect bound, float textSize) {
			super(day, bound, textSize);
			this.mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			this.mPaint.setTextSize( 36*1.5f);
			this.uPaint.setTypeface(Typeface.DEFAULT_BOLD);
			this.uPaint.setTextSize( 36*1.5f);
		}
	}

	/**
	 * Only mPaint turns gray, so with status bit 0x10 the number still uses uPaint's colour.
	 */
	public class GrayCell extends Cell {

		public GrayCell(int day, Rect bound, float textSize) {
			super(day, bound, textSize);
			this.mPaint.setColor(Color.LTGRAY);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent moitonEvent) {
		// The detector needs every event to recognise long presses; the return value still comes
		// from ImageView.
		detector.onTouchEvent(moitonEvent);
		return super.onTouchEvent(moitonEvent);
	}

	public interface OnCellTouchListener {
		public void onTouch(Cell cell);
	}

	public void setOnCellTouchListener(OnCellTouchListener p) {
		this.mOnCellTouchListener = p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Cell[] cellRow : mCells) {
			for (Cell cell : cellRow) {
				// Backgrounds go first so numbers and icons land on top. Today's cell shows
				// menses_today with bit 0x8 and mDecoration otherwise; other cells show menses
				// only with that bit.
				if (mToday == cell && mToday != null) {
					if ((cell.getStatus() & 0x8) == 0x8) {
						menses_today.setBounds(cell.getBound());
						menses_today.draw(canvas);
					} else {
						mDecoration.draw(canvas);
					}
				} else if ((cell.getStatus() & 0x8) == 0x8) {
					menses.setBounds(cell.getBound());
					menses.draw(canvas);
				}
				cell.draw(canvas);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Neighbouring bounds share an edge that Rect.contains counts for only one of them, so a
		// press reaches at most one cell.
		if (mOnCellTouchListener != null) {
			for (Cell[] cellRow : mCells) {
				for (Cell cell : cellRow) {
					if (cell.hitTest((int) e.getX(), (int) e.getY()))
						mOnCellTouchListener.onTouch(cell);
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
