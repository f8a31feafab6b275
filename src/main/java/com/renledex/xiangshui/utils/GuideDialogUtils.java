package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * First-use guide: a dimmed full-screen layer with a picture and a hint text. The content sits
 * in the middle of the screen, moved by the given offsets. A touch anywhere closes it and tells
 * the callback, which may show the next guide.
 */
public class GuideDialogUtils {

    /** Style 1: the hint above its picture. */
    private static final int STYLE_TEXT_ABOVE = 1;

    /** Told when the user touches the guide, which closes it. */
    public interface Callback {
        void OnTouchCallback();
    }

    private final Activity mActivity;
    private final Callback mCallback;

    public GuideDialogUtils(Activity activity) {
        this(activity, null);
    }

    public GuideDialogUtils(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /** Shows the guide over a fragment's screen; nothing when the fragment is not attached. */
    public void showDialog(Fragment fragment, int xOffset, int yOffset, String text, int drawableRes, int style) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        showDialog(fragment.getActivity(), xOffset, yOffset, text, drawableRes, style);
    }

    /**
     * Shows the guide over the activity.
     *
     * @param xOffset     pixels the content moves right from the centre (negative: left)
     * @param yOffset     pixels the content moves down from the centre (negative: up)
     * @param text        the hint
     * @param drawableRes the picture
     * @param style       1: hint above the picture; 2: picture above the hint
     */
    public void showDialog(Activity activity, int xOffset, int yOffset, String text, int drawableRes, int style) {
        if (activity == null) {
            activity = mActivity;
        }
        if (!ActivityUtil.isActivityAlive(activity)) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0x99000000);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView image = new ImageView(activity);
        image.setImageResource(drawableRes);

        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        int pad = DensityUtil.dip2px(activity, 16);
        tv.setPadding(pad, pad / 2, pad, pad / 2);

        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (style == STYLE_TEXT_ABOVE) {
            content.addView(tv, childLp);
            content.addView(image, new LinearLayout.LayoutParams(childLp));
        } else {
            content.addView(image, childLp);
            content.addView(tv, new LinearLayout.LayoutParams(childLp));
        }
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(content, contentLp);
        content.setTranslationX(xOffset);
        content.setTranslationY(yOffset);

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (mCallback != null) {
                        mCallback.OnTouchCallback();
                    }
                }
                return true;
            }
        });

        dialog.setContentView(root);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }
}
