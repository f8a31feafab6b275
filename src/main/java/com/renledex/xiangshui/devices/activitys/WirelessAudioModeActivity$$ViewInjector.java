/*
 * Binds the mode screen's view fields to views looked up by resource ID and clears them again.
 * inject lets the base activity's injector bind its fields first, then finds the two mode
 * indicator images and their two clickable containers; reset clears the base fields and then sets
 * these four to null.
 */
package com.renledex.xiangshui.devices.activitys;

import butterknife.ButterKnife;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class WirelessAudioModeActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, WirelessAudioModeActivity target, Object source)
  {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    // findRequiredView gets a field description so that a missing view fails with an error naming
    // the field.
    target.mBleIv = ((ImageView)finder.findRequiredView(source, R.id.wireless_ble_iv, "field 'mBleIv'"));
    target.mBleConnContainer = ((RelativeLayout)finder.findRequiredView(source, R.id.wireless_ble, "field 'mBleConnContainer'"));
    target.mDlanIv = ((ImageView)finder.findRequiredView(source, R.id.wireless_dlan_iv, "field 'mDlanIv'"));
    target.mDlanConnContainer = ((RelativeLayout)finder.findRequiredView(source, R.id.wireless_dlan, "field 'mDlanConnContainer'"));
  }

  public static void reset(WirelessAudioModeActivity target)
  {
    BaseActivity$$ViewInjector.reset(target);
    target.mBleIv = null;
    target.mBleConnContainer = null;
    target.mDlanIv = null;
    target.mDlanConnContainer = null;
  }
}
