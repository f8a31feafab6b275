/*
 * Dialog that inflates a given layout, centres its window and sizes it to 90% of the display in
 * each direction, then hands the inflated view to a Method callback before making it the content.
 * setMethod must be called before the dialog is first shown, because onCreate calls method.setView
 * without a null check.
 */
package com.renledex.xiangshui.scenes.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renledex.xiangshui.SleepaceApplication;

public class ImportatDialog extends Dialog {
	public Method method;
	public int themeResId;
	public Context context;
	public int Layout;

	public ImportatDialog(Context context, int themeResId,int Layout) {
		super(context, themeResId);
		this.context = context;
		this.themeResId = themeResId;
		this.Layout =Layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(Layout, null);
		// 获取Dialog的显示，和调整该显示
		Window window = this.getWindow();
		WindowManager.LayoutParams windowparams = window.getAttributes();
		// Falls back to the context's own window service when the application has no shared
		// WindowManager.
		WindowManager wm = SleepaceApplication.getWindowManager();
		if (wm == null) {
			WindowManager w = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
			wm= w;
		}
		Display d = wm.getDefaultDisplay();
		window.setGravity(Gravity.CENTER);
		Rect rect = new Rect();
		// 获取对应的View的显示
		 View view_1 = window.getDecorView();
		// 将限制放的屏幕上
		 view_1.getWindowVisibleDisplayFrame(rect);
		// 参数赋值
		windowparams.height = (int) (d.getHeight() * 0.9);
    	// A 1080 x 1920 display gives a 972 x 1728 window; the fraction is truncated to int.
    	windowparams.width = (int) (d.getWidth()* 0.9);
		// With a transparent window background, the layout's own background forms the dialog's
		// visible shape.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(windowparams);
		// 将自定义的View设置到Dialog中
		method.setView(this, view);
		// The callback runs before setContentView, so it gets the view while it is still detached
		// from the window.
		setContentView(view);

	}


	public interface Method {
		public void setView(ImportatDialog dialog, View view);
	}

	public void setMethod(Method method) {
		this.method = method;
	}

}
