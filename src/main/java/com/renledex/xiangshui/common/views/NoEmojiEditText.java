/*
 * Both checks run as InputFilters: emojiFilter walks the inserted text by code point and drops
 * each one that isEmoji rejects, and setTextLimit adds a length cap after it. A TextWatcher
 * forwards the new length to the single listener.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that refuses emoji and can limit its length. The listener gets the text length after
 * every change.
 */
public class NoEmojiEditText extends EditText {

    private OnTextLengthChangeListener onTextLengthChangeListener;

    /**
     * Returns null, which keeps the inserted text as it is, until the first rejected code point;
     * from there it builds a copy. Example: for a, a two-char emoji, then b, the builder starts as
     * "a" at the emoji and ends as "ab".
     */
    private final InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = null;
            for (int i = start; i < end; ) {
                int cp = Character.codePointAt(source, i);
                int len = Character.charCount(cp);
                if (isEmoji(cp)) {
                    if (sb == null) {
                        sb = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (sb != null) {
                    sb.appendCodePoint(cp);
                }
                i += len;
            }
            return sb == null ? null : sb.toString();
        }
    };

    public NoEmojiEditText(Context context) {
        super(context);
        init();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Replaces any filters the constructor set, including one from android:maxLength; a limit
        // has to come from setTextLimit.
        setFilters(new InputFilter[]{emojiFilter});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextLengthChangeListener != null) {
                    // The length counts UTF-16 chars, not code points.
                    onTextLengthChangeListener.afterTextChange(s.length());
                }
            }
        });
    }

    private static boolean isEmoji(int cp) {
        // Every code point above U+FFFF counts, which covers most emoji and also every other
        // supplementary character.
        if (Character.isSupplementaryCodePoint(cp)) {
            return true;
        }
        int type = Character.getType(cp);
        // In the basic plane: symbol characters, lone surrogates, the 0x2600–0x27BF symbol and
        // dingbat blocks, variation selector-16 and the zero-width joiner used inside emoji
        // sequences.
        return type == Character.OTHER_SYMBOL || type == Character.SURROGATE
                || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D;
    }

    /**
     * Limits the text to maxChars characters; emoji stay refused.
     */
    public void setTextLimit(int maxChars) {
        // The emoji filter runs first, so removed code points never count toward the limit; the
        // call replaces the filter array again.
        setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(maxChars)});
    }

    public void setOnTextLengthChangeListener(OnTextLengthChangeListener listener) {
        this.onTextLengthChangeListener = listener;
    }

    public interface OnTextLengthChangeListener {
        void afterTextChange(int length);
    }
}
