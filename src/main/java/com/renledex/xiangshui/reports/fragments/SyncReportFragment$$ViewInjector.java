/*
 * Binds the fragment's three view fields from the given source through the finder, and routes
 * clicks on the score bar and the no-report text to the fragment's single onClick. reset clears
 * the same three fields, so the fragment keeps no view references after teardown.
 */
package com.renledex.xiangshui.reports.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.reports.view.ScoreBar;

public class SyncReportFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SyncReportFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_sync, "field 'tvSync'");
    target.tvSync = (TextView) view;
    // The description string names both the field and the click method, so a failed required
    // lookup reports which binding had no view.
    view = finder.findRequiredView(source, R.id.sb_score, "field 'sbScore' and method 'onClick'");
    target.sbScore = (ScoreBar) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_no_report, "field 'tvNoReport' and method 'onClick'");
    target.tvNoReport = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * ButterKnife.reset reaches this from the fragment's onDestroyView.
   */
  public static void reset(SyncReportFragment target) {
    target.tvSync = null;
    target.sbScore = null;
    target.tvNoReport = null;
  }
}
