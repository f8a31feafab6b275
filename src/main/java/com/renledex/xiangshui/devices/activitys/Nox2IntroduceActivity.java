/*
 * Shows a swipeable tutorial for the device type taken from the intent, with one
 * Nox2IntroductionFragment per page. For types other than PILLOW it also shows a row of page dots
 * and a marker that slides under them. initData picks the images and fragments and records whether
 * the screen was opened from binding or from a detail page; init then builds the views and the
 * pager. Opened from binding, leaving goes to tab 1 of MainActivity; from details it just
 * finishes.
 */
package com.renledex.xiangshui.devices.activitys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devices.fragments.Nox2IntroductionFragment;
import com.renledex.xiangshui.splash.activities.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class Nox2IntroduceActivity extends BaseActivity {
    /**
     * Defaults, which initData replaces for the known device types; the array length sets the
     * number of dots and GuideAdapter pages.
     */
    private int[] mImageIds = new int[]{
            R.drawable.nox2_guide_1,
            R.drawable.nox2_guide_2,
            R.drawable.nox2_guide_3,
            R.drawable.nox2_guide_4,
            R.drawable.nox2_guide_5};

    /**
     * One ImageView per image id, filled by initViews and served by GuideAdapter.
     */
    private ArrayList<ImageView> mImageViewList;

    private ViewPager vpGuide;

    private LinearLayout llPointGroup;

    /**
     * 蓝色的点
     */
    private View viewBluePoint;

    /**
     * The distance in pixels between the left edges of the first two dots, measured after layout;
     * it stays 0 until then, so the marker does not move before that.
     */
    private int mPointWidth;

    private Button btnStart;
    private List<Nox2IntroductionFragment> mList = new ArrayList<>();
    public static final String EXTRA_FROM = "from";
    public static final int EXTRA_FROM_BIND = 0;//绑定引导页
    public static final int EXTRA_FROM_DETAIL = 1;//详情页
    /**
     * Holds EXTRA_FROM_BIND or EXTRA_FROM_DETAIL; initData sets it, with EXTRA_FROM_BIND as the
     * default when the extra is missing.
     */
    private int JUMP_IN_WAY = -1;
    /**
     * Counts onPageScrolled calls while the last page is current, and resets to 0 on any other
     * page.
     */
    private int coutn = 0;

    /**
     * 传入的设备类型
     */
    private short deviceType;

    @Override
    public void init(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView; requesting one
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_introduce);
        // Runs before the view setup because LeftTitleShow, initViews and the pager all read the
        // fields it fills.
        initData();
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
        viewBluePoint = findViewById(R.id.view_blue_point);
        btnStart = (Button) findViewById(R.id.btn_start);
        btnStart.setVisibility(View.GONE);
        findViewById(R.id.iv_bind_back).setOnClickListener(this);
        findViewById(R.id.tv_left_title).setOnClickListener(this);
        LeftTitleShow(JUMP_IN_WAY);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Nox2IntroduceActivity.this, RegisterActivity.class));
                finish();
            }
        });
        // PILLOW has a single image, so no dots are built and the marker is hidden; initViews
        // measures the gap using a second dot.
        if (deviceType != DeviceType.PILLOW) {
            initViews();
        }else{
            viewBluePoint.setVisibility(View.GONE);
        }
        // The pager shows the fragments from mList through the framework FragmentManager, and the
        // listener moves the marker and drives the bind-flow exit.
        vpGuide.setAdapter(new ViewPagerAdapter(getFragmentManager()));
        vpGuide.setOnPageChangeListener(new GuidePageListener());
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same prebuilt fragment instance for a given position every time.
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }

    /**
     * The bind flow shows the text title; every other value shows the back icon instead.
     */
    private void LeftTitleShow(int jump_in_way) {
        if (jump_in_way == EXTRA_FROM_BIND) {
            findViewById(R.id.iv_bind_back).setVisibility(View.GONE);
            findViewById(R.id.tv_left_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_bind_back).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_left_title).setVisibility(View.GONE);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        JUMP_IN_WAY = intent.getIntExtra(EXTRA_FROM, EXTRA_FROM_BIND);
        // The type defaults to 2 when the extra is missing, and each branch sets images and
        // fragment pages to match. NOX2 and NOX2W get five pages, NOX and type 18 get three, and
        // PILLOW gets one. Any other type keeps the five default images but adds no fragments, so
        // the pager has no pages.
        deviceType = intent.getShortExtra("deviceType", (short) 2);

        if (deviceType == DeviceType.NOX2W || deviceType == DeviceType.NOX2) {
            mImageIds = new int[]{
                    R.drawable.device_pic_nox2_usetutorial_page1,
                    R.drawable.device_pic_nox2_usetutorial_page2,
                    R.drawable.device_pic_nox2_usetutorial_page3,
                    R.drawable.device_pic_nox2_usetutorial_page4,
                    R.drawable.device_pic_nox2_usetutorial_page5};

            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(1, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(2, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(3, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(4, deviceType));
        } else if (deviceType == DeviceType.NOX) {
            mImageIds = new int[]{
                    R.drawable.device_pic_nox_usetutorial_page1,
                    R.drawable.device_pic_nox_usetutorial_page2,
                    R.drawable.device_pic_nox_usetutorial_page3 };

            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(1, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(2, deviceType));

        } else if (deviceType == DeviceType.PILLOW) {
            mImageIds = new int[]{
                    R.drawable.device_pic_install_xiangshuipillow
            };
            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
        }else if (deviceType == 18){
            mImageIds=new int[]{
                    R.drawable.device_pic_yanzhao_monitor,
                    R.drawable.device_pic_yanzhao_music,
                    R.drawable.device_pic_yanzhao_report
            };
            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(1, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(2, deviceType));
        }
    }

    private void initViews() {
        mImageViewList = new ArrayList<ImageView>();

        for (int i = 0; i < mImageIds.length; i++) {
            ImageView image = new ImageView(this);
            image.setBackgroundResource(mImageIds[i]);
            mImageViewList.add(image);
        }

        float density = getResources().getDisplayMetrics().density;
        // Each dot is 5dp square, and every dot after the first gets a 30px left margin. At
        // density 2 the dots are 10px, so the second dot starts at 40px and mPointWidth becomes
        // 40.
        for (int i = 0; i < mImageIds.length; i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.discovery_icon_page_nochoice);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (5 * density), (int) (5 * density));
            if (i > 0) {
                params.leftMargin = 30;
            }
            point.setLayoutParams(params);
            llPointGroup.addView(point);
        }

        llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the gap is measured only once, on the first
                // layout pass.
                llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bind_back:
            case R.id.tv_left_title:
                // Back from the detail page simply closes. The bind flow instead reopens
                // MainActivity on tab 1 and clears the activities above it.
                if (JUMP_IN_WAY == EXTRA_FROM_DETAIL) {
                    finish();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tab", 1);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back press finishes this screen, and in the bind flow MainActivity is opened
        // first; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (JUMP_IN_WAY == EXTRA_FROM_BIND) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tab", 1);
                startActivity(intent);
            }
            finish();
        }

        return false;
    }

    /**
     * A view-based adapter whose pages are the ImageViews from initViews; add and remove follow
     * the container's requests.
     */
    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mImageViewList.get(position));
            return mImageViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    class GuidePageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float prositionOffset, int positionOffsetPixels) {
            // The marker's left margin follows the finger. For example, with mPointWidth 40,
            // position 1 and an offset of 0.5, the margin is 20 + 40 = 60px.
            int len = (int) (mPointWidth * prositionOffset) + position * mPointWidth;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewBluePoint.getLayoutParams();
            params.leftMargin = len;
            viewBluePoint.setLayoutParams(params);
            if (JUMP_IN_WAY == EXTRA_FROM_BIND) {
                // Only in the bind flow: two onPageScrolled calls in a row on the last page go to
                // MainActivity's tab 1 and close this screen.
                if (position == mImageIds.length - 1) {
                    coutn ++;
                    if (coutn == 2) {
                        Intent intent = new Intent(Nox2IntroduceActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("tab", 1);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    coutn = 0;
                }

            }

        }

        @Override
        public void onPageSelected(int position) {
        }

    }
}
