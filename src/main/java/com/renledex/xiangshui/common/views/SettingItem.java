/*
 * Builds a settings row in code inside a RelativeLayout. Attributes from the SettingItem styleable
 * are read into fields first; then init() creates the children, positions them with rules that
 * point at three fixed ids, and applies the fields. The icon hugs the left edge with the title to
 * its right, while the accessory, sub-icon and subtitle are chained leftward from the right edge.
 * Setters update both the field and the view, and an id of 0 hides the icon or the sub-icon.
 * Whether the subtitle is editable is decided once, in the constructor.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.squareup.picasso.Picasso;

/**
 * A settings row: icon and title on the left; subtitle, sub-icon and accessory arrow on the right.
 * When the subtitle is editable it is an EditText, and getSubTitle returns what the user typed.
 * An accessory of 0 hides the arrow.
 */
public class SettingItem extends RelativeLayout {

    /**
     * Fixed ids that the layout rules point at; RelativeLayout resolves them among its own
     * children, so every row can use the same three.
     */
    private static final int ID_ICON = 0x7e0a0001;
    private static final int ID_ACCESSORY = 0x7e0a0002;
    private static final int ID_SUBICON = 0x7e0a0003;

    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_subTitle;
    private ImageView iv_subicon;
    private ImageView iv_accessory;

