/*
 * Shows an optional title and a message above a confirm button inside the frame that BaseDialog
 * sets up. setInfo may be called before or after fill: both store into fields and call applyInfo,
 * which does nothing until fill has created the text views and then copies the fields into them.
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
 * A tip with a message and one button that closes it. setInfo takes a title string resource
 * (0 = no title) and the message.
 */
public class TipsDialog extends BaseDialog {

    /**
     * Kept so values given before the views exist can be applied once fill runs.
     */
    private int titleRes;
    private String message;
    private TextView tvTitle, tvMsg;

    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void fill(LinearLayout root) {
        Context context = getContext();
        frame(root, Gravity.CENTER_HORIZONTAL, 20, 260);
        root.setBackgroundResource(R.drawable.dialog_bg_tips);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setGravity(Gravity.CENTER);
        root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tvMsg = new TextView(context);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMsg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lpMsg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin stays even when the title is hidden.
        lpMsg.topMargin = dp(10);
        root.addView(tvMsg, lpMsg);

        addButton(root, context.getString(R.string.confirm), null);
        // Applies any setInfo values that arrived before the views were built.
        applyInfo();
    }

    private void applyInfo() {
        // A null view means fill has not run yet; the values wait in the fields.
        if (tvTitle == null) {
            return;
        }
        if (titleRes == 0) {
            // GONE rather than INVISIBLE, so a missing title takes no space.
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleRes);
        }
        tvMsg.setText(message);
    }

    public void setInfo(int titleRes, String message) {
        this.titleRes = titleRes;
        this.message = message;
        applyInfo();
    }
}
