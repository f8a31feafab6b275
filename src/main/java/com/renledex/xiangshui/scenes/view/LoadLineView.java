/*
 * Thick blue horizontal line drawn at y = 20 whose length grows by 10 pixels with each
 * Switch(true) call, cycling through 10, 20, 30, 40 and 50 before starting over.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadLineView extends View {

	private Paint paint;
	private int size = 10;
	public LoadLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadLineView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		// A 50-pixel stroke centred at y = 20 spans from -5 to 45, so the top edge is cut off by
		// the view bounds.
		paint.setStrokeWidth(50);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(0, 20, size, 20, paint);
		super.onDraw(canvas);
	}

	public void Switch(boolean ss) {
		if (ss) {
			size = size+10;
			// Reaching 60 resets the length to 10, so 60 is never drawn; Switch(false) changes
			// nothing and does not redraw.
			if(size==60){size = 10;}
			invalidate();
		}
	}

}
