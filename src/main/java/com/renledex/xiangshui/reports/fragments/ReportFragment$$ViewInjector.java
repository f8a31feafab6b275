/*
 * Binds ReportFragment's header, title, arrow buttons, date label and pager to the views in its
 * layout, and clears them again. inject runs when the view is created and reset when it is
 * destroyed.
 */
package com.renledex.xiangshui.reports.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.CustomViewPager;

public class ReportFragment$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, which fails with the quoted description when the id is not
   * in the layout. The title, sync, calendar and both arrow views also get a listener that passes
   * the clicked view to target.onClick, so the fragment switches on the view id. The header, date
   * label and pager get no listener.
   */
  public static void inject(final ButterKnife.Finder finder, final ReportFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'headerView'");
    target.headerView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onClick'");
    target.tvTitle = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_sys_data, "field 'ivSysData' and method 'onClick'");
    target.ivSysData = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_calendar, "field 'ivCalendar' and method 'onClick'");
    target.ivCalendar = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_pre, "field 'ivPre' and method 'onClick'");
    target.ivPre = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_next, "field 'ivNext' and method 'onClick'");
    target.ivNext = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.viewpage, "field 'viewPager'");
    target.viewPager = (CustomViewPager) view;
  }

  /**
   * Nulls the same eight fields that inject sets, so the fragment holds no views after its view is
   * destroyed. ReportFragment calls this through ButterKnife.reset in onDestroyView.
   */
  public static void reset(ReportFragment target) {
    target.headerView = null;
    target.tvTitle = null;
    target.ivSysData = null;
    target.ivCalendar = null;
    target.ivPre = null;
    target.tvDate = null;
    target.ivNext = null;
    target.viewPager = null;
  }
}
