/*
 * Lets the user turn a color wheel and mirrors the color at a fixed point of its ring as the
 * center color of a gradient view. On each selection change, the wheel's drawing cache is read for
 * one pixel, which is posted as a message. The handler then passes that pixel to
 * setNewCenterColor. The wheel listener and the gradient view are set up in onCreateView right
 * after view binding, and the bound fields are cleared in onDestroyView.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devices.fragments.NoxSettingBaseFragment;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;

/**
 * 平台——夜晚库系列第二代产品——彩光设置界面
 */
public class Nox2ColorfulFragment extends NoxSettingBaseFragment implements WheelMenu.WheelChangeListener, GradientView.OnColorChangedListener {


    /**
     * Filled by ButterKnife.inject in onCreateView and set to null by ButterKnife.reset in
     * onDestroyView.
     */
    @InjectView(R.id.lightset_top_set)
    FrameLayout mFrameLayout;

    @InjectView(R.id.wm_nox2_color_wheel)
    WheelMenu mColorfulWm;


    @InjectView(R.id.iv_volume)
    ImageView mIvNoLight;
    @InjectView(R.id.iv_brightness)
    ImageView mIvBrightness;
    @InjectView(R.id.sb_brightness_progress)
    SeekBar mSeekBar;


    /**
     * Bundle key and message code shared by onSelectionChange and the handler. Any other what
     * value is ignored.
     */
    private static final String TRANSLATE_COLOR = "key_out_ring_color";
    private static final int OUTSIDE_COLOR = 9;
    private GradientView mGradientView;
    private Bitmap mBitmap;
    /**
     * Created with the fragment on the thread that builds it, so it delivers on that thread's
     * looper. setNewCenterColor therefore runs after the wheel callback returns.
     */
    private Handler myHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OUTSIDE_COLOR:
                    int pixel = msg.getData().getInt(TRANSLATE_COLOR);
                    mGradientView.setNewCenterColor(pixel);

                    break;
                default:
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View colorfulView = inflater.inflate(R.layout.fragment_nox2_colorful_set, null);
        ButterKnife.inject(this, colorfulView);
        initUI(colorfulView);
        return colorfulView;
    }

    private void initUI(View view) {

        mColorfulWm.setDivCount(360);
        mColorfulWm.setWheelImage(R.drawable.device_colorful_circle);
        mColorfulWm.setWheelChangeListener(this);

        // Looked up by hand rather than bound, and it reports back through onColorChanged.
        mGradientView = (GradientView) view.findViewById(R.id.nox2_lightset_gv);
        mGradientView.setOnColorChangedListener(this);

    }


    @Override
    public void onSelectionChange(int selectedPosition, float mAngle, Point point) {
        int[] location = new int[2];
        mColorfulWm.getLocationOnScreen(location);
        // The cache is rebuilt on each change, so the sample comes from the wheel as it is drawn
        // now.
        mColorfulWm.buildDrawingCache();

        mBitmap = mColorfulWm.getDrawingCache();

        // Reads one fixed spot of that bitmap, in proportion to its size: (620, 100) on an
        // 800-pixel wheel (the layout's 200dp at 4x), so the spot stays on the ring at any size.
        int pixel = mBitmap.getPixel(mBitmap.getWidth() * 620 / 800, mBitmap.getHeight() * 100 / 800);

        Message msg = new Message();
        msg.what = OUTSIDE_COLOR;
        Bundle bundle = new Bundle();
        bundle.putInt(TRANSLATE_COLOR, pixel);
        msg.setData(bundle);
        myHander.sendMessage(msg);

    }

    @Override
    public void onStop(int selectedPosition, float mAngle, Point point) {

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void getHeight(float v) {

    }

    @Override
    public void onBeginGetHeight(float v) {

    }

    @Override
    public void onEndGetHeight(float v) {

    }

    @Override
    public void onColorChanged(int[] ints) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views once the view is destroyed, since the fragment instance can
        // outlive its view.
        ButterKnife.reset(this);
    }
}
