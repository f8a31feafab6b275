/*
 * Draws a scrollable month calendar as a row of weekday headers above a 6×7 grid of day cells,
 * colouring days that have a sleep record and placing a highlight drawable behind one chosen day.
 * setTimeInMillis(long, boolean) picks the month, rebuilds the grid at once with no data, then
 * starts popThread to read that month's records from SummaryDao off the main thread. The thread
 * posts them back through handler, which keeps them only if their sequence number still equals
 * loadSeq; month navigation bumps loadSeq so late results from an earlier month are dropped.
 * onLayout derives the cell width from the view width and rebuilds the header and grid, and
 * onMeasure sizes the view to five or six rows.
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
import android.widget.ImageView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.Calendar;
import java.util.List;

/**
 * Extends ImageView, so super.onDraw paints any image set on the view beneath the grid and
 * highlight.
 */
public class PopCalendarView extends ImageView {
    private static final String TAG = "PopCalendarView";

    /**
     * Tags telling which month a grid cell belongs to; initCells picks the cell subclass from
     * them.
     */
    public static final int NEXT_MOUNT = 1;
    public static final int CURRENT_MOUNT = 0;
    public static final int PREVIOUS_MOUNT = -1;

    /**
     * Day that gets the goodD highlight; null means no day is highlighted.
     */
    private Calendar activeC;

    private MonthDisplayHelper mHelper;

    /**
     * Month requested through setTimeInMillis; popThread queries this month, while nextMonth,
     * previousMonth and goToday move only mHelper.
     */
    private Calendar mRightNow = null;
    private Cell[][] mCells = new Cell[6][7];
    private OnCellTouchListener mOnCellTouchListener = null;

    private Drawable supperD = null;
    private Drawable goodD = null;
    private Drawable generalD = null;
    private Drawable badD = null;
    private Drawable mDecoraClick = null;
    /**
     * Given in dp here and replaced by pixel values in the constructor.
     */
    private int drawablePad = 3;
    private int drawablePadTop = 2;

    /**
     * Fixed from the cell_width dimension at start-up, while CELL_WIDTH is recomputed in onLayout,
     * so cells may be wider or narrower than they are tall.
     */
    private int CELL_HEIGH;
    private int CELL_WIDTH;
    private int DUCATIONDIFF = 0;
    private int CELL_MARGIN_TOP;
    private int CELL_MARGIN_LEFT;
    private int titleHeight;
    private float CELL_TEXT_SIZE;
    private Cell mToday = null;
    private Cell[] blueCells = new Cell[7];
    private Context context;

    public PopCalendarView(Context context) {
        this(context, null);
    }

