package com.renledex.xiangshui.mine.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A themed dialog that shows one layout. The caller wires the layout's views in a Method, which is
 * called once the content view exists. The window is as wide as the screen times widthRatio.
 */
public class CommonDialog extends Dialog {

    private final int layoutResId;
    private final float widthRatio;
    private Method method;
    private View contentView;

    public CommonDialog(Context context, int themeResId, int layoutResId, float widthRatio) {
        super(context, themeResId);
        this.layoutResId = layoutResId;
        this.widthRatio = widthRatio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        setContentView(contentView);

        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (dm.widthPixels * widthRatio);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        if (method != null) {
            method.setView(this, contentView);
        }
    }

    /**
     * Stores the method that wires the content view. If the content view already exists, it is
     * called at once.
     */
    public void setMethod(Method method) {
        this.method = method;
        if (method != null && contentView != null) {
            method.setView(this, contentView);
        }
    }

    public interface Method {
        void setView(CommonDialog dialog, View contentView);
    }
}
