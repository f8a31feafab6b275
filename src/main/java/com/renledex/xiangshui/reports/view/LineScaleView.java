/*
 * Draws one horizontal bar split into four colored segments for deep, REM, light and wake sleep,
 * each with a name and a percentage beneath it. setSleep fills four ScaleBean holders. onDraw
 * turns their percentages into segment lengths along a bar as wide as the screen minus padding.
 * The wake segment takes whatever length remains, and its shown value is 100 minus the other
 * three. Labels are placed left to right, each pushed past the previous label block so text does
 * not overlap, and pulled back when it would run past the bar's end. The nodata flag grays every
 * segment and shows 0 for every value.
 */
package com.renledex.xiangshui.reports.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DensityUtil;

/**
 * <b>Information</b><br>
 * <b>Description</b> 睡眠各阶段比例条控件<br>
 */
public class LineScaleView extends View {

    /**
     * Paddings and text sizes start in dp/sp and are converted to pixels in the constructor;
     * lineHeight is used as raw pixels for the stroke.
     */
    private float paddingLeft = 10;
    private float paddingRight = 10;
    private float bigSize = 26;
    private float smallSize = 12;
    private float labelSize = 12;
    /**
     * Bar length in pixels, taken from the screen width rather than the view's measured width.
     */
    private float width = 400;
    private float lineHeight = 10;

    private Paint paint;
    ScaleBean deepsleep = null;//深睡
    ScaleBean light = null;//浅睡
    ScaleBean rem = null;//快速眼动
    ScaleBean wake = null;//清醒
    private Resources res;
    private boolean nodata = true;//用来标识是否无数据（用来区别0%和0%之间）


