/*
 * Shows the dialog_nox_detail_guide layout in a dialog sized to the full display with a
 * transparent window background, and closes it on the first finger lift that reaches the dialog's
 * own touch handling. Only the constructor that takes a Callback sets one, and that callback runs
 * after each dismissal triggered by touch.
 */
package com.renledex.xiangshui.scenes.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;

public class NoxDeitaileGuideDialog extends AlertDialog {

	private Context context;
	private Callback callback;
	
	public NoxDeitaileGuideDialog(Context context) {
		super(context);
		this.context = context;
	}

	public NoxDeitaileGuideDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	public NoxDeitaileGuideDialog(Context context,Callback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
	}
	
	protected NoxDeitaileGuideDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nox_detail_guide);
		Window window = getWindow();
		WindowManager.LayoutParams windowparams = window.getAttributes();

		//获取windowManager，通过windowManager间接获取屏幕尺寸，设置dialog的大小
		WindowManager windowManager = SleepaceApplication.getWindowManager();
		// Falls back to the dialog's own context when the application returns no window manager.
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		Display d = windowManager.getDefaultDisplay();
		Rect rect = new Rect();
		View view = window.getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Width and height are taken from the whole display, so the dialog window is as large as
		// the screen.
		windowparams.width = d.getWidth();
		windowparams.height = d.getHeight();
		//去掉dialog的背景
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(windowparams);

		initView();
	}

	private void initView(){
		
	}
	
	public interface Callback{
		public void OnTouchCallback();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Only the lift ends the dialog, and the event is still passed to the default handling
		// afterwards.
		case MotionEvent.ACTION_UP:
			dismiss();
			if(this.callback != null){
				this.callback.OnTouchCallback();
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
