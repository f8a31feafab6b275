/*
 * Plays a frame-by-frame guide animation on a custom View. A worker thread steps the frame index
 * every 350 ms, and each drawing pass scales the current frame into a rectangle at the top of the
 * view. The first constructor sizes the frame array for the guide type and decodes only frame 0,
 * so a still image shows until setAgain loads every frame through initBitmap and starts a new
 * thread running run. The frame index, the loop flag and the frame array are shared between that
 * thread and the UI thread. AnimationListener hears the start, each middle step and the end of one
 * pass.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.utils.BitmapFillet;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.SleepUtil.NoviceGuideType;

public class Drawing extends View implements Runnable {

    Paint paint = new Paint();
    /**
     * Frames in playback order. Slot 0 is the still frame shown before playback, and the array
     * length becomes max, the number of steps in one pass.
     */
    Bitmap bitmap[];
    Context context;
    /**
     * Index of the frame to draw. The worker thread writes it in run and the UI thread reads it in
     * drawRoundImage, and run resets it to 0 in the same step that it reaches max.
     */
    int temp = 0;
    /**
     * setAgain replaces this with a new Thread because a Java Thread can be started only once.
     */
    Thread t = new Thread(this);
	/**
	 * Keeps run looping. setAgain or any touch sets it, and run clears it at the end of a pass,
	 * which ends that thread's loop.
	 */
	private boolean oneceAgain = false;
	private SleepUtil.NoviceGuideType type;
	public AnimationListener listener;
	/**
	 * Number of steps per pass, copied from the frame array length in setAgain.
	 */
	int max;
    private int width;
    private String title;
    private String tips;

    /**
     * Array sizes per guide type are 9 for the sleep guides, 15 and 18 for the two clock guides, 6
     * for volume and 10 for the light guides. Each must cover the frames initBitmap writes for the
     * same type. A type matching no branch leaves bitmap null, so nothing is drawn. Frame 0 is
     * passed through SleepUtil.compressImage like the later frames.
     */
    public Drawing(Context context, NoviceGuideType type, AnimationListener listener) {
        super(context);
		this.type = type;
		this.listener = listener;
        this.context = context;
		if(type == NoviceGuideType.NOX1_MAIN) {//入眠环节
			bitmap = new Bitmap[9];
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic1));
		}else if(type==NoviceGuideType.NOX1_CLOCK){//起床引导环节
			bitmap = new Bitmap[15];
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic1));
		}else if(type == NoviceGuideType.NOX2_MAIN) {//入眠环节
			bitmap = new Bitmap[9];
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic1));
		}else if(type == NoviceGuideType.NOX2_W_MAIN) {//入眠环节
			bitmap = new Bitmap[9];
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic1));
		}else if (type == NoviceGuideType.NOX2_ADJUST_VOLUME){
			bitmap = new Bitmap[6];
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_voice_pic1));
		}else if (type == NoviceGuideType.NOX1_LIGHT_AND_LIGHTNESS){
			bitmap = new Bitmap[10];
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox_guide_sleep_pic1));
		}else if (type == NoviceGuideType.NOX2_LIGHT_AND_LIGHTNESS){
			bitmap = new Bitmap[10];
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic1));
		}else if (type == NoviceGuideType.NOX2_CLOCK_LAZY){
			bitmap = new Bitmap[18];
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic1));
		}
    }

	/**
	 * Decodes all six volume frames without compressImage and starts the field thread at once.
	 * oneceAgain is still false here, so unless it is set before that thread checks it, the loop
	 * ends without stepping.
	 */
	public Drawing(Context context, String title, String tips, NoviceGuideType type) {
		super(context);
		bitmap = new Bitmap[6];
		bitmap[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_voice_pic1);
		bitmap[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_voice_pic2);
		bitmap[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_voice_pic3);
		bitmap[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_voice_pic4);
		bitmap[4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_voice_pic5);
		bitmap[5] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_voice_pic6);
		t.start();
		this.context = context;
		this.title = title;
		this.tips = tips;
	}

	/**
	 * Decodes, compresses and stores every frame for the guide type, replacing the slot 0 set by
	 * the constructor. It writes into the existing array, so the array must already hold that many
	 * slots or an ArrayIndexOutOfBoundsException follows. NOX2_W_MAIN reuses the NOX2_MAIN frames,
	 * both light types load the same ten frames, and an unmatched type changes nothing.
	 */
	public void initBitmap(NoviceGuideType guideType) {
		if (guideType == NoviceGuideType.NOX1_CLOCK) {
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic1));
			bitmap[1] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic2));
			bitmap[2] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic3));
			bitmap[3] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic4));
			bitmap[4] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic5));
			bitmap[5] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic6));
			bitmap[6] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic7));
			bitmap[7] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic8));
			bitmap[8] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic9));
			bitmap[9] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic10));
			bitmap[10] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic11));
			bitmap[11] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic12));
			bitmap[12] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic13));
			bitmap[13] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic14));
			bitmap[14] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_clock_pic15));
		} else if (guideType == NoviceGuideType.NOX1_MAIN) {
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic1));
			bitmap[1] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic2));
			bitmap[2] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic3));
			bitmap[3] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic4));
			bitmap[4] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic5));
			bitmap[5] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic6));
			bitmap[6] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic7));
			bitmap[7] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic8));
			bitmap[8] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox_guide_sleep_pic9));
		} else if (guideType == NoviceGuideType.NOX2_MAIN || guideType == NoviceGuideType.NOX2_W_MAIN) {
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic1));
			bitmap[1] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic2));
			bitmap[2] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic3));
			bitmap[3] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic4));
			bitmap[4] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic5));
			bitmap[5] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic6));
			bitmap[6] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic7));
			bitmap[7] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic8));
			bitmap[8] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.nox2_guide_sleep_pic9));
		} else if (guideType == NoviceGuideType.NOX2_ADJUST_VOLUME){
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_voice_pic1));
			bitmap[1] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_voice_pic2));
			bitmap[2] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_voice_pic3));
			bitmap[3] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_voice_pic4));
			bitmap[4] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_voice_pic5));
			bitmap[5] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_voice_pic6));
		}else if (guideType == NoviceGuideType.NOX2_LIGHT_AND_LIGHTNESS || guideType == NoviceGuideType.NOX1_LIGHT_AND_LIGHTNESS){
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic1));
			bitmap[1] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic2));
			bitmap[2] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic3));
			bitmap[3] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic4));
			bitmap[4] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic5));
			bitmap[5] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic6));
			bitmap[6] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic7));
			bitmap[7] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic8));
			bitmap[8] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic9));
			bitmap[9] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_light_pic10));
		}else if (guideType == NoviceGuideType.NOX2_CLOCK_LAZY){
			bitmap[0] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic1));
			bitmap[1] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic2));
			bitmap[2] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic3));
			bitmap[3] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic4));
			bitmap[4] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic5));
			bitmap[5] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic6));
			bitmap[6] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic7));
			bitmap[7] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic8));
			bitmap[8] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic9));
			bitmap[9] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic10));
			bitmap[10] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic11));
			bitmap[11] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic12));
			bitmap[12] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic13));
			bitmap[13] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic14));
			bitmap[14] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic15));
			bitmap[15] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic16));
			bitmap[16] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic17));
			bitmap[17] = SleepUtil.compressImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.nox2_guide_clock_pic18));
		}
	}

    /**
     * Called again after each postInvalidate from run, so each pass shows bitmap[temp] as it
     * stands at that moment.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        drawRoundImage(canvas);
    }

    /**
     * Returns the size unchanged, only widened to float.
     */
    private static float scalaFonts(int fontSize) {
        return fontSize;
    }

    /**
     * Reads the screen width, height and density on every draw. It passes the current frame
     * through BitmapFillet.fillet with the TOP cut type and 10, then scales the whole result (null
     * source rect) into a 220 dp tall rectangle at the top-left.
     */
    private void drawRoundImage(Canvas canvas) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        float dimension = context.getResources().getDisplayMetrics().density;
        width = display.getWidth();
        float height = display.getHeight();
        RectF destination = null;
        // Skips drawing when there is no array, or when the current slot was never decoded or was
        // cleared on detach.
        if (bitmap != null && bitmap[temp] != null) {
            Bitmap mBitmap = BitmapFillet.fillet(BitmapFillet.ImageCutType.TOP, bitmap[temp], 10);
            // Only an exact match on all three values takes the narrower branch. On a
            // 1440-pixel-wide screen this gives 1440 × 0.805 = 1159.2 px, against 1440 × 0.92 =
            // 1324.8 px otherwise.
            if (dimension == (float) 3.5 && width == 1440 && height == 2392) {//dp值为3.5的机型需做特殊处理适配
                int dp220 = DensityUtil.dp2px(220);
                destination = new RectF(0, 0,(float) width * 0.805f, dp220);
            } else {
                int dp220 = DensityUtil.dp2px(220);
                destination = new RectF(0, 0,(float) width * 0.92f, dp220);
            }
            canvas.drawBitmap(mBitmap, null, destination, null);
        }
    }

    /**
     * One step runs per 350 ms. The first step (temp 1) calls start, the step that reaches max
     * resets temp to 0, clears the flag and calls stop, and the steps in between call run. For max
     * 9 that is start at frame 1, run for frames 2 to 8, then stop with frame 0 redrawn, about
     * 3.15 s per pass. A touch during the last pause sets the flag again and begins another pass
     * on the same thread.
     */
    @Override
    public void run() {
        while (oneceAgain) {
			temp++;
			if(temp==1){
				listener.start();
			}else if(temp == max){
				temp = 0;
				oneceAgain = false;
				listener.stop();
			}else{
				listener.run();
			}
            // Uses postInvalidate because this loop runs off the UI thread.
            postInvalidate();
            try {
                Thread.sleep(350);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Down, move and up all set the flag, which keeps an already running loop going into further
     * passes. A touch does not start a thread by itself. The event still goes to View's own
     * handling, and that result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oneceAgain = true;
                break;
            case MotionEvent.ACTION_MOVE:
                oneceAgain = true;
                break;
            case MotionEvent.ACTION_UP:
                oneceAgain = true;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Frames must be loaded before max is read, and max and the flag must be set before the new
     * thread starts counting. If again is false, the new thread's loop exits without advancing any
     * frame.
     */
    public void setAgain(boolean again) {
		initBitmap(type);
		max = bitmap.length;
        oneceAgain = again;
        // A fresh Thread is needed because the previous one cannot be started again.
        t = new Thread(this);
        t.start();
    }

    public boolean getStatus() {
        return oneceAgain;
    }

    /**
     * Recycles and clears every decoded frame so that their pixel memory is released, after which
     * drawRoundImage skips the null slots. A later setAgain decodes the frames again through
     * initBitmap. System.gc only requests a collection.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(bitmap!=null){
            for (int i = 0;i < bitmap.length;i++){
                if (bitmap[i] != null && !bitmap[i].isRecycled()){
                    bitmap[i].recycle();
                    bitmap[i] = null;
                }
            }
        }
        System.gc();
    }

    /**
     * Callbacks for one pass of run, all invoked on the worker thread: start once, run for each
     * middle step, and stop when the pass ends.
     */
    public interface AnimationListener{
		void start();
		void run();
		void stop();
	}
}
