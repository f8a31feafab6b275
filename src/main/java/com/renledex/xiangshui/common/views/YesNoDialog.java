/*
 * Two-button confirmation dialog that is configured through setters and built in onCreate. Because
 * of this, setInfo, setBtnLabel and both listener setters take effect only if called before the
 * dialog is first shown. The buttons default to the confirm and cancel strings.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renledex.xiangshui.R;

public class YesNoDialog extends Dialog{
    private TextView tvTitle, tvMsg;
    private Button btnYes, btnNo;
    private int titleRes, msgRes;
    private String msg;
    private int yesRes = R.string.confirm, noRes = R.string.cancel;
    private View.OnClickListener onYesBtnClickListener, onNoBtnClickListener;

    public YesNoDialog(Context context) {
        super(context, R.style.myDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_yesno);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Sets the dim behind the window to 0.4 on the 0 to 1 scale.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0.4f;
        this.getWindow().setAttributes(lp);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        // A titleRes of 0 means no title, so the view is hidden rather than left empty.
        if (titleRes == 0) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(titleRes);
        }
        // A nonzero msgRes takes precedence over msg, and setInfo with a String does not clear
        // msgRes, so a resource set earlier still shows.
        String str = msgRes == 0 ? msg : getContext().getString(msgRes);
        tvMsg.setText(str);
        btnYes = (Button) findViewById(R.id.btn_ok);
        btnNo = (Button) findViewById(R.id.btn_cancel);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onNoBtnClickListener != null) {
                    onNoBtnClickListener.onClick(v);
                }
            }
        });
        btnYes.setText(yesRes);
        btnNo.setText(noRes);
        // Unlike the No button, the Yes listener is attached directly, so the dialog stays open
        // unless that listener dismisses it, and with no listener a Yes tap does nothing.
        btnYes.setOnClickListener(onYesBtnClickListener);
    }

    public void setInfo(int titleRes, int msgRes) {
        this.titleRes = titleRes;
        this.msgRes = msgRes;
    }

    public void setInfo(int titleRes, String msg) {
        this.titleRes = titleRes;
        this.msg = msg;
    }

    public void setBtnLabel(int yesRes, int noRes) {
        this.yesRes = yesRes;
        this.noRes = noRes;
    }

    public void setOnYesBtnClickListener(View.OnClickListener onYesBtnClickListener) {
        this.onYesBtnClickListener = onYesBtnClickListener;
    }

    public void setOnNoBtnClickListener(View.OnClickListener onNoBtnClickListener) {
        this.onNoBtnClickListener = onNoBtnClickListener;
    }
}
