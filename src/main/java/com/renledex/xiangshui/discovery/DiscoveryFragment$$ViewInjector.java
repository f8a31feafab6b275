/*
 * Binds the discovery fragment's annotated view fields to the views in its inflated layout and
 * hooks three of those views up to the fragment's onClick. inject must run before any of these
 * fields are used; reset clears them again. Each lookup goes through ButterKnife's finder, which
 * fails with an exception carrying the given description if the id is absent, so every view listed
 * here must exist in the layout. The menu entries for sleep plan, the music screen and the doctor
 * page each receive a listener that forwards to DiscoveryFragment.onClick, where the view id picks
 * the action.
 */
package com.renledex.xiangshui.discovery;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.pullRefresh.PullToRefreshLayout;

public class DiscoveryFragment$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final DiscoveryFragment target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.discovery_lv_news, "field 'mLvNews'");
		target.mLvNews = (ListView) view;
		view = finder.findRequiredView(source, R.id.discovery_vp_ads, "field 'mVpAds'");
		target.mVpAds = (ViewPager) view;
		view = finder.findRequiredView(source, R.id.discovery_ll_ad_indicate, "field 'mLlAdIndicate'");
		target.mLlAdIndicate = (LinearLayout) view;
		view = finder.findRequiredView(source, R.id.discovery_tv_no_net, "field 'mTvNoNet'");
		target.mTvNoNet = (TextView) view;
		view = finder.findRequiredView(source, R.id.discovery_ptrl, "field 'mPtrl'");
		target.mPtrl = (PullToRefreshLayout) view;
		// The description names both the field and the method because this view is stored and also
		// given a click listener.
		view = finder.findRequiredView(source, R.id.discovery_tv_sleep_plan, "field 'mTvSleepPlan' and method 'onClick'");
		target.mTvSleepPlan = (TextView) view;
		// The anonymous listener only forwards, so all click handling stays in
		// DiscoveryFragment.onClick, which switches on the view id.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.discovery_tv_xmlyfm, "field 'mTvXmly' and method 'onClick'");
		target.mTvXmly = (TextView) view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.discovery_tv_chunyu_doctor, "field 'mTvChunyu' and method 'onClick'");
		target.mTvChunyu = (TextView) view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.discovery_ll_menu, "field 'mLlMenus'");
		target.mLlMenus = (LinearLayout) view;
		// The hot-door header is bound but gets no listener; onCreateView re-anchors its layout
		// rules.
		view = finder.findRequiredView(source, R.id.discovery_tv_hotdoor, "field 'mTvHotdoor'");
		target.mTvHotdoor = (TextView) view;
	}
	
	/**
	 * Nulls every bound field so the fragment stops referencing views of a destroyed layout;
	 * DiscoveryFragment.onDestroyView reaches this through ButterKnife.reset.
	 */
	public static void reset(DiscoveryFragment target)
	{
		target.mLvNews = null;
		target.mVpAds = null;
		target.mLlAdIndicate = null;
		target.mTvNoNet = null;
		target.mPtrl = null;
		target.mTvSleepPlan = null;
		target.mTvXmly = null;
		target.mTvChunyu = null;
		target.mLlMenus = null;
		target.mTvHotdoor = null;
	}
}
