/*
 * Item layout showing a title, a value and its unit in three text views, with the three texts
 * initially given by XML attributes and replaceable later through the setters.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;

public class DynamicDataView extends RelativeLayout {

	private TextView mTvTitle;
	private TextView mTvData;
	private TextView mTvUnit;

	private String data;
	private String unit;
	private String title;

	/**
	 * Each setter needs the text views, which both constructors create through initView before
	 * returning.
	 */
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setData(String data) {
		mTvData.setText(data);
	}

	public void setUnit(String unit) {
		mTvUnit.setText(unit);
	}

	private void initView(Context context) {
		View view = View.inflate(context,
				R.layout.item_lightset_status_monitor, this);
		mTvData = (TextView) view.findViewById(R.id.tv_changged_data);
		mTvUnit = (TextView) view.findViewById(R.id.tv_unit);
		mTvTitle = (TextView) view.findViewById(R.id.tv_item_title);
		// Missing or empty attributes leave the text defined in the inflated layout untouched,
		// which is also what the one-argument constructor gets, since its fields stay null.
		if (!TextUtils.isEmpty(data))
			mTvData.setText(data);
		if (!TextUtils.isEmpty(unit))
			mTvUnit.setText(unit);
		if (!TextUtils.isEmpty(title))
			mTvTitle.setText(title);
	}

	public DynamicDataView(Context context) {
		super(context);
		initView(context);
	}

	public DynamicDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.DynamicDataView);
		// The attributes must be read into the fields before initView, which applies them right
		// after inflation.
		data = typedArray.getString(0);
		unit = typedArray.getString(1);
		title = typedArray.getString(2);
		typedArray.recycle();
		initView(context);
	}

}
