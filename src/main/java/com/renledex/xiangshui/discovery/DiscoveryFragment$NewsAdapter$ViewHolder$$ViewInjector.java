/*
 * Binds the six views of one news row to its ViewHolder: icon, title, category and the read,
 * comment and like counters. The ViewHolder constructor calls ButterKnife.inject, which lands
 * here, so a holder is filled the moment it is created for a new row. A missing id in the row
 * layout makes the finder throw. reset nulls the same six fields.
 */
package com.renledex.xiangshui.discovery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class DiscoveryFragment$NewsAdapter$ViewHolder$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final DiscoveryFragment.NewsAdapter.ViewHolder target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.discovery_item_im_icon, "field 'mImIcon'");
		target.mImIcon = (ImageView) view;
		view = finder.findRequiredView(source, R.id.discovery_item_tv_title, "field 'mTvTitle'");
		target.mTvTitle = (TextView) view;
		view = finder.findRequiredView(source, R.id.discovery_item_tv_type, "field 'mTvType'");
		target.mTvType = (TextView) view;
		view = finder.findRequiredView(source, R.id.discovery_item_tv_read_count, "field 'mTvReadCount'");
		target.mTvReadCount = (TextView) view;
		view = finder.findRequiredView(source, R.id.discovery_item_tv_comment_count, "field 'mTvCommentCount'");
		target.mTvCommentCount = (TextView) view;
		view = finder.findRequiredView(source, R.id.discovery_item_tv_like_count, "field 'mTvLikeCount'");
		target.mTvLikeCount = (TextView) view;
	}
	
	/**
	 * Clears the holder's view references; nothing else in the holder holds state.
	 */
	public static void reset(DiscoveryFragment.NewsAdapter.ViewHolder target)
	{
		target.mImIcon = null;
		target.mTvTitle = null;
		target.mTvType = null;
		target.mTvReadCount = null;
		target.mTvCommentCount = null;
		target.mTvLikeCount = null;
	}
}
