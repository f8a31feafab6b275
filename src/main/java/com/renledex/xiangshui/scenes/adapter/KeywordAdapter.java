/*
 * Feeds a list with one TextView per suggestion and colours the first case-insensitive match of
 * the current keyword. The words and the keyword are held together and replaced by setData or
 * refreshData. The constructor leaves the keyword unset, so no match is coloured until one is
 * given.
 */
package com.renledex.xiangshui.scenes.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renledex.xiangshui.R;

import java.util.List;
import java.util.Locale;

/**
 * Search suggestions: one row per word, with the typed keyword picked out in colour. setData
 * replaces the words without redrawing; refreshData replaces them and redraws (null empties).
 */
public class KeywordAdapter extends BaseAdapter {

    private final Context context;
    private List<String> words;
    private String keyword;

    public KeywordAdapter(Context context, List<String> words) {
        this.context = context;
        this.words = words;
    }

    public void setData(List<String> words, String keyword) {
        this.words = words;
        this.keyword = keyword;
    }

    public void refreshData(List<String> words, String keyword) {
        setData(words, keyword);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return words == null ? 0 : words.size();
    }

    @Override
    public String getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // Reuses a recycled view only when it is a TextView; anything else is replaced by a
        // freshly styled one.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(15 * dp, 12 * dp, 15 * dp, 12 * dp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(context.getResources().getColor(R.color.COLOR_3));
        }
        String word = words.get(position);
        // A null word shows as an empty row.
        if (word == null) {
            word = "";
        }
        SpannableString text = new SpannableString(word);
        if (!TextUtils.isEmpty(keyword)) {
            // Both sides are lower-cased in the device locale. For the word Rain Sounds and the
            // keyword sou, start is 5, so characters 5 to 8, which spell Sou, take the colour.
            int start = word.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()));
            if (start >= 0) {
                // Only the first match is coloured.
                text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.COLOR_2)), start,
                        start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The whole text is set each time, so a recycled view loses the coloured span of its
        // previous word.
        tv.setText(text);
        return tv;
    }
}
