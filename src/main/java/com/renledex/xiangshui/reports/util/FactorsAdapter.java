/*
 * Feeds a list view with advice rows that are built in code rather than inflated. The first time a
 * row is needed it gets a fixed icon and a text view that fills the remaining width. A holder for
 * those views is stored as the row's tag, so a recycled row only has its text replaced. The list
 * given to the constructor is kept by reference, so the adapter reads the caller's own list on
 * every call.
 */
package com.renledex.xiangshui.reports.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The risk factors of a week or month report: one row per advice, with the factor icon and the
 * advice's title. A null list shows nothing.
 */
public class FactorsAdapter extends BaseAdapter {

    private final List<SleepAdviceVo> risks;
    private final Context context;

    public FactorsAdapter(List<SleepAdviceVo> risks, Context context) {
        // Swapping null for an empty list lets getCount, getItem and getView use the list without
        // null checks. Any other list is used by reference, so later changes made by the caller
        // reach the adapter.
        this.risks = risks == null ? new ArrayList<SleepAdviceVo>() : risks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return risks.size();
    }

    @Override
    public SleepAdviceVo getItem(int position) {
        return risks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id follows the slot, not the advice in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // One dip in pixels. The int cast drops the fraction, so at density 1.5 this is 1, and
            // every size below is a whole multiple of it.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(10 * dp, 8 * dp, 10 * dp, 8 * dp);
            holder = new ViewHolder();
            holder.icon = new ImageView(context);
            holder.icon.setImageResource(R.drawable.factor);
            LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpIcon.rightMargin = 8 * dp;
            row.addView(holder.icon, lpIcon);
            holder.title = new TextView(context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.title.setTextColor(context.getResources().getColor(R.color.white_50));
            // Width 0 with weight 1 makes the title take all the width left after the icon and its
            // margin.
            row.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // The holder travels with the row as its tag. The else branch reads it back, so every
            // convertView passed in must be a row made here.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SleepAdviceVo advice = risks.get(position);
        // Falls back to the name when the title is null or empty. A null advice shows an empty row
        // instead of failing, because the name lookup also checks for null.
        String text = advice == null ? "" : advice.getTitle();
        if (TextUtils.isEmpty(text) && advice != null) {
            text = advice.getName();
        }
        holder.title.setText(text);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
