/*
 * Binds the feedback screen's suggestion field, contact field and remaining-characters counter to
 * the activity's fields after the base binder, and reset nulls them again after the base reset.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.NoEmojiEditText;

public class SuggestionFeedbackActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SuggestionFeedbackActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // findRequiredView fails with this description when the id is absent, so each field is
        // non-null once inject returns.
        view = finder.findRequiredView(source, R.id.suggestion_feedback_et_suggestion, "field 'et_suggestion'");
        target.et_suggestion = (NoEmojiEditText) view;
        view = finder.findRequiredView(source, R.id.suggestion_feedback_et_contact, "field 'et_contact'");
        target.et_contact = (NoEmojiEditText) view;
        view = finder.findRequiredView(source, R.id.suggestion_feedback_tv_count, "field 'tv_count'");
        target.tv_count = (TextView) view;
    }

    public static void reset(SuggestionFeedbackActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.et_suggestion = null;
        target.et_contact = null;
        target.tv_count = null;
    }
}
