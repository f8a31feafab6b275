/*
 * Fills a HeaderView's four view fields from its layout and clears them again; inject must run
 * before the fields are used.
 */
package com.renledex.xiangshui.common.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

/**
 * Binds the header's four views from view_common_header.
 */
public class HeaderView$$ViewInjector {
  /**
   * Each lookup goes through ButterKnife's findRequiredView, which fails with the quoted field
   * description when the id is missing, before the cast to the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final HeaderView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_tv_left, "field 'tv_left'");
    target.tv_left = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_tv_right, "field 'tv_right'");
    target.tv_right = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_im_right, "field 'im_right'");
    target.im_right = (ImageView) view;
  }

  public static void reset(HeaderView target) {
    target.tv_left = null;
    target.tv_right = null;
    target.tv_title = null;
    target.im_right = null;
  }
}
