package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * A tip with a message and one button that closes it. setInfo takes a title string resource
 * (0 = no title) and the message.
 */
public class TipsDialog extends Dialog {

    private int titleRes;
    private String message;
    private TextView tvTitle, tvMsg;

    public TipsDialog(Context context) {
        super(context, R.style.myDialog);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundResource(R.drawable.dialog_bg_tips);
        root.setMinimumWidth(dp(260));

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
        lpMsg.topMargin = dp(10);
        root.addView(tvMsg, lpMsg);

        Button ok = new Button(context);
        ok.setText(R.string.confirm);
        LinearLayout.LayoutParams lpOk = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lpOk.topMargin = dp(16);
        root.addView(ok, lpOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        applyInfo();
    }

    private void applyInfo() {
        if (tvTitle == null) {
            return;
        }
        if (titleRes == 0) {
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
