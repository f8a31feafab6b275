/*
 * Binds each view in CourseDetailActivity's layout to its field by id, and clears those fields
 * again. inject first runs the BaseActivity binder on the same target. It then looks up every id
 * in source and casts the view to the field's declared type. reset works the same way: base first,
 * then each field set to null.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class CourseDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.activitys.CourseDetailActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted field text appears
    // in that error. A layout missing one of these views therefore fails at injection rather than
    // as a null later on.
    view = finder.findRequiredView(source, R.id.course_scrollView, "field 'mCourseScrollView'");
    target.mCourseScrollView = (com.renledex.xiangshui.scenes.view.MyScrollView) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mMusicLv'");
    target.mMusicLv = (com.renledex.xiangshui.devices.views.ListViewInScrollview) view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack'");
    target.mIvBack = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_list_title, "field 'mListTitle'");
    target.mListTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.rl_course_detail, "field 'layoutTitle'");
    target.layoutTitle = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.web_course, "field 'mWebView'");
    target.mWebView = (android.webkit.WebView) view;
    view = finder.findRequiredView(source, R.id.rl_empty_data, "field 'relativeLayoutEmptyData'");
    target.relativeLayoutEmptyData = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bt_retry, "field 'mEmptyDataButton'");
    target.mEmptyDataButton = (android.widget.Button) view;
  }

  public static void reset(com.renledex.xiangshui.scenes.activitys.CourseDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    // Clearing these references lets the views be released once the activity is destroyed. The
    // activity's null checks on mWebView and mCourseScrollView depend on this reset having run.
    target.mCourseScrollView = null;
    target.mMusicLv = null;
    target.mIvBack = null;
    target.mListTitle = null;
    target.layoutTitle = null;
    target.mWebView = null;
    target.relativeLayoutEmptyData = null;
    target.mEmptyDataButton = null;
  }
}
