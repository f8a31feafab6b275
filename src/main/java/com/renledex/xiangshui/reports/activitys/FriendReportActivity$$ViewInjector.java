/*
 * Binds FriendReportActivity's header, arrows, date label and pager to their layout views, and
 * sends clicks on six of them to the activity's onClick. reset later clears the same fields.
 * inject runs the BaseActivity binding first, then looks up each view through the finder and casts
 * it to the field's type, so a view of another class fails at the cast.
 */
package com.renledex.xiangshui.reports.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.CustomViewPager;

public class FriendReportActivity$$ViewInjector {
  /**
   * Each lookup is a required one, so a view not found in source is reported as an error, and the
   * string passed with it names the field and method the lookup serves.
   */
  public static void inject(ButterKnife.Finder finder, final FriendReportActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.report_header, "field 'headerView'");
    target.headerView = (RelativeLayout) view;
    // The one reused local view holds each result just long enough to assign the field and, for
    // clickable views, attach a listener that passes the clicked view to target.onClick, which
    // switches on its id.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onClick'");
    target.tvTitle = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'onClick'");
    target.ivMore = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_calendar, "field 'ivCalendar' and method 'onClick'");
    target.ivCalendar = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_pre, "field 'ivPre' and method 'onClick'");
    target.ivPre = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // tvDate and viewPager only get fields; no click listener is attached to them.
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_next, "field 'ivNext' and method 'onClick'");
    target.ivNext = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.viewpage, "field 'viewPager'");
    target.viewPager = (CustomViewPager) view;
  }

  /**
   * Clears the base class bindings first and then every field set in inject; the activity's
   * handler checks viewPager for null to notice this.
   */
  public static void reset(FriendReportActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.headerView = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivMore = null;
    target.ivCalendar = null;
    target.ivPre = null;
    target.tvDate = null;
    target.ivNext = null;
    target.viewPager = null;
  }
}
