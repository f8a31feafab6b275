/*
 * Binds the dialog's three report-type text views to its fields and routes each one's clicks to
 * ReportTypeDialog.onClick. It runs when the dialog calls ButterKnife.inject, so those fields are
 * null before that; reset sets them back to null.
 */
package com.renledex.xiangshui.reports.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class ReportTypeDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.reports.view.ReportTypeDialog target, Object source) {
    View view;
    // findRequiredView fails with this description in its message if the id is missing from the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.tv_day_report, "field 'dayReport' and method 'onClick'");
    target.dayReport = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_week_report, "field 'weekReport' and method 'onClick'");
    target.weekReport = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_month_report, "field 'monthReport' and method 'onClick'");
    target.monthReport = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.renledex.xiangshui.reports.view.ReportTypeDialog target) {
    target.dayReport = null;
    target.weekReport = null;
    target.monthReport = null;
  }
}