    public LineScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paddingLeft = DensityUtil.dip2px(context, paddingLeft);
        paddingRight = DensityUtil.dip2px(context, paddingRight);
        smallSize = DensityUtil.sp2px(context, smallSize);
        bigSize = DensityUtil.sp2px(context, bigSize);
        labelSize = DensityUtil.sp2px(context, labelSize);
        res = context.getResources();
        width = ActivityUtil.getScreenWidth(context) - paddingLeft - paddingRight;
        // The numbers are sleep levels (3 deep, 1 light, 2 REM, 0 wake); getColor and getScaleName
        // both switch on them.
        deepsleep = new ScaleBean(context, 3);
        light = new ScaleBean(context, 1);
        rem = new ScaleBean(context, 2);
        wake = new ScaleBean(context, 0);
        paint = new Paint();//条形paint
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(lineHeight);
        Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        paint.setTypeface(font);
    }


    /**
     * 设置睡眠
     *
     * @param wakes   醒
     * @param deeps   深睡
     * @param mids    快速眼动
     * @param lis     浅睡
     * @param noData  无数据
     */
    public void setSleep(int wakes, int deeps, int mids, int lis, boolean noData) {
        // init clears earlier minutes so repeated calls don't accumulate; with allMin fixed at
        // 100, getPercent returns round(minutes × 100 / 100), so the passed values act directly as
        // percentages (deeps 30 shows as 30%).
        deepsleep.init();
        deepsleep.setAllMin(100);
        light.init();
        light.setAllMin(100);
        rem.init();
        rem.setAllMin(100);
        wake.init();
        wake.setAllMin(100);
        deepsleep.addMin(deeps);
        light.addMin(lis);
        rem.addMin(mids);
        wake.addMin(wakes);
        nodata = noData;
        postInvalidate();
    }


    /**
     * 一个方法，算出两个text的总宽度（用来计算各个点的坐标用的）
     *
     * @param text1     text1
     * @param text1size text1size
     * @param text2     text2
     * @param text2size text2size
     * @param paint     paint
     * @return 总宽度
     */
    public int getTextWidth(String text1, float text1size, String text2, float text2size, Paint paint) {
        // Each width is truncated to int before summing, and null or empty strings count as 0; the
        // paint keeps the last text size set, so callers set it again before drawing.
        int width1 = 0;
        int width2 = 0;
        if (text1 != null && !"".equals(text1)) {
            paint.setTextSize(text1size);
            width1 = (int) paint.measureText(text1);//先测量100之类的字体宽度
        }
        if (text2 != null && !"".equals(text2)) {
            paint.setTextSize(text2size);
            width2 = (int) paint.measureText(text2);
        }
        return width1 + width2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // All x positions below are relative to the left padding.
        canvas.translate(paddingLeft, 0);
        float textX = 0;
        // The name baseline sits one line height plus one label size below the bar, and the
        // percentage baseline bigSize below that.
        float textY = lineHeight + labelSize;
        float smallFontHeihgt = bigSize;
        int fontSizeX1;
        int fontSizeX2;
        int fontSizeX3;
        int fontSizeX4;
        int fontPercent1;
        float deep_p;
        float light_p;
        float rem_p;
        float wake_p;
        int fontPercent2;
        int fontPercent4;
        paint.setColor(getColor(deepsleep.getScaleLevel()));
        // Segments are laid end to end from x=0 in the order deep, REM, light, wake; e.g. width
        // 1000 and 30% gives a deep segment from 0 to 300.
        int deep_width = (int) (width * deepsleep.getPercent() / 100.0f);//把起始点当成零点来画
        canvas.drawLine(0, 0, deep_width, 0, paint);//deep
        fontSizeX1 = getTextWidth(deepsleep.getScaleName(), labelSize, null, 0, paint);
        fontPercent1 = getTextWidth(deepsleep.getPercent() + "", bigSize, "%", smallSize, paint);
        // A label block's width is the larger of its name and its "NN%" text.
        fontSizeX1 = fontSizeX1 < fontPercent1 ? fontPercent1 : fontSizeX1;
        paint.setTextSize(bigSize);
        deep_p = paint.measureText(deepsleep.getPercent() + "");
        if (nodata)//无数据显示0%
        {
            canvas.drawText("0", 0, textY + smallFontHeihgt, paint);
            // The "%" offset is remeasured from "0" so the sign follows the digit actually drawn.
            deep_p = paint.measureText("0");
        } else {
            canvas.drawText(deepsleep.getPercent() + "", 0, textY + smallFontHeihgt, paint);//字号为bigSize
        }
        paint.setTextSize(smallSize);
        canvas.drawText("%", 0 + deep_p, textY + smallFontHeihgt, paint);//字号为smallSize
        paint.setTextSize(labelSize);
        paint.setColor((getResources().getColor(R.color.white_50)));
        canvas.drawText(deepsleep.getScaleName(), 0, textY, paint);

        paint.setColor(getColor(rem.getScaleLevel()));
        int light_width = (int) (width * rem.getPercent() / 100.0f);//把起始点当成零点来画
        // The REM segment starts where the deep segment ends.
        canvas.drawLine(deep_width, 0, deep_width + light_width, 0, paint);//rem
        fontSizeX2 = getTextWidth(rem.getScaleName(), labelSize, null, 0, paint);
        fontPercent2 = getTextWidth(rem.getPercent() + "", bigSize, "%", smallSize, paint);
        fontSizeX2 = fontSizeX2 < fontPercent2 ? fontPercent2 : fontSizeX2;
        paint.setTextSize(smallSize);
        // The REM label starts at the end of the deep segment, or after the deep label block if
        // that is wider; e.g. deep_width 50 and a block of 80 puts it at 80.
        if (deep_width > fontSizeX1) {
            textX += deep_width;
        } else {
            textX += fontSizeX1;
        }
        //如果超出范围就让textX稍微从尾部靠近一点
        if ((fontSizeX2 + textX) > width) {
            textX = width - 3 * fontSizeX2;
        }
        paint.setTextSize(bigSize);
        light_p = paint.measureText(rem.getPercent() + "");
        if (nodata)//无数据显示0%
        {
            canvas.drawText("0", textX, textY + smallFontHeihgt, paint);
            light_p = paint.measureText("0");
        } else {
            canvas.drawText(rem.getPercent() + "", textX, textY + smallFontHeihgt, paint);//字号为bigSize
        }
        paint.setTextSize(smallSize);
        canvas.drawText("%", textX + light_p, textY + smallFontHeihgt, paint);//字号为smallSize
        paint.setTextSize(labelSize);
        paint.setColor((getResources().getColor(R.color.white_50)));
        canvas.drawText(rem.getScaleName(), textX, textY, paint);

        paint.setColor(getColor(light.getScaleLevel()));
        int rem_width = (int) (width * light.getPercent() / 100.0f);//把起始点当成零点来画
        canvas.drawLine(deep_width + light_width, 0, deep_width + light_width + rem_width, 0, paint);//light
        fontSizeX3 = getTextWidth(light.getScaleName(), smallSize, null, 0, paint);
        int fontPercent3 = getTextWidth(light.getPercent() + "", bigSize, "%", smallSize, paint);
        fontSizeX3 = fontSizeX3 < fontPercent3 ? fontPercent3 : fontSizeX3;
        paint.setTextSize(smallSize);
        // The light label starts at the REM segment's end unless the REM label block reaches
        // further.
        if (deep_width + light_width > fontSizeX2 + textX) {
            textX = deep_width + light_width;
        } else {
            textX += fontSizeX2;
        }
        //如果超出范围就让textX稍微从尾部靠近一点
        if ((fontSizeX3 + textX) > width) {
            textX = width - 2 * fontSizeX3;
        }
        paint.setTextSize(bigSize);
        rem_p = paint.measureText(light.getPercent() + "");
        if (nodata)//无数据显示0%
        {
            canvas.drawText("0", textX, textY + smallFontHeihgt, paint);
            rem_p = paint.measureText("0");
        } else {
            canvas.drawText(light.getPercent() + "", textX, textY + smallFontHeihgt, paint);//字号为bigSize
        }
        paint.setTextSize(smallSize);
        canvas.drawText("%", textX + rem_p, textY + smallFontHeihgt, paint);//字号为smallSize
        paint.setTextSize(labelSize);
        paint.setColor((getResources().getColor(R.color.white_50)));
        canvas.drawText(light.getScaleName(), textX, textY, paint);

        paint.setColor(getColor(wake.getScaleLevel()));
        int wake_width = (int) (width * wake.getPercent() / 100.0f);//把起始点当成零点来画
        // The wake segment always runs to the bar's end, so rounding leftovers from the other
        // three fall into it; wake_width only steers label placement.
        canvas.drawLine(deep_width + light_width + rem_width, 0, width, 0, paint);//wake
        fontSizeX4 = getTextWidth(wake.getScaleName(), labelSize, null, 0, paint);
        fontPercent4 = getTextWidth(wake.getPercent() + "", bigSize, "%", smallSize, paint);
        fontSizeX4 = fontSizeX4 < fontPercent4 ? fontPercent4 : fontSizeX4;
        paint.setTextSize(smallSize);
        // If the wake segment is wider than its label block, the label follows the light label or
        // the segment start, whichever is further right; otherwise it is pinned flush to the bar's
        // right end.
        if (wake_width > fontSizeX4) {
            if (fontSizeX3 + textX > deep_width + light_width + rem_width) {
                textX += fontSizeX3;
            } else {
                textX = deep_width + light_width + rem_width;
            }
        } else {
            textX = width - fontSizeX4;
        }
        paint.setTextSize(bigSize);
        // The wake value shown is the remainder 100 - deep - REM - light, so the four shown values
        // sum to 100 (30, 20, 40 → 10).
        wake_p = paint.measureText((100 - deepsleep.getPercent() - rem.getPercent() - light.getPercent()) + "");
        if (nodata)//无数据显示0%
        {
            canvas.drawText("0", textX, textY + smallFontHeihgt, paint);
            wake_p = paint.measureText("0");
        } else {
            canvas.drawText((100 - deepsleep.getPercent() - rem.getPercent() - light.getPercent()) + "", textX, textY + smallFontHeihgt, paint);//字号为bigSize
        }
        paint.setTextSize(smallSize);
        canvas.drawText("%", textX + wake_p, textY + smallFontHeihgt, paint);//字号为smallSize
        paint.setTextSize(labelSize);
        paint.setColor((getResources().getColor(R.color.white_50)));
        canvas.drawText(wake.getScaleName(), textX, textY, paint);

        // Undoes the padding translation.
        canvas.restore();
    }

    private int getColor(int scaleLevel) {
        // In no-data mode every segment gets the same gray regardless of level.
        if (nodata)// 无数据置灰色
        {
            return res.getColor(R.color.white_50);
        }
        // Levels outside 0–3 fall to the default gray.
        int color = res.getColor(R.color.deep_sleep);
        switch (scaleLevel) {
            case 3:
                color = res.getColor(R.color.deep_sleep);
                break;
            case 1:
                color = res.getColor(R.color.light_sleep);
                break;
            case 2:
                color = res.getColor(R.color.rem_sleep);
                break;
            case 0:
                color = res.getColor(R.color.wake);
                break;
            default:
                color = res.getColor(R.color.white_50);
                break;
        }
        return color;
    }


    /**
     * Holds one sleep stage's level and its minute count out of a total; the name is looked up
     * from the level on each call.
     */
    class ScaleBean {
        Context context;
        private String scaleName;// 标尺分段名称,如:深睡
        private int scaleLevel;// 标尺段对应的睡眠深浅等级
        private int minutes;// 标尺段在此时间段中所占分钟数字
        private int allMin;// 此时间段的总分钟数

        public ScaleBean(Context context, int level) {
            super();
            this.context = context;
            scaleLevel = level;
        }

        public void init() {
            minutes = 0;
            allMin = 0;
        }

        public String getScaleName() {
            // For an unknown level the name is whatever setScaleName last stored, possibly null.
            switch (scaleLevel) {
                case 3:
                    scaleName = context.getString(R.string.sleep_deep);
                    break;
                case 1:
                    scaleName = context.getString(R.string.sleep_light);
                    break;
                case 2:
                    scaleName = context.getString(R.string.sleep_mid);
                    break;
                case 0:
                    scaleName = context.getString(R.string.sleep_wake);
                    break;
                default:
                    break;
            }
            return scaleName;
        }

        public void setScaleName(String scaleName) {
            this.scaleName = scaleName;
        }

        public int getScaleLevel() {
            return scaleLevel;
        }

        public void setScaleLevel(int scaleLevel) {
            this.scaleLevel = scaleLevel;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        public void setAllMin(int allMin) {
            this.allMin = allMin;
        }

        public int getPercent() {
            // With allMin 0, as before the first setSleep, each stage reports 25%, so the bar
            // shows four equal quarters.
            return allMin != 0 ? Math.round(minutes * 100.0f / allMin) : 25;
        }

        public void addMin(int m) {
            // Adds to the running total; callers clear it first with init.
            minutes += m;
        }
    }
}
