/*
 * Binds the album-editing activity's views into its fields and clears them again. inject first
 * lets the base class bind its own views. It then looks up each of the seven layout ids in source
 * through the Finder and casts each view to its field's widget type. The quoted field names only
 * label a lookup that finds no view. reset runs the base reset and then sets the same seven fields
 * to null, so the fields are usable only between the two calls.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.pullRefresh.PullToRefreshLayout;

// Generated code from Butter Knife. Do not modify!
public class SwitchAlbumActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.SwitchAlbumActivity target, Object source) {
    // Base bindings run first, so fields declared in BaseActivity are set before this activity's
    // own lookups.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.edite_album_lv_current, "field 'mTopLv'");
    target.mTopLv = (ListView) view;
    view = finder.findRequiredView(source, R.id.edite_album_lv_more, "field 'mMoreLv'");
    target.mMoreLv = (ListView) view;
    view = finder.findRequiredView(source, R.id.switch_wireless_ptrl, "field 'mPtrl'");
    target.mPtrl = (PullToRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.tv_top_title, "field 'mTopNum'");
    target.mTopNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.bt_refresh, "field 'mRefresh'");
    target.mRefresh = (Button) view;
    view = finder.findRequiredView(source, R.id.rl_no_data_view, "field 'mNodataView'");
    target.mNodataView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_help, "field 'mHelp'");
    target.mHelp = (TextView) view;
  }

  public static void reset(com.renledex.xiangshui.devices.activitys.SwitchAlbumActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.mTopLv = null;
    target.mMoreLv = null;
    target.mPtrl = null;
    target.mTopNum = null;
    target.mRefresh = null;
    target.mNodataView = null;
    target.mHelp = null;
  }
}