    private String title;
    private String subTitle;
    private int icon;
    private int subicon;
    private boolean subTitleEditable;
    private int subTitleTextColor;
    /**
     * Default accessory arrow, kept unless the settingItemAccessory attribute or setAccessory
     * changes it.
     */
    private int accessory = R.drawable.scene_btn_more_nor;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default subtitle color, replaced by settingItemSubTitleTextColor when that attribute is
        // set.
        subTitleTextColor = getResources().getColor(R.color.COLOR_4);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
            title = ta.getString(R.styleable.SettingItem_settingItemTitle);
            subTitle = ta.getString(R.styleable.SettingItem_settingItemSubTitle);
            icon = ta.getResourceId(R.styleable.SettingItem_settingItemIcon, 0);
            subicon = ta.getResourceId(R.styleable.SettingItem_settingItemSubicon, 0);
            subTitleEditable = ta.getBoolean(R.styleable.SettingItem_settingItemSubTitleEditable, false);
            subTitleTextColor = ta.getColor(R.styleable.SettingItem_settingItemSubTitleTextColor, subTitleTextColor);
            // peekValue lets the attribute hold either a drawable reference or a plain integer: a
            // reference gives its resource id, and otherwise the raw data is used, so an integer 0
            // reaches setAccessory unchanged.
            TypedValue acc = ta.peekValue(R.styleable.SettingItem_settingItemAccessory);
            if (acc != null) {
                accessory = acc.resourceId != 0 ? acc.resourceId : acc.data;
            }
            ta.recycle();
        }
        // init() must come after the attributes are read, since it builds the views from these
        // fields.
        init(context);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        int pad = dp(15);
        // 15dp padding left and right, none top and bottom; the row is at least 50dp tall.
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(50));

        iv_icon = new ImageView(context);
        iv_icon.setId(ID_ICON);
        LayoutParams lpIcon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpIcon.addRule(ALIGN_PARENT_LEFT);
        lpIcon.addRule(CENTER_VERTICAL);
        lpIcon.rightMargin = dp(10);
        addView(iv_icon, lpIcon);

        tv_title = new TextView(context);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv_title.setTextColor(getResources().getColor(R.color.COLOR_3));
        tv_title.setSingleLine(true);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title sits right of the icon, whose 10dp right margin spaces the two.
        lpTitle.addRule(RIGHT_OF, ID_ICON);
        lpTitle.addRule(CENTER_VERTICAL);
        addView(tv_title, lpTitle);

        iv_accessory = new ImageView(context);
        iv_accessory.setId(ID_ACCESSORY);
        LayoutParams lpAcc = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpAcc.addRule(ALIGN_PARENT_RIGHT);
        lpAcc.addRule(CENTER_VERTICAL);
        lpAcc.leftMargin = dp(6);
        addView(iv_accessory, lpAcc);

        iv_subicon = new ImageView(context);
        iv_subicon.setId(ID_SUBICON);
        iv_subicon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lpSub = new LayoutParams(dp(40), dp(40));
        // A 40dp square just left of the accessory, cropped to fill, with 5dp margins above and
        // below.
        lpSub.addRule(LEFT_OF, ID_ACCESSORY);
        lpSub.addRule(CENTER_VERTICAL);
        lpSub.topMargin = dp(5);
        lpSub.bottomMargin = dp(5);
        addView(iv_subicon, lpSub);

        // No setter changes editability, so the view type chosen here stays for the row's life.
        if (subTitleEditable) {
            EditText et = new EditText(context);
            // A transparent color replaces the EditText's usual underlined background, so it looks
            // like the plain subtitle.
            et.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            et.setSingleLine(true);
            tv_subTitle = et;
        } else {
            tv_subTitle = new TextView(context);
            tv_subTitle.setSingleLine(true);
            tv_subTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        tv_subTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv_subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams lpSubTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpSubTitle.addRule(LEFT_OF, ID_SUBICON);
        lpSubTitle.addRule(CENTER_VERTICAL);
        // With no left anchor, this 100dp margin bounds how far a long subtitle can reach toward
        // the title side.
        lpSubTitle.leftMargin = dp(100);
        addView(tv_subTitle, lpSubTitle);

        applyIcon();
        tv_title.setText(title);
        tv_subTitle.setText(subTitle);
        tv_subTitle.setTextColor(subTitleTextColor);
        applySubicon();
        // Routed through setAccessory so the attribute value follows the same 0 rule.
        setAccessory(accessory);
    }

    private void applyIcon() {
        if (icon != 0) {
            iv_icon.setImageResource(icon);
            iv_icon.setVisibility(View.VISIBLE);
        } else {
            iv_icon.setVisibility(View.GONE);
        }
    }

    private void applySubicon() {
        if (subicon != 0) {
            iv_subicon.setImageResource(subicon);
            iv_subicon.setVisibility(View.VISIBLE);
        } else {
            iv_subicon.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        tv_title.setText(title);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        tv_subTitle.setText(subTitle);
    }

    /**
     * The subtitle as shown; for an editable row this is what the user typed.
     */
    public String getSubTitle() {
        CharSequence text = tv_subTitle.getText();
        return text == null ? null : text.toString();
    }

    public void setSubTitleTextColor(int color) {
        subTitleTextColor = color;
        tv_subTitle.setTextColor(color);
    }

    /**
     * Limits the subtitle to max characters.
     */
    public void setSubTitleTextLimit(int max) {
        // Replaces any filters the view had; the length filter also cuts text passed to
        // setSubTitle, not only typed text.
        tv_subTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * 0 hides the accessory; any other value is a drawable resource.
     */
    public void setAccessory(int resId) {
        accessory = resId;
        if (resId == 0) {
            iv_accessory.setVisibility(View.GONE);
        } else {
            iv_accessory.setImageResource(resId);
            iv_accessory.setVisibility(View.VISIBLE);
        }
    }

    public void setSubicon(int resId) {
        subicon = resId;
        applySubicon();
    }

    /**
     * Leaves the stored subicon id unchanged; a null bitmap hides the image.
     */
    public void setSubicon(Bitmap bitmap) {
        if (bitmap == null) {
            iv_subicon.setVisibility(View.GONE);
            return;
        }
        iv_subicon.setImageBitmap(bitmap);
        iv_subicon.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the image at url; the default resource is shown while loading and when it fails.
     */
    public void setSubicon(String url, int defaultResId) {
        subicon = defaultResId;
        // Visible from the start; applySubicon below hides it again when the url is empty and the
        // default is 0.
        iv_subicon.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(url)) {
            applySubicon();
            return;
        }
        if (defaultResId != 0) {
            Picasso.with(getContext()).load(url).placeholder(defaultResId).error(defaultResId).into(iv_subicon);
        } else {
            // Without a default, no placeholder or error image is set.
            Picasso.with(getContext()).load(url).into(iv_subicon);
        }
    }
}
