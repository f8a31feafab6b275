/*
 * Binds the views of a NoxFragment to its fields and clears them again. inject looks up each
 * layout id in the given source and casts the result to the field's widget type, and reset sets
 * the same thirteen fields back to null. inject can only succeed once a hierarchy containing all
 * these ids exists. NoxFragment.onDestroyView reaches reset through ButterKnife.reset, so the
 * fragment holds no widgets from a destroyed view.
 */
package com.renledex.xiangshui.control.fragment.nox1;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class NoxFragment$$ViewInjector
{
  /**
   * findRequiredView fails instead of returning null when an id is absent, and the quoted field
   * name lets that failure say which binding was missing; every cast must match the widget type
   * declared in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final NoxFragment target, Object source)
  {
    target.mNoxChangeContainer = ((FrameLayout)finder.findRequiredView(source, R.id.nox_setting_rl_container, "field 'mNoxChangeContainer'"));
    target.mRgroup = ((RadioGroup)finder.findRequiredView(source, R.id.devices_center_rg_menus, "field 'mRgroup'"));
    target.rbWhite = ((RadioButton)finder.findRequiredView(source, R.id.devices_center_white_light, "field 'rbWhite'"));
    target.rbColorful = ((RadioButton)finder.findRequiredView(source, R.id.devices_center_colorful, "field 'rbColorful'"));
    target.rbStreamer = ((RadioButton)finder.findRequiredView(source, R.id.devices_center_streamer, "field 'rbStreamer'"));
    target.switchContainer = ((RelativeLayout)finder.findRequiredView(source, R.id.rl_switch, "field 'switchContainer'"));
    target.ivSwither = ((ImageView)finder.findRequiredView(source, R.id.iv_switch, "field 'ivSwither'"));
    target.tvTitle = ((TextView)finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"));
    target.ivVolume = ((ImageView)finder.findRequiredView(source, R.id.iv_volume, "field 'ivVolume'"));
    target.ivBrightness = ((ImageView)finder.findRequiredView(source, R.id.iv_brightness, "field 'ivBrightness'"));
    target.mSb = ((SeekBar)finder.findRequiredView(source, R.id.sb_brightness_progress, "field 'mSb'"));
    target.mStatusContainer = ((FrameLayout)finder.findRequiredView(source, R.id.lightset_top_set, "field 'mStatusContainer'"));
    target.mBrightContainer = ((LinearLayout)finder.findRequiredView(source, R.id.lightset_ll_brightness_container, "field 'mBrightContainer'"));
  }

  /**
   * Clears exactly the fields that inject assigns, so any field added to inject needs a matching
   * null here.
   */
  public static void reset(NoxFragment target)
  {
    target.mNoxChangeContainer = null;
    target.mRgroup = null;
    target.rbWhite = null;
    target.rbColorful = null;
    target.rbStreamer = null;
    target.switchContainer = null;
    target.ivSwither = null;
    target.tvTitle = null;
    target.ivVolume = null;
    target.ivBrightness = null;
    target.mSb = null;
    target.mStatusContainer = null;
    target.mBrightContainer = null;
  }
}
