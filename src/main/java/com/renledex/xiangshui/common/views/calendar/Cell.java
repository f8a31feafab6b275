package com.renledex.xiangshui.common.views.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * One cell of a month calendar: its bound, its text (the day of month or a weekday label) drawn
 * centred with mPaint, and the report data of that day (score level 0-4, 0 = no data; pause flag;
 * start time in seconds and time zone).
 */
public class Cell {

    protected Rect mBound;
    protected String mText;
    protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    protected int dx, dy;

    public int score;
    public boolean isPause;
    public int startTime;
    public int timeZone;
    public int oneStart;

    public Cell(int dayOfMon, Rect rect, float textSize) {
        this(String.valueOf(dayOfMon), rect, textSize, false);
    }

    public Cell(String text, Rect rect, float textSize, boolean bold) {
        mText = text;
        mBound = rect;
        mPaint.setTextSize(textSize);
        mPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        if (bold) {
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        dx = (int) mPaint.measureText(mText) / 2;
        dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
    }

    public void draw(Canvas canvas) {
        if (mText == null) {
            return;
        }
        dx = (int) mPaint.measureText(mText) / 2;
        dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
        canvas.drawText(mText, mBound.centerX() - dx, mBound.centerY() + dy - mPaint.descent(), mPaint);
    }

    public boolean hitTest(int x, int y) {
        return mBound.contains(x, y);
    }

    public Rect getBound() {
        return mBound;
    }

    public boolean isPause() {
        return isPause;
    }

    public int getScore() {
        return score;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public int getOneStart() {
        return oneStart;
    }
}
