/*
 * Compound item showing an optional icon above a title that flips between selected and unselected
 * on each click, swapping the icon's background drawable and the title colour. When built from
 * XML, the title and icon come from the CombinationView attributes before the layout is inflated.
 * The two background drawables are only stored by setImageRes and first applied on the next click
 * or setViewChecked call, so until setImageRes is called those ids are 0.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;

public class CombinationView extends RelativeLayout implements View.OnClickListener {

	private boolean mSelected = false;
	private ImageView mIcon;
	private TextView mTvTitle;
	// image
	private int selectedId;
	private int unSelectedId;
	private String title;
	private int icon;

	/**
	 * 加载数据
	 * 
	 * @param context
	 */
	private void init(Context context) {
		View view = View.inflate(context, R.layout.view_bottom_combine_item,
				this);
		mIcon = (ImageView) view.findViewById(R.id.combine_item_iv_icon);
		mTvTitle = (TextView) view.findViewById(R.id.combine_item_tv_title);

		// An icon id of 0 means the attribute was absent (the getResourceId default) or the
		// one-argument constructor was used, so the icon is hidden instead of drawn.
		if (icon == 0) {
			mIcon.setImageBitmap(null);
			mIcon.setVisibility(View.GONE);
		} else {
			mIcon.setVisibility(View.VISIBLE);
			mIcon.setImageResource(icon);
		}
		mTvTitle.setText(title);
		// Because inflate was given this as its root, view is this layout itself, so a click
		// anywhere on the item toggles it.
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Toggles the state first, then applies the same styling as setViewChecked for the new
		// state.
		mSelected = !mSelected;
		if (mSelected) {
			mIcon.setBackgroundResource(selectedId);
			mTvTitle.setTextColor(getResources().getColor(R.color.COLOR_3));

		} else {
			mIcon.setBackgroundResource(unSelectedId);
			mTvTitle.setTextColor(getResources().getColor(R.color.COLOR_4));
		}
	}

	public boolean isCheced() {
		return mSelected;
	}

	/**
	 * Sets the state directly rather than toggling it, and restyles to match, for restoring a
	 * known state without a click.
	 */
	public void setViewChecked(boolean checked) {
		mSelected = checked;
		if (mSelected) {
			mIcon.setBackgroundResource(selectedId);
			mTvTitle.setTextColor(getResources().getColor(R.color.COLOR_3));

		} else {
			mIcon.setBackgroundResource(unSelectedId);
			mTvTitle.setTextColor(getResources().getColor(R.color.COLOR_4));
		}
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);

	}

	/**
	 * Forces the icon visible, since init may have hidden it when no icon attribute was given.
	 */
	public void setIcon(int id) {
		mIcon.setVisibility(View.VISIBLE);
		mIcon.setImageResource(id);

	}
	
	/**
	 * Argument order is unselected first, then selected; the values are only stored, not applied.
	 */
	public void setImageRes(int unSelectedId, int selectedId) {
		this.selectedId = selectedId;
		this.unSelectedId = unSelectedId;

	}


	public CombinationView(Context context) {
		super(context);
		init(context);
	}

	public CombinationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CombinationView);
		// These fields must be read before init runs, because init applies title and icon at
		// inflation time.
		title = typedArray.getString(0);
		icon = typedArray.getResourceId(1, 0);
		typedArray.recycle();
		init(context);
	}
}
