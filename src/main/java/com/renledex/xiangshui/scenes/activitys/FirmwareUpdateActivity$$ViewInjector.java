/*
 * Binds the firmware update screen's views for ButterKnife. inject first runs the base activity's
 * injector, then finds each required view by id in the source and casts it into the matching field
 * on the target. reset clears the base views and these fields back to null, in the same order.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class FirmwareUpdateActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final FirmwareUpdateActivity target, Object source)
  {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // The description string names the field when the view is missing. Each cast assumes the
    // layout's view has that widget type.
    view = finder.findRequiredView(source, R.id.firmwar_update_iv, "field 'mIvFirmwar'");
    target.mIvFirmwar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.firmwar_update_tv_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.firmwar_update_tv_desc, "field 'mTvDesc'");
    target.mTvDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.bt_update, "field 'mBtUpdate'");
    target.mBtUpdate = (Button) view;
    view = finder.findRequiredView(source, R.id.firmear_update_content, "field 'mTvContent'");
    target.mTvContent = (TextView) view;
  }

  public static void reset(FirmwareUpdateActivity target)
  {
    BaseActivity$$ViewInjector.reset(target);
    // Clearing the references stops the activity from holding on to views it no longer shows.
    target.mIvFirmwar = null;
    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mBtUpdate = null;
    target.mTvContent = null;
  }
}
