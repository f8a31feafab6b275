/*
 * Draws a daily sleep summary card: a blurred 70-degree arc across the top of a circle as wide as
 * the view, the start time under the arc's left end, the end time under its right end, and a
 * centered total-duration line below. setSummary turns a Summary into display strings and a minute
 * count. layout computes the arc rectangle, the shader and the arc's vertical drop. onDraw uses
 * all of these, so text positions depend on layout having run first. Until setSummary is called,
 * the preset times and 100 minutes are drawn.
 */
package com.renledex.xiangshui.reports.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.TimeUtill;

public class DaySummaryView extends View{
    /**
     * Stroke width of the arc, replaced in init by a density-converted value in pixels.
     */
    private int ringWidth=40;
    private int timeSize=16;
    private int amTextSize=8;
    private int LabelTextSize=20;
    private int ValueTimeSize=48;
    private RectF rectF;
    Paint paint,paint2;
    /**
     * Total sleep minutes; drives both the end time and the hours/minutes value row.
     */
    private int reconds =100;
    private String begin="12:00",end="12:55",beginAm="",endAM="";
    /**
     * Sweep of the arc in degrees, centered on the top of the circle.
     */
    private int angle=70;
    /**
     * Vertical drop from the top of the circle to the arc ends, computed in layout and used to
     * place the time row.
     */
    private int height;
    private Bitmap sun,moon;

    public DaySummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setSummary(final Summary summ){
        // Each record counts as one minute: the end time is start plus (count - 1) minutes, so 100
        // records starting at 23:00 end at 00:39 and read as 1 h 40 min.
        this.reconds =summ.getRecordCount();
        // getStartTime is in seconds and is scaled to milliseconds; the first returned string
        // becomes the clock text and the second the suffix drawn beside it.
        String[] beginStrs= TimeUtill.GetTimeStrByMill(summ.getStartTime()*1000L,summ.getTimezone(),0);
        this.begin =beginStrs[0];
        this.beginAm=beginStrs[1];
        String[] endStrs=TimeUtill.GetTimeStrByMill((summ.getStartTime()+ (this.reconds -1)*60)*1000L,summ.getTimezone(),0);
        this.end=endStrs[0];
        this.endAM=endStrs[1];
        postInvalidate();
    }

