/*
 * Binds ClockListActivity's views from a source through ButterKnife's finder. inject first lets
 * BaseActivity$$ViewInjector bind the inherited fields, then looks up four required views by id
 * and casts them into mHeadView, mList, ivAdd and rlNoAlarm. reset clears the base fields the same
 * way, then sets those four to null.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.HeaderView;

public class ClockListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ClockListActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // The quoted field name is the description findRequiredView reports when the id is not
        // found in source.
        view = finder.findRequiredView(source, R.id.clock_list_head_view, "field 'mHeadView'");
        target.mHeadView = (HeaderView) view;
        view = finder.findRequiredView(source, R.id.clock_list_lv, "field 'mList'");
        target.mList = (ListView) view;
        view = finder.findRequiredView(source, R.id.iv_add, "field 'ivAdd'");
        target.ivAdd = (ImageView) view;
        view = finder.findRequiredView(source, R.id.no_alarm, "field 'rlNoAlarm'");
        target.rlNoAlarm = (RelativeLayout) view;
    }

    public static void reset(ClockListActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mHeadView = null;
        target.mList = null;
        target.ivAdd = null;
        target.rlNoAlarm = null;
    }
}
