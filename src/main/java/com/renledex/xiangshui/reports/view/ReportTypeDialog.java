/*
 * Shows a small dialog, anchored at the top of the window at a given vertical offset, that lets
 * the user pick day, week or month reports. The current choice is highlighted by swapping
 * background colors. A click highlights the chosen item, reports its code (1 day, 2 week, 3 month)
 * to an optional listener and dismisses the dialog.
 */
package com.renledex.xiangshui.reports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;

/**
 * 报告类型选择dialog
 */
public class ReportTypeDialog extends Dialog {
    @InjectView(R.id.tv_day_report)
    TextView dayReport;
    @InjectView(R.id.tv_week_report)
    TextView weekReport;
    @InjectView(R.id.tv_month_report)
    TextView monthReport;

    /**
     * Vertical offset in pixels of the dialog window, counted down from its top gravity.
     */
    private int yPos;

    public ReportTypeDialog(Context context, int yPos) {
        super(context, R.style.reportTypeDialog);
        this.yPos = yPos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_date);
        // Fills the three @InjectView fields; they stay null until onCreate has run.
        ButterKnife.inject(this);
        //调整dialog背景大小
        Window win = this.getWindow();
        // With TOP gravity, params.y counts downward from the top edge, so yPos sets how far down
        // the dialog appears.
        win.setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = win.getAttributes();
        params.x = 0;           // 新位置X坐标
        params.y = yPos;        // 新位置Y坐标
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        win.setAttributes(params);
        this.setCancelable(true);
        // Touching outside the dialog cancels it without notifying the listener.
        this.setCanceledOnTouchOutside(true);//设置点外面能关闭dialog
    }

    @OnClick({R.id.tv_day_report, R.id.tv_week_report, R.id.tv_month_report})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_day_report:
                dayReport.setBackgroundResource(R.color.COLOR_SELECTOR);
                weekReport.setBackgroundResource(R.color.COLOR_8);
                monthReport.setBackgroundResource(R.color.COLOR_8);
                // The listener is optional; with none set, a click only updates highlights and
                // closes the dialog.
                if (typeChangedListener != null)
                    typeChangedListener.onTypeChanged(1);
                dismiss();
                break;
            case R.id.tv_week_report:
                dayReport.setBackgroundResource(R.color.COLOR_8);
                weekReport.setBackgroundResource(R.color.COLOR_SELECTOR);
                monthReport.setBackgroundResource(R.color.COLOR_8);
                if (typeChangedListener != null)
                    typeChangedListener.onTypeChanged(2);
                dismiss();
                break;
            case R.id.tv_month_report:
                dayReport.setBackgroundResource(R.color.COLOR_8);
                weekReport.setBackgroundResource(R.color.COLOR_8);
                monthReport.setBackgroundResource(R.color.COLOR_SELECTOR);
                if (typeChangedListener != null)
                    typeChangedListener.onTypeChanged(3);
                dismiss();
                break;
        }
    }

    public void show(int type) {
        // show() must come first: onCreate, and with it view injection, runs during the first
        // show, and initItemViewBg would otherwise touch null fields.
        show();
        initItemViewBg(type);
    }

    public void initItemViewBg(int type) {
        // Types other than 1, 2 or 3 leave the backgrounds as they were.
        switch (type) {
            case 1:
                dayReport.setBackgroundResource(R.color.COLOR_SELECTOR);
                weekReport.setBackgroundResource(R.color.COLOR_8);
                monthReport.setBackgroundResource(R.color.COLOR_8);
                break;
            case 2:
                dayReport.setBackgroundResource(R.color.COLOR_8);
                weekReport.setBackgroundResource(R.color.COLOR_SELECTOR);
                monthReport.setBackgroundResource(R.color.COLOR_8);
                break;
            case 3:
                dayReport.setBackgroundResource(R.color.COLOR_8);
                weekReport.setBackgroundResource(R.color.COLOR_8);
                monthReport.setBackgroundResource(R.color.COLOR_SELECTOR);
                break;
        }

    }

    public void setReportTypeChangedListener(ReportTypeChangedListener typeChangedListener) {
        this.typeChangedListener = typeChangedListener;
    }

    /**
     * Set through setReportTypeChangedListener; may stay null.
     */
    private ReportTypeChangedListener typeChangedListener;

    public interface ReportTypeChangedListener {
        /**
         * Receives 1, 2 or 3 for day, week or month.
         */
        void onTypeChanged(int type);
    }
}
