/*
 * Builds a dark rounded panel with a spinning icon above a message. The text lives in a field:
 * fill() copies it into the TextView when the views are built, and setMessage writes to both once
 * they exist. The rotation runs only between onStart and onStop.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * A modal spinner with a message. The message may be set before or after show().
 */
public class LoadingDialog extends BaseDialog {

    private TextView tvMessage;
    private ImageView ivLoading;
    private CharSequence message;

    public LoadingDialog(Context context) {
        super(context);
        // Default text until setMessage is called.
        message = context.getString(R.string.waiting);
    }

    @Override
    protected void fill(LinearLayout root) {
        Context context = getContext();
        // Centered content, 20dp padding, at least 120dp wide.
        frame(root, Gravity.CENTER, 20, 120);
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0xCC, about 80% opaque.
        bg.setColor(Color.argb(0xCC, 0, 0, 0));
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        ivLoading = new ImageView(context);
        ivLoading.setImageResource(R.drawable.common_part_n_icon_loading);
        root.addView(ivLoading, new LinearLayout.LayoutParams(dp(40), dp(40)));

        tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMessage.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(10);
        root.addView(tvMessage, lp);
        // Shows whatever message was stored before the views existed.
        tvMessage.setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ivLoading is set only once fill() has run during onCreate.
        if (ivLoading != null) {
            // One full turn about the icon's center per second, at even speed, repeated without
            // end.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            ivLoading.startAnimation(rotate);
        }
    }

    @Override
    protected void onStop() {
        // Stops the endless rotation when the dialog is no longer shown; the next onStart creates
        // a new one.
        if (ivLoading != null) {
            ivLoading.clearAnimation();
        }
        super.onStop();
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(String msg) {
        // Stored as well as shown, so the text is still there when fill() runs later.
        message = msg;
        if (tvMessage != null) {
            tvMessage.setText(msg);
        }
    }
}