    public PopCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.drawablePad = DensityUtil.dip2px(getContext(), drawablePad);
        this.drawablePadTop = DensityUtil.dip2px(getContext(), drawablePadTop);
        initCalendarView();
    }

    private List<DataBean> data;

    /**
     * Increased for each new load and on each month change; a query result is applied only if it
     * carries the current value.
     */
    private int loadSeq;

    /**
     * Built without a Looper argument, so it runs on the thread that created the view; message 100
     * carries the record list in obj and the load's sequence number in arg1.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && msg.arg1 == loadSeq) {
                data = (List<DataBean>) msg.obj;
                initCells();
                PopCalendarView.this.invalidate();
            }
        }
    };

    /**
     * Starts both calendars at the current time and shows the month of mRightNow; the grid itself
     * stays empty until initCells runs from onLayout or a month change.
     */
    private void initCalendarView() {
        activeC = TimeUtill.getCalendar(-100);
        mRightNow = TimeUtill.getCalendar(-100);
        Resources res = getResources();
        CELL_WIDTH = (int) res.getDimension(R.dimen.cell_width);
        CELL_HEIGH = CELL_WIDTH;
        CELL_MARGIN_TOP = (int) res.getDimension(R.dimen.cell_margin_top);
        CELL_MARGIN_LEFT = (int) res.getDimension(R.dimen.cell_margin_left);
        CELL_TEXT_SIZE = res.getDimension(R.dimen.cell_text_size);
        if ("zh-cn".equals("ja")) {
            CELL_TEXT_SIZE = res.getDimension(R.dimen.cell_text_size_ja);
        }
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
                mRightNow.get(Calendar.MONTH), mRightNow.getFirstDayOfWeek());
    }

    public void clearActiveCalendar() {
        activeC = null;
    }

    public void setActiveC(long time) {
        activeC = TimeUtill.getCalendar(-100);
        activeC.setTimeInMillis(time);
    }

    /**
     * Lays out the seven weekday headers in a strip at the top, one cell width apart, with the
     * text height giving the strip height; R.array.arr_week needs at least seven entries.
     */
    private void setBlueCells() {
        Resources res = getResources();
        String[] weekday = res.getStringArray(R.array.arr_week);
        Paint paint = new Paint();
        paint.setTextSize(CELL_TEXT_SIZE);
        titleHeight = (int) (paint.descent() - paint.ascent());
        Rect Bound = new Rect(CELL_MARGIN_LEFT, 0, CELL_WIDTH + CELL_MARGIN_LEFT,
                titleHeight);
        for (int i = 0; i < blueCells.length; i++) {
            blueCells[i] = new BlueCell(weekday[i], new Rect(Bound),
                    CELL_TEXT_SIZE);
            Bound.offset(CELL_WIDTH, 0);
        }
        // Pushes the day grid down to 70% of a cell height, so with CELL_HEIGH 120 the first row
        // starts at y = 84; initCells reads this value.
        CELL_MARGIN_TOP = (int) (CELL_HEIGH * 0.7);
    }

    /**
     * Rebuilds all 42 day cells from mHelper, then attaches a highlight to activeC's day and a
     * score to each current-month day that has a record in data.
     */
    private void initCells() {
        class _calendar {
            public _calendar(int day, int whichMon) {
                this.day = day;
                this.whichMonth = whichMon;

            }

            public _calendar(int day) {
                this(day, PREVIOUS_MOUNT);
            }

            public int day;
            public int whichMonth;

        }

        // First pass records only the day number and month tag of each grid position.
        _calendar[][] tmp = new _calendar[6][7];

        for (int week = 0; week < tmp.length; week++) {
            int[] whichMonthKind_pre = mHelper.getDigitsForRow(week);
            for (int day = 0; day < whichMonthKind_pre.length; day++) {
                if (mHelper.isWithinCurrentMonth(week, day)) {
                    tmp[week][day] = new _calendar(whichMonthKind_pre[day],
                            CURRENT_MOUNT);
                } else {
                    // Out-of-month days in the first row can only come before day 1, so the
                    // one-argument constructor tags them as previous month; those in later rows
                    // follow the last day.
                    if (week == 0) {
                        tmp[week][day] = new _calendar(whichMonthKind_pre[day]);
                    } else {
                        tmp[week][day] = new _calendar(whichMonthKind_pre[day],
                                NEXT_MOUNT);
                    }
                }
            }
        }

        Calendar today = activeC;
        int thisDay = 0;
        int thisMonth = -1;
        goodD = null;
        if (today != null) {
            int todayYear = today.get(Calendar.YEAR);
            int todayMonth = today.get(Calendar.MONTH);
            int todayDay = today.get(Calendar.DAY_OF_MONTH);
        }

        int calenYear = mHelper.getYear();
        int calenMonth = mHelper.getMonth();


        // The highlight is kept only when the shown month and year match activeC; otherwise
        // thisMonth stays -1 and no cell matches below.
        if (today != null && mHelper.getYear() == today.get(Calendar.YEAR)
                && mHelper.getMonth() == today.get(Calendar.MONTH)) {
            thisDay = today.get(Calendar.DAY_OF_MONTH);
            thisMonth = today.get(Calendar.MONTH);
        }


        // Bound walks the grid: it shifts one cell width right per day, then one cell height down
        // with its left edge reset per week.
        Rect Bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH
                + CELL_MARGIN_LEFT, CELL_HEIGH + CELL_MARGIN_TOP);

        for (int week = 0; week < mCells.length; week++) {
            for (int day = 0; day < mCells[week].length; day++) {
                if (tmp[week][day].whichMonth == CURRENT_MOUNT) {
                    if (day == 0 || day == 6) {
                        mCells[week][day] = new Cell(tmp[week][day].day, new Rect(
                                Bound), CELL_TEXT_SIZE);
                    } else {
                        mCells[week][day] = new Cell(tmp[week][day].day, new Rect(
                                Bound), CELL_TEXT_SIZE);
                    }
                } else if (tmp[week][day].whichMonth == PREVIOUS_MOUNT) {
                    mCells[week][day] = new GrayCell(tmp[week][day].day,
                            new Rect(Bound), CELL_TEXT_SIZE);
                } else {
                    mCells[week][day] = new LTGrayCell(tmp[week][day].day,
                            new Rect(Bound), CELL_TEXT_SIZE);
                }
                Bound.offset(CELL_WIDTH, 0);
                // The test runs after Bound has moved on, but it reads the cell just stored, so it
                // uses that cell's own rectangle.
                if (thisMonth != -1 && tmp[week][day].day == thisDay
                        && tmp[week][day].whichMonth == CURRENT_MOUNT) {
                    mToday = mCells[week][day];
                    goodD = context.getResources().getDrawable(
                            R.drawable.good_d);
                    // Insets the cell rectangle by drawablePad on each side and moves it down by
                    // drawablePadTop.
                    goodD.setBounds(mToday.getBound().left + drawablePad,
                            mToday.getBound().top + drawablePad
                                    + drawablePadTop, mToday.getBound().right
                                    - drawablePad, mToday.getBound().bottom
                                    - drawablePad + drawablePadTop);
                    // Trims the longer side equally from both ends to make the drawable square; a
                    // 127×102 box has diff 25 and loses 12 px per side, leaving 103×102 because of
                    // integer division.
                    if (goodD.getBounds().width() - goodD.getBounds().height() > 0) {
                        int diff = goodD.getBounds().width()
                                - goodD.getBounds().height();
                        goodD.setBounds(goodD.getBounds().left + diff / 2,
                                goodD.getBounds().top,
                                goodD.getBounds().right - diff / 2,
                                goodD.getBounds().bottom);
                    } else {
                        int diff = goodD.getBounds().height()
                                - goodD.getBounds().width();
                        goodD.setBounds(goodD.getBounds().left,
                                goodD.getBounds().top + diff / 2,
                                goodD.getBounds().right,
                                goodD.getBounds().bottom - diff / 2);
                    }
                }
                // Linear scan over the loaded records for every cell; start times are stored in
                // seconds and turned into a day of month in each record's own time zone, and the
                // first record that matches a current-month day supplies its score level and start
                // time.
                int size = (data == null) ? 0 : data.size();
                for (int i = 0; i < size; i++) {
                    Long startMillis = data.get(i).getSumm().getStartTime() * 1000l;
                    int monthday = TimeUtill.getMontyDayByTime(startMillis, data.get(i).getSumm().getTimezone(), 0);
                    if (tmp[week][day].day == monthday
                            && tmp[week][day].whichMonth == CURRENT_MOUNT) {
                        mCells[week][day].score = SleepUtil.getSleepLevel(data.get(i).getSumm().getScore());
                        mCells[week][day].oneStart = data.get(i).getSumm().getStartTime();
                        break;
                    }
                }
            }
            Bound.offset(0, CELL_HEIGH);
            Bound.left = CELL_MARGIN_LEFT;
            Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                         int bottom) {
        // Seven columns share the width left after both side margins; a width of 1080 with a 30 px
        // margin gives (1080 − 60) / 7 = 145.
        CELL_WIDTH = (right - left - CELL_MARGIN_LEFT * 2) / 7;
        DUCATIONDIFF = (CELL_WIDTH - CELL_HEIGH) / 2;
        // setBlueCells must run first because it sets the CELL_MARGIN_TOP that initCells uses to
        // place the first row.
        setBlueCells();
        initCells();
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // If the last row opens with a next-month day, the whole row lies in the next month and is
        // left out of the height; before the grid is built the cell is null, instanceof is false
        // and six rows are assumed.
        boolean isLastRowNextMonth = (mCells[5][0] instanceof LTGrayCell);
        if (isLastRowNextMonth) {
            height = titleHeight + CELL_MARGIN_TOP + CELL_HEIGH * 5;
        } else {
            height = titleHeight + CELL_MARGIN_TOP + CELL_HEIGH * 6;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Public entry point: it shows the month now and loads its records in the background, with
     * isNight handed to the thread.
     */
    public void setTimeInMillis(long milliseconds, boolean isNight) {
        setTimeInMillis(milliseconds);
        popThread thread = new popThread(isNight);
        // The thread gets its own copy, so later changes to mRightNow do not alter the month it
        // queries.
        thread.when = (Calendar) mRightNow.clone();
        // Marks this load as the newest, so any load still running for an earlier request is
        // ignored when it returns.
        thread.seq = ++loadSeq;
        thread.start();
    }

    /**
     * Clearing data keeps the previous month's scores off the new grid until the query returns;
     * requestLayout lets onMeasure pick five or six rows again.
     */
    private void setTimeInMillis(long milliseconds) {
        mRightNow.setTimeInMillis(milliseconds);
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
                mRightNow.get(Calendar.MONTH), mRightNow.getFirstDayOfWeek());
        data = null;
        initCells();
        this.requestLayout();
    }

    public int getYear() {
        return this.mHelper.getYear();
    }

    public int getMonth() {
        return this.mHelper.getMonth();
    }

    /**
     * Clears the scores and invalidates any pending load but starts no new query, so the new month
     * is drawn without records.
     */
    public void nextMonth() {
        this.mHelper.nextMonth();
        data = null;
        loadSeq++;
        initCells();
        this.invalidate();
    }

    public void previousMonth() {
        this.mHelper.previousMonth();
        data = null;
        loadSeq++;
        initCells();
        this.invalidate();
    }

    public boolean firstDay(int day) {
        if (day == 1) {
            return true;
        }
        return false;
    }

    public boolean lastDay(int day) {
        if (mHelper.getNumberOfDaysInMonth() == day) {
            return true;
        }
        return false;
    }

    /**
     * Shows the current month by the device default calendar and the helper's default first
     * weekday, not mRightNow's; like nextMonth it loads no records.
     */
    public void goToday() {
        Calendar cal = Calendar.getInstance();
        mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH));
        data = null;
        loadSeq++;
        initCells();
        invalidate();
    }

    /**
     * Returns the live field, so callers see and can change the view's own calendar.
     */
    public Calendar getDate() {
        return mRightNow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnCellTouchListener != null) {
            for (Cell[] mCell : mCells) {
                for (Cell aMCell : mCell) {
                    // Every cell whose rectangle contains the touch point is reported to the
                    // listener.
                    if (aMCell.hitTest((int) event.getX(), (int) event.getY())) {
                        mOnCellTouchListener.onTouch(aMCell);
                        // Only a cell with a record moves the highlight; initCells runs again to
                        // place goodD on that record's day.
                        if (aMCell.getOneStart() > 0) {
                            // six hours before the record's start, in milliseconds
                            long time = (aMCell.getOneStart() - 21600) * 1000L;
                            setActiveC(time);
                            initCells();
                            invalidate();
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnCellTouchListener(OnCellTouchListener p) {
        mOnCellTouchListener = p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Cell aBlueCells : blueCells) {
            aBlueCells.draw(canvas);
        }
        for (Cell[] mCell : mCells) {
            for (Cell aMCell : mCell) {
                // Levels 1 to 4 get COLOR_3, and any other value gets darkgray; the colour is set
                // on each draw, so it follows the latest score.
                switch (aMCell.score) {
                    case 0:
                        aMCell.mPaint.setColor(getResources().getColor(R.color.darkgray));
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        aMCell.mPaint.setColor(getResources().getColor(R.color.COLOR_3));
                        break;
                    default:
                        aMCell.mPaint.setColor(getResources().getColor(R.color.darkgray));
                        break;
                }
                aMCell.draw(canvas);
            }
        }
        // Drawn last, so the highlight covers the cell it marks.
        if (goodD != null) {
            goodD.draw(canvas);
        }
    }

    /**
     * Reads one month of records off the main thread and posts them to handler tagged with seq;
     * the caller must set when and seq before start().
     */
    public class popThread extends Thread {
        boolean isNight;
        Calendar when;
        int seq;

        public popThread(boolean night) {
            isNight = night;
        }

        @Override
        public void run() {
            long mRightNowMillis = when.getTimeInMillis();
            SummaryDao dao = new SummaryDao();
            // The month comes back as one integer, split below into year (value / 100) and month
            // (value % 100).
            int monthInt = TimeUtill.Second2Month(TimeUtill.Millis2Second(mRightNowMillis), -100, when.get(Calendar.DST_OFFSET));
            int year = monthInt / 100;
            int mont = monthInt % 100;
            List<DataBean> lists = dao.getDataBean(year, mont, SleepaceApplication.getInstance().getCurrentUserMemberID());
            Message msg = handler.obtainMessage(100, seq, 0, lists);
            msg.sendToTarget();
        }
    }

    private class GrayCell extends Cell {
        public GrayCell(int dayOfMon, Rect rect, float textSize) {
            // The textSize argument is ignored and 0 is used, so days outside the shown month
            // carry a zero text size.
            super(dayOfMon, rect, 0f);
            mPaint.setColor(Color.BLACK);
        }
    }

    private class LTGrayCell extends Cell {
        public LTGrayCell(int dayOfMon, Rect rect, float textSize) {
            super(dayOfMon, rect, 0f);
            mPaint.setColor(Color.BLACK);
        }
    }

    private class BlueCell extends Cell {
        public BlueCell(String dayOfMon, Rect rect, float textSize) {
            super(dayOfMon, rect, textSize, false);
            mPaint.setColor(Color.parseColor("#5FC6FF"));
        }
    }

    /**
     * Called for each cell hit by a touch, before the view moves its highlight.
     */
    public interface OnCellTouchListener {
        public void onTouch(Cell cell);
    }
}
