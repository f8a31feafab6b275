/*
 * Draws a month calendar over an ImageView: a header row of weekday labels and a 6 by 7 grid of
 * day cells, each of which can carry a score badge. setData or setTimeInMillis picks the month and
 * stores per-night records. initCells turns MonthDisplayHelper's layout into Cell objects with
 * pixel bounds and copies each matching record's level, pause flag, start time and time zone onto
 * its cell. onMeasure sizes the view from those cells, onLayout recomputes the cell width from the
 * real width and rebuilds the grid, and onDraw paints labels, days and badges, fading the badges
 * in through a Handler loop. Touches are hit-tested against the cells and reported to an
 * OnCellTouchListener on release.
 */
package com.renledex.xiangshui.common.views.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends ImageView {
	
	/**
	 * Told when the badge fade starts (from setData) and when it ends (from onDraw); both calls
	 * pass position 0.
	 */
	private OnCalendarAnimListener calendarAnimL;
	
	public interface OnCalendarAnimListener {
		public void onStart(int position);
		public void onOver(int position);
	}

	private float CELL_TEXT_SIZE;
	/**
	 * These defaults are replaced by dimension resources in initCalendarView, and CELL_WIDTH is
	 * replaced again on every onLayout.
	 */
	private int CELL_WIDTH = 58;            // 单元格宽度
	private int CELL_HEIGH = 53;            // 单元格高度

	private int CELL_MARGIN_TOP = 0;
	private int CELL_MARGIN_LEFT = 39;

	private static int WEEK_TOP_MARGIN = 5;
	private static int WEEK_LEFT_MARGIN = 40;
	private static final String TAG = "CalendarView";
	public static final int PREVIOUS_MOUNT = -1;
	public static final int CURRENT_MOUNT = 0;
	public static final int NEXT_MOUNT = 1;

	/**
	 * Half the amount by which a cell is wider than tall, set in onLayout; onDraw trims it from
	 * both sides of a badge so the badge stays about square.
	 */
	private int DUCATIONDIFF = 0;

	private Calendar mRightNow = null;
	private Cell[][] mCells = new Cell[6][7];
	private Cell[] blueCells = new Cell[7];
	private int titleHeight; // the height off the header title
	private OnCellTouchListener mOnCellTouchListener = null;

	MonthDisplayHelper mHelper;
	

	
	/**
	 * Badges for levels 4 down to 1; the matching ...2 drawable is used instead when a cell's
	 * pause flag is set.
	 */
	Drawable supperD = null;        //优
	Drawable goodD = null;          //良
	Drawable generalD = null;       //中
	Drawable badD = null;           //差
	Drawable supperD2= null;        //优
	Drawable goodD2= null;          //良
	Drawable ganeralD2= null;       //中
	Drawable badD2 = null;           //差
	Drawable mDecoraClick = null;
	

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		supperD = context.getResources().getDrawable(R.drawable.surerb_a);
		supperD2 = context.getResources().getDrawable(R.drawable.goodsuperb_anomaly);
		goodD = context.getResources().getDrawable(R.drawable.good_d);
		goodD2 = context.getResources().getDrawable(R.drawable.good_anomaly);
		generalD = context.getResources().getDrawable(R.drawable.general_b);
		ganeralD2 = context.getResources().getDrawable(R.drawable.general_anomaly);
		badD = context.getResources().getDrawable(R.drawable.bad_c);
		badD2 = context.getResources().getDrawable(R.drawable.bad_anomaly);
		
		// Field initializers have already run at this point, so the 3 and 2 dp defaults are
		// converted to pixels here.
		drawablePad = DensityUtil.dip2px(getContext(), drawablePad);
		drawablePadTop = DensityUtil.dip2px(getContext(), drawablePadTop);
		initCalendarView();
	}

	/**
	 * Records are matched to cells by day of month only, so they should all fall in the month
	 * containing time; the fade restarts at alpha 1 before the cells are rebuilt.
	 */
	public void setData(List<DataBean> datas, long time) {
		this.data = datas;
		if(data != null) {
			int size = data.size();
		}
		alpha = 1;
		isAnim = true;
		if(calendarAnimL != null) {
			calendarAnimL.onStart(0);
		}
		setTimeInMillis(time);
	}
	
	public void setTimeInMillis(long time) {
		mRightNow.setTimeInMillis(time);
		// requestLayout below makes onMeasure recount the rows and onLayout rebuild the cells at
		// the current width.
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH), mRightNow.getFirstDayOfWeek());
		initCells();
		requestLayout();
	}
	
	private void initCalendarView() {
		mRightNow = TimeUtill.getCalendar(-100f); 
		Resources res = getResources();
		WEEK_TOP_MARGIN = (int) res.getDimension(R.dimen.week_top_margin);
		WEEK_LEFT_MARGIN = (int) res.getDimension(R.dimen.week_left_margin);

		CELL_WIDTH = (int) res.getDimension(R.dimen.cell_width);
		CELL_HEIGH = (int) res.getDimension(R.dimen.cell_heigh);
		LAST_MARGON_TOP = CELL_MARGIN_TOP = (int) res.getDimension(R.dimen.cell_margin_top);
		CELL_TEXT_SIZE = res.getDimension(R.dimen.cell_text_size);
		// Day columns start at the same left edge as the weekday labels.
		CELL_MARGIN_LEFT = WEEK_LEFT_MARGIN;
		// The first helper starts weeks on Calendar.SUNDAY (1); later helpers use mRightNow's
		// first day of week.
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH), 1);
	}

	/**
	 * Works in two passes: it first tags each grid slot with its month, then builds cells and
	 * copies record data; mHelper must already point at the month to show.
	 */
	private void initCells() {
		// Pairs a day number with its month tag: 0 for the shown month, -1 for the previous one, 1
		// for the next one.
		class _calendar{
			public _calendar(int day, int which) {
				this.day = day;
				this.whichMonth = which;
			}
			public _calendar(int day){
				this(day, -1);
			}

			public int day;
			public int whichMonth;
		}
		_calendar[][] tmp = (_calendar[][]) Array.newInstance(_calendar.class, new int[] {6, 7});
		for(int i = 0; i < tmp.length; i++) {
			int [] days = mHelper.getDigitsForRow(i);
			for(int j = 0; j < days.length; j++) {
				if(mHelper.isWithinCurrentMonth(i, j)) {
					tmp[i][j] = new _calendar(days[j], 0);
				} else if(i == 0) {
					tmp[i][j] = new _calendar(days[j]);
				} else {
					tmp[i][j] = new _calendar(days[j], 1);
				}
			}
		}
		Calendar today = TimeUtill.getCalendar(-100f);
		if(mHelper.getYear() == today.get(Calendar.YEAR) && mHelper.getMonth() == today.get(Calendar.MONTH)){
			today.get(Calendar.DATE);
		}
		// Bound walks the grid one cell width right per column, then one height down with its left
		// and right reset; with margin 40 and width 142, column 2 covers x 324 to 466.
		Rect Bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH + CELL_MARGIN_LEFT, CELL_HEIGH + CELL_MARGIN_TOP);
		for(int i = 0; i < mCells.length; i++) {
			for(int j = 0; j < mCells[i].length; j++) {
				if(tmp[i][j].whichMonth == 0) {
					// Current-month days in the first and last columns get RedCell, which paints
					// white; other-month days get cells with transparent text.
					if(j == 0 || j == 6) {
						mCells[i][j] = new RedCell(tmp[i][j].day, new Rect(Bound)  , CELL_TEXT_SIZE);
					} else {
						mCells[i][j] = new Cell(tmp[i][j].day, new Rect(Bound)  , CELL_TEXT_SIZE);
					}
				}  else if(tmp[i][j].whichMonth == -1){
					mCells[i][j] = new GrayCell(tmp[i][j].day, new Rect(Bound), CELL_TEXT_SIZE);
				} else {
					mCells[i][j] = new LTGrayCell(tmp[i][j].day, new Rect(Bound), CELL_TEXT_SIZE);
				}
				// Each cell already holds its own copy of Bound, so moving it before the record
				// lookup does not affect that cell.
				Bound.offset(CELL_WIDTH, 0);
				if(data != null) {
					for(int k = 0; k < data.size(); k ++) {
						DataBean dayBean = data.get(k);
						// The start time is multiplied by 1000 to get milliseconds, then turned
						// into a day of month in the record's time zone.
						long milliStart = dayBean.getSumm().getStartTime() * 1000l;
						Analysis dayanaly = dayBean.getAnaly();
						int day = TimeUtill.getMontyDayByTime(milliStart,dayBean.getSumm().getTimezone() , 0);
						// Only current-month cells take data, and because of the break the first
						// record with a matching day wins.
						if(tmp[i][j].day == day && tmp[i][j].whichMonth == 0){
							mCells[i][j].score = SleepUtil.getSleepLevel(dayBean.getSumm().getScore());
							// Cells are created anew on each rebuild, so a pause flag set here
							// does not carry over to the next rebuild.
							if(dayanaly.getApneaCount() > 0 || dayanaly.getHeartbeatPauseCount() > 0){
								mCells[i][j].isPause = true;
							}
							mCells[i][j].startTime = dayBean.getSumm().getStartTime();
							mCells[i][j].timeZone = (int) dayBean.getSumm().getTimezone();
							break;
						}
					}
				}
			}
			Bound.offset(0, CELL_HEIGH);
			Bound.left = CELL_MARGIN_LEFT;
			Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		}
	}

	/**
	 * Lays the first seven entries of arr_week, in array order, across the top titleHeight pixels.
	 */
	private void setBlueCells() {
		String[] weekDays = getResources().getStringArray(R.array.arr_week);
		Rect Bound = new Rect(CELL_MARGIN_LEFT, 0, CELL_WIDTH + CELL_MARGIN_LEFT, titleHeight);
		for(int i = 0; i < blueCells.length; i++) {
			blueCells[i] = new BlueCell(weekDays[i], new Rect(Bound), CELL_TEXT_SIZE);
			Bound.offset(CELL_WIDTH, 0);
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// With a width of 1080 and a margin of 40, (1080 - 80) / 7 gives 142 after integer
		// division; with CELL_HEIGH 100, DUCATIONDIFF is then 21.
		CELL_WIDTH = (r - l - 2 *  CELL_MARGIN_LEFT) / 7;
		DUCATIONDIFF = (CELL_WIDTH - CELL_HEIGH) /2;
		setBlueCells();
		// Rebuilt here so that the cell bounds use the new width and the CELL_MARGIN_TOP value set
		// by onMeasure.
		initCells();
		super.onLayout(changed, l, t, r, b);
	}

	// 改变当前 View 的大小 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		Paint p = new Paint();
		p.setTextSize(CELL_TEXT_SIZE);
		// The header height is the text's ascent-to-descent span at the cell text size.
		titleHeight = (int) (p.descent() - p.ascent());
		// Day rows start 0.7 of a cell height down; with CELL_HEIGH 100 and titleHeight 40 the
		// view is 40 + 70 + 600 = 710 tall, or 610 with five rows.
		CELL_MARGIN_TOP = (int) (CELL_HEIGH * 0.7);
		int height;
		// The row count follows the cell types initCells built: if the first cell of row six is
		// already next month, that row is dropped from the height. onLayout later rebuilds the
		// cells, so each month change calls requestLayout for the height to follow.
		boolean isLastRowNextMonth = mCells[5][0] instanceof CalendarView.LTGrayCell;
		// Before any initCells call this slot is null, the instanceof test is false, and six rows
		// are measured.
		if(isLastRowNextMonth) 
			height = titleHeight + CELL_MARGIN_TOP + CELL_HEIGH * 5;
		else 
			height = titleHeight + CELL_MARGIN_TOP + CELL_HEIGH * 6;
		setMeasuredDimension(width, height);
	}

	// Getter && Setter
	public int getYear() {
		return mHelper.getYear();
	}
	public int getMonth() {
		return mHelper.getMonth();
	}
	public void nextMonth() {
		mHelper.nextMonth();
		// The data set by setData belongs to the month shown before, so it is dropped.
		data = null;
		initCells();
		requestLayout();
		invalidate();
	}
	public void previousMonth() {
		mHelper.previousMonth();
		data = null;
		initCells();
		requestLayout();
		invalidate();
	}
	public boolean firstDay(int day) {
		return day == 1;
	}
	public boolean lastDay(int day) {
		// True when day equals the length of the shown month, e.g. 30 for a 30-day month.
		return mHelper.getNumberOfDaysInMonth() == day;
	}
	public void goToday() {
		Calendar cal = Calendar.getInstance();
		// Uses the default calendar with mRightNow's week start, so the columns match the header.
		// mRightNow is not changed.
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), mRightNow.getFirstDayOfWeek());
		initCells();
		requestLayout();
		invalidate();
	}
	public Calendar getDate() {
		return mRightNow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	// touch event
	private MotionEvent lastDowneEvent;
	private Cell lastday;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Hit-testing runs only when a listener is set, and cells of other months can be hit too;
		// returning false here means the rest of the gesture is not delivered to this view.
		case MotionEvent.ACTION_DOWN:
			if(mOnCellTouchListener != null)
				for(final Cell[] cellCol : mCells) {
					for(final Cell day : cellCol) {
						if(day.hitTest((int)event.getX(), (int)event.getY())) {
							lastday = day;
							lastDowneEvent = event;
							return true;
						}
					}
				}
			return false;
		case MotionEvent.ACTION_MOVE:
			// When the finger leaves the pressed cell, the stored down event and the current move
			// go to ImageView's handling; lastday stays set, so returning to the cell before
			// release still reports on up.
			if(!lastday.hitTest((int)event.getX(), (int)event.getY())) {
				boolean b = super.onTouchEvent(lastDowneEvent);
				b = super.onTouchEvent(event);
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The listener fires only when the release lands inside the cell that was pressed.
			if(lastday.hitTest((int)event.getX(), (int)event.getY()))
				if(mOnCellTouchListener != null)
					mOnCellTouchListener.onTouch(lastday);
			break;
		default:
			// Other actions, such as cancel, go to ImageView's handling.
			return super.onTouchEvent(event);
		}
		return true;
	}
	public void setOnCellTouchListener(OnCellTouchListener p) {
		this.mOnCellTouchListener = p;
	}
	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	private boolean isClearDraw = true;
	public void clearDraw(){
		isClearDraw = true;
		postInvalidate();
	}
	
	/**
	 * Weekday label cell built from a string, drawn in a fixed blue.
	 */
	private class BlueCell extends Cell {
		public BlueCell(String dayOfMon, Rect rect, float size) {
			super(dayOfMon, rect, size, false);
			mPaint.setColor(Color.parseColor("#5FC6FF"));
		}
	}
	private class RedCell extends Cell {
		public RedCell(int dayOfMon, Rect rect, float size) {
			super(dayOfMon, rect, size);
			mPaint.setColor(Color.WHITE);
		}
	}
	/**
	 * Next-month days; onMeasure checks for this type to decide whether the sixth row is shown.
	 */
	private class LTGrayCell extends Cell {
		public LTGrayCell(int dayOfMon, Rect rect, float size) {
			super(dayOfMon, rect, size);
			mPaint.setColor(Color.TRANSPARENT);
		}
	}
	private class GrayCell extends Cell {
		public GrayCell(int dayOfMon, Rect rect, float size) {
			super(dayOfMon, rect, size);
			mPaint.setColor(Color.TRANSPARENT);
		}
	}
	private List<DataBean> data;
	
	private int drawablePad = 3;
	private int drawablePadTop = 2;
	
	private boolean isAnim = false;
	private int LAST_MARGON_TOP = 0;
	// fades the score decorations in step by step
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			alpha = alpha + 10;
			postInvalidate();
		}
	};
	private int alpha = 1;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Reused across cells; only scores 1 to 4 use it, and each of those cases sets it first.
		Drawable mDecoration = null;
		for(final Cell d : blueCells) {
			d.draw(canvas);
		}
		for(final Cell[] cellCol : mCells) {
			for(final Cell day : cellCol) {
				day.draw(canvas);
				switch (day.score) {
				case 0:
					break;
				case 1:
					if(day.isPause()) mDecoration = badD2;
					else mDecoration = badD;
					break;
				case 2: 
					if(day.isPause()) mDecoration = ganeralD2;
					else mDecoration = generalD;
					break;
				case 3:
					if(day.isPause()) mDecoration = goodD2;
					else mDecoration = goodD;
					break;
				case 4:
					if(day.isPause()) mDecoration = supperD2;
					else mDecoration = supperD;
					break;
				// A score outside 0 to 4 skips both the badge and the alpha handling for that
				// cell.
				default:
					continue;
				}
				
				if(day.score != 0) {
					// Insets the cell by drawablePad, shifts it down by drawablePadTop and narrows
					// it by DUCATIONDIFF on each side; a 142 by 100 cell with pad 3 and diff 21
					// gives a 94 by 94 badge.
					mDecoration.setBounds(day.getBound().left+drawablePad + DUCATIONDIFF, day.getBound().top+drawablePad +drawablePadTop, day.getBound().right-drawablePad - DUCATIONDIFF, day.getBound().bottom-drawablePad +drawablePadTop);
				}
				if(isAnim) {
					// Runs for each cell, so the fade ends and onOver fires during the first frame
					// that alpha reaches the cap, and only when a listener is set.
					if(alpha >= 255) {
						alpha = 255;
						if(calendarAnimL != null) {
							isAnim = false;
							calendarAnimL.onOver(0);
						}
					}
				}else {
					// Without a running fade, badges are drawn fully opaque.
					alpha = 255;
				}
				if(day.score != 0) {
					mDecoration.setAlpha(alpha);
					mDecoration.draw(canvas);
				}
			}
		}
		// The next step is queued 20 ms later only while the fade runs, alpha is below 255 and
		// data is set; nextMonth and previousMonth clear data, which stops the loop.
		if(isAnim && alpha < 255 && data != null)
			handler.sendEmptyMessageDelayed(0, 20);
	}

	public void setOnCalendarAnimListener(OnCalendarAnimListener calendarAnimL) {
		this.calendarAnimL = calendarAnimL;
	}
}
