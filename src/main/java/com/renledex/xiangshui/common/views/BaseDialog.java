package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renledex.xiangshui.R;

/**
 * What the dialogs built in code (LoadingDialog, PermissionDialog, PopupOptionDialog, TipsDialog) share: style
 * myDialog, no title, and content a vertical LinearLayout that the subclass fills in fill().
 */
public abstract class BaseDialog extends Dialog {

    protected BaseDialog(Context context) {
        super(context, R.style.myDialog);
    }

    protected int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        fill(root);
        setContentView(root);
    }

    /** Lays out the content: gravity, padding padDp all round, at least minWidthDp wide. */
    protected void frame(LinearLayout root, int gravity, int padDp, int minWidthDp) {
        root.setGravity(gravity);
        int pad = dp(padDp);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(dp(minWidthDp));
    }

    /** Adds the dialog's views to its content. */
    protected abstract void fill(LinearLayout root);

    /** Adds a full-width button 16dp below the rest that dismisses the dialog and then calls then (when not null). */
    protected void addButton(LinearLayout root, CharSequence label, final View.OnClickListener then) {
        Button button = new Button(getContext());
        button.setText(label);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(16);
        root.addView(button, lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (then != null) {
                    then.onClick(v);
                }
            }
        });
    }
}
