/*
 * Keeps the option labels in menuItems and renders them into itemsLayout, which exists only after
 * fill() has run during the first show. setMenuItems works before or after that: fillItems returns
 * early while itemsLayout is null, fill() calls it once the layout exists, and later calls rebuild
 * the rows in place. onCreate then pins the window to the bottom edge at full width.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * A sheet of options at the bottom of the screen with a cancel button. Choosing an option
 * dismisses the sheet and then reports the option's index.
 */
public class PopupOptionDialog extends BaseDialog {

    /**
     * Starts empty, and setMenuItems turns null into an empty array, so fillItems can loop without
     * a null check.
     */
    private String[] menuItems = new String[0];
    private OnItemClickListener onItemClickListener;
    private LinearLayout itemsLayout;

    public PopupOptionDialog(Context context) {
        super(context);
    }

    @Override
    protected void fill(LinearLayout root) {
        Context context = getContext();
        // Plain padding only; unlike LoadingDialog and PermissionDialog there is no frame() call,
        // so no minimum width is set.
        int pad = dp(10);
        root.setPadding(pad, pad, pad, pad);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundResource(R.drawable.dialog_popup_option_bg);
        root.addView(itemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setBackgroundResource(R.drawable.device_btn_popup_cancel);
        LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lpCancel.topMargin = dp(8);
        root.addView(cancel, lpCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the item listener is not called.
                dismiss();
            }
        });

        fillItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseDialog.onCreate builds and sets the content first; the window is then moved to the
        // bottom and stretched to full width.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private void fillItems() {
        if (itemsLayout == null) {
            return;
        }
        // Clearing first keeps repeated calls from adding a second copy of the rows.
        itemsLayout.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < menuItems.length; i++) {
            // Dividers go only between rows: three items give two 1px lines, and item i ends up as
            // child 2i.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.LTGRAY);
                itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView tv = new TextView(context);
            tv.setText(menuItems[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Copied into a final local for the click listener; it is the index into menuItems.
            final int position = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap only closes the sheet.
                    dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(PopupOptionDialog.this, position);
                    }
                }
            });
            itemsLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
    }

    public void setMenuItems(String[] items) {
        // The given array is stored, not copied, and the rows are rebuilt at once if the sheet has
        // already been shown.
        menuItems = items == null ? new String[0] : items;
        fillItems();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(PopupOptionDialog dialog, int position);
    }
}
