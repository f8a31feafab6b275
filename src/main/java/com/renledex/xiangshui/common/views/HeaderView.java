/*
 * Builds a title bar from a shared layout. init inflates it into this RelativeLayout, binds the
 * left text, right text, title and right image through ButterKnife, and applies the stored fields
 * to them. The XML constructor reads every field from attributes before calling init, while the
 * code-only constructor sets just the title size and color. Taps on the left text go to the left
 * listener, and taps on either right view go to the right listener.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;

public class HeaderView extends RelativeLayout implements View.OnClickListener {

	@InjectView(R.id.header_tv_left)
	TextView tv_left;
	@InjectView(R.id.header_tv_right)
	TextView tv_right;
	@InjectView(R.id.header_tv_title)
	TextView tv_title;
	@InjectView(R.id.header_im_right)
	ImageView im_right;

	private onClickRightListener rightListener;
	private onClickLeftListener leftListener;

	private boolean leftViewVisible;
	private String leftText;
	private int leftIcon;
	private int rightIcon;
	private String title;
	private String rightText;
	private float titleTextSize;
	private int titleColor;
	private Drawable headerBg;


	public onClickRightListener getRightListener() {
		return rightListener;
	}

	public void setRightListener(onClickRightListener rightListener) {
		this.rightListener = rightListener;
	}

	public onClickLeftListener getLeftListener() {
		return leftListener;
	}

	public void setLeftListener(onClickLeftListener leftListener) {
		this.leftListener = leftListener;
	}

	/**
	 * Takes a color resource id and resolves it, whereas setRightTextColor takes a color value
	 * directly.
	 */
	public void setRightTextResColor(int resColorId) {
		tv_right.setTextColor(getResources().getColor(resColorId));
	}

	public void setRightTextEnable(boolean enabled) {
		tv_right.setEnabled(enabled);
	}

	public void setRightTextColor(int colorId) {
		tv_right.setTextColor(colorId);
	}

	/**
	 * A tap is ignored when its listener has not been set. The right text and right image share
	 * one listener.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.header_tv_left:
			if (leftListener != null) {
				leftListener.onLeftClick(v);
			}
			break;

		case R.id.header_tv_right:
		case R.id.header_im_right:
			if (rightListener != null) {
				rightListener.onRightClick(v);
			}
			break;

		default:
			break;
		}

	}

	public void setTitle(String title) {
		this.title = title;
		tv_title.setText(title);
	}

	public void setTitle(int id) {
		title = getResources().getString(id);
		setTitle(title);
	}

	public void setBackground(int resId) {
	}

	/**
	 * leftViewVisible keeps its default of false here, so init hides the left view; the XML
	 * constructor defaults it to true.
	 */
	public HeaderView(Context context) {
		super(context);
		titleTextSize = getResources().getDimension(R.dimen.Title_1);
		titleColor = getResources().getColor(R.color.COLOR_3);
		init(context);
	}

	private void init(Context context) {
		View inflate = View.inflate(context, R.layout.view_common_header, this);
		ButterKnife.inject(inflate);
		// headerBg is null from the code-only constructor and when the attribute is absent, which
		// leaves no background.
		inflate.setBackground(headerBg);
		tv_left.setOnClickListener(this);
		im_right.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		if(leftText == null){//只占位
			tv_left.setText("   ");
		}else{
			tv_left.setText(leftText);
		}
		// Non-empty right text shows tv_right and hides im_right.
		if (!TextUtils.isEmpty(rightText)) {
			tv_right.setText(rightText);
			tv_right.setVisibility(VISIBLE);
			im_right.setVisibility(GONE);
		}
		if (leftViewVisible) {
			if (leftIcon != 0) {
				Drawable drawable = getResources().getDrawable(leftIcon);
				tv_left.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		} else {
			setLeftViewVisible(false);
		}

		// A non-zero icon is set on im_right and hides tv_right; this step runs after the
		// right-text step.
		if (rightIcon != 0) {
			im_right.setImageResource(rightIcon);
			tv_right.setVisibility(GONE);
		}
		tv_title.setText(title);
		// Applied in pixels because getDimension already returns a pixel value.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		tv_title.setTextColor(titleColor);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index into R.styleable.HeaderView, so each number must match that
		// array's order. recycle returns the TypedArray once all values are read, and init comes
		// last because it reads these fields.
		TypedArray sytleitem = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);
		leftViewVisible = sytleitem.getBoolean(3, true);
		leftText = sytleitem.getString(4);
		leftIcon = sytleitem.getResourceId(6, 0);
		rightIcon = sytleitem.getResourceId(7, 0);
		title = sytleitem.getString(0);
		rightText = sytleitem.getString(5);
		titleTextSize = sytleitem.getDimension(2,
				getResources().getDimension(R.dimen.Title_1));
		titleColor = sytleitem.getColor(1,
				getResources().getColor(R.color.COLOR_3));
		headerBg = sytleitem.getDrawable(8);
		sytleitem.recycle();
		init(context);
	}

	/**
	 * 设置右边图标内边距（仅在图标可见时生效）
	 */
	public void setRightIconPadding(int left, int top, int right, int bottom) {
		if(im_right.getVisibility() == View.VISIBLE){
			im_right.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * 是否显示左边
	 * 
	 * @param visible boolean true or false
	 */
	public void setLeftViewVisible(boolean visible) {
		if (visible) {
			tv_left.setVisibility(View.VISIBLE);
		} else {
			tv_left.setVisibility(View.GONE);
		}
	}

	public void setRightViewVisible(boolean visible) {
		if (visible) {
			tv_right.setVisibility(View.VISIBLE);
		} else {
			tv_right.setVisibility(View.GONE);
		}
	}

	public void setRightImgVisible(boolean visible) {
		if (visible) {
			im_right.setVisibility(View.VISIBLE);
		} else {
			im_right.setVisibility(View.GONE);
		}
	}


	public interface onClickRightListener {
		void onRightClick(View v);
	}

	public interface onClickLeftListener {
		void onLeftClick(View v);
	}

}
