/*
 * Shows a message above one full-width button; the three constructor values are kept and read only
 * when fill() runs at first show.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * Explains a missing permission and offers one button. The button dismisses the dialog and then
 * calls the given listener.
 */
public class PermissionDialog extends BaseDialog {

    private final String message;
    private final String buttonLabel;
    private final View.OnClickListener onButtonClick;

    public PermissionDialog(Context context, String message, String buttonLabel, View.OnClickListener onButtonClick) {
        super(context);
        this.message = message;
        this.buttonLabel = buttonLabel;
        this.onButtonClick = onButtonClick;
    }

    @Override
    protected void fill(LinearLayout root) {
        Context context = getContext();
        // Centered horizontally, 20dp padding, at least 260dp wide.
        frame(root, Gravity.CENTER_HORIZONTAL, 20, 260);
        root.setBackgroundResource(R.drawable.dialog_bg_tips);

        TextView tvMsg = new TextView(context);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvMsg.setText(message);
        // The message spans the full width inside the padding.
        root.addView(tvMsg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // A null onButtonClick is allowed; the button then only dismisses.
        addButton(root, buttonLabel, onButtonClick);
    }
}
