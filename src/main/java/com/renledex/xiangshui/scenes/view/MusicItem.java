/*
 * A list row for a music entry with a left image, a title, a subtitle, a selection mark and a more
 * button, inflated from view_music_item, whose attributes are read from the SettingItem styleable
 * when it is built from XML.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;

public class MusicItem extends RelativeLayout implements View.OnClickListener{

	@InjectView(R.id.music_item_iv)
	ImageView iv_left;
	@InjectView(R.id.music_item_tv_title)
	TextView tv_title;
	@InjectView(R.id.music_item_tv_subtitle)
	TextView tv_subTitle;
	@InjectView(R.id.iv_selected_music)
	ImageView iv_selected ;
	@InjectView(R.id.iv_select_music_more)
	ImageView iv_more;
	
	private String title = "";
	private String subTitle = "";
	private int icon = 0;
	private int accessory = R.drawable.scene_btn_more_nor;  //默认为 > 更多  的图标
	private int subicon = 0;
	private int subTitleTextColor;
	
	
	
	/**
	 * Inflation must come before injection, and injection before initEvent, because the listeners
	 * are set on injected fields.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_music_item,this);
		ButterKnife.inject(this);
		initEvent();
	}
	
	private void initEvent(){
		iv_left.setOnClickListener(this);
		iv_more.setOnClickListener(this);
	}
	
	public MusicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
		
		// Attributes are read by position within SettingItem: 0 title, 1 subtitle, 2 icon, 3
		// sub-icon, 5 subtitle color and 6 accessory. An absent title or subtitle comes back null,
		// replacing the empty-string defaults.
		title = typedArray.getString(0);
		
		subTitle = typedArray.getString(1);
		
		icon = typedArray.getResourceId(2, 0);
		
		accessory = typedArray.getInt(6, R.drawable.scene_btn_more_nor);
		
		subicon = typedArray.getResourceId(3, 0);
		
		subTitleTextColor = typedArray.getColor(5, getResources().getColor(R.color.COLOR_4));		
		//实例化后必须回收
		typedArray.recycle();
		
		init(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}
}