    private void init(){
        // One device model gets a wider ring, chosen in dp before conversion to pixels.
        if(Build.MODEL.equals("MI NOTE Pro")){
            ringWidth=50;
        }else{
            ringWidth=40;
        }
        ringWidth = DensityUtil.dip2px(getContext(),ringWidth);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(ringWidth);
        paint.setStyle(Paint.Style.STROKE);//不能少
        // The 4dp blur softens both edges of the stroked ring.
        BlurMaskFilter mBlur = new BlurMaskFilter(DensityUtil.dip2px(getContext(),4.0F), BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(mBlur);
        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setDither(true);
        paint2.setColor(getContext().getResources().getColor(R.color.COLOR_3));
        sun= BitmapFactory.decodeResource(getResources(), R.drawable.sun_icon);
        moon=BitmapFactory.decodeResource(getResources(), R.drawable.moon_icon);
    }


    private void setShader(RectF oval){
        int color=getContext().getResources().getColor(R.color.white_50);
        // The gradient fades from half-white to transparent over ringWidth pixels from the
        // circle's center, and REPEAT restarts it every ringWidth outward, so the color seen on
        // the arc depends on its radius modulo ringWidth.
        RadialGradient sha = new RadialGradient(oval.centerX(),oval.centerY(),ringWidth,new int[]{color,0},null, Shader.TileMode.REPEAT);
        paint.setShader(sha);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // The circle's bounding square is as wide as the view and shifted down by half the stroke,
        // so the top of the thick arc is not cut off at y=0.
        rectF=new RectF(0,ringWidth/2,r-l,ringWidth/2+(r-l));
        setShader(rectF);
        // angle/2 is integer division (70 → 35) before conversion to radians; height is r(1 - cos
        // 35°), e.g. a 1000 px wide view gives about 500 × 0.18 ≈ 90 px.
        double arcHeight=angle/2*Math.PI/180;
        this.height= (int) (((r-l)/2) *(1-Math.cos(arcHeight )));
        postInvalidate();
    }

    private void drawArc(Canvas canvas){
        // Starting at -90 - 35 = -125 degrees and sweeping 70 puts the arc symmetric around the
        // top of the circle (-90 degrees).
        canvas.drawArc(rectF, -90-(angle/2), angle, false, paint);
    }

    private void drawBeginAndEndTime(Canvas canvas){
        // Rows start below the arc ends plus half the stroke, then one icon height further; time
        // baselines sit at the icon's bottom edge and the suffixes at its middle, so the suffixes
        // appear raised.
        int h=height+ringWidth/2+moon.getHeight();
        canvas.drawBitmap(moon, 0, h, paint2);
        paint2.setTextSize(DensityUtil.sp2px(getContext(),timeSize));
        canvas.drawText(begin,moon.getWidth(),h+moon.getHeight(), paint2);//起始时间
        int beginW=(int)paint2.measureText(begin);
        paint2.setTextSize(DensityUtil.sp2px(getContext(),amTextSize));
        canvas.drawText(beginAm,moon.getWidth()+beginW,h+moon.getHeight()/2, paint2);//起始时间a.m.或者p.m.
        int am=(int)paint2.measureText(endAM);
        paint2.setTextSize(DensityUtil.sp2px(getContext(),timeSize));
        // The end group is placed against rectF.right. Its suffix width is the one measured from
        // endAM.
        float x=rectF.right-paint2.measureText(end)-sun.getWidth()-am;
        canvas.drawBitmap(sun, x, h,paint2);
        canvas.drawText(end,sun.getWidth()+x,h+moon.getHeight(), paint2);//结束时间
        int mendw=(int)paint2.measureText(end);
        paint2.setTextSize(DensityUtil.sp2px(getContext(),amTextSize));
        canvas.drawText(endAM,sun.getWidth()+x+mendw,h+moon.getHeight()/2, paint2);//结束时间a.m.pm.

        //睡眠时长
        paint2.setTextSize(DensityUtil.sp2px(getContext(),LabelTextSize));
        Rect rect=new Rect();
        String LabelAsleep = getResources().getString(R.string.TimeAsleep);
        // Labels longer than 10 characters get an extra 37 px gap above them.
        if(LabelAsleep.length()>10){
            h+=DensityUtil.sp2px(getContext(),LabelTextSize)+37;
        }else {
            h+=DensityUtil.sp2px(getContext(),LabelTextSize);
        }
        x=rectF.width()/2+rectF.left-paint2.measureText(LabelAsleep)/2;
        canvas.drawText(getResources().getString(R.string.TimeAsleep),x,h, paint2);
        // From here x is the circle's center; the value row is centered by subtracting half its
        // total width.
        x=rectF.width()/2+rectF.left;

        // The hour unit width, measured at LabelTextSize, is used as the width of both unit
        // strings when centering.
        float unitWidht= paint2.measureText(getResources().getString(R.string.hour));
        paint2.setTextSize(DensityUtil.sp2px(getContext(),ValueTimeSize));
        // The height of a "0" at ValueTimeSize, plus 10dp, sets how far the value baseline moves
        // down from the label.
        paint2.getTextBounds("0",0,1,rect);
        // Example: reconds 100 gives "1" for hours and "40" for minutes.
        float textWidth=paint2.measureText(String.valueOf(reconds /60));
        float textWidth2=paint2.measureText(String.valueOf(reconds %60));
        x-=(unitWidht*2+textWidth2+textWidth)/2;
        h+=rect.height()+DensityUtil.dip2px(getContext(),10.0F);
        paint2.setTextSize(DensityUtil.sp2px(getContext(),ValueTimeSize));
        // Each piece is drawn at a running x that x += advances by the previous piece's width,
        // alternating value and unit sizes.
        canvas.drawText(String.valueOf(reconds /60),x,h, paint2);
        paint2.setTextSize(DensityUtil.sp2px(getContext(),LabelTextSize));
        canvas.drawText(getResources().getString(R.string.hour),x+=textWidth,h, paint2);
        paint2.setTextSize(DensityUtil.sp2px(getContext(),ValueTimeSize));
        canvas.drawText(String.valueOf(reconds %60),x+=unitWidht,h, paint2);
        paint2.setTextSize(DensityUtil.sp2px(getContext(),LabelTextSize));
        canvas.drawText(getResources().getString(R.string.minute),x+=textWidth2,h, paint2);
    }





    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc is drawn first so the texts overlay it.
        drawArc(canvas);
        drawBeginAndEndTime(canvas);
    }

}
