package com.renledex.xiangshui.devices.activitys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.fragments.Nox2IntroductionFragment;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贴片
 */
public class PatchActivity extends BaseActivity {

    private Button mKnownButonn;
    //头布局
    private HeaderView mHeaderView;
    private ViewPager vpGuide;

    /**
     * Holds the pre-built pages. The adapter serves these exact instances by position.
     */
    private List<Nox2IntroductionFragment> mList = new ArrayList<>();

    //点父控件
    private LinearLayout llPointGroup;
    //点的间距
    private int mPointWidth;

    //图片数组
    private int[] mImageIds;
    //视图集合
    private ArrayList<ImageView> mImageViewList;
    private View viewBluePoint;
    /**
     * Set from the intent in initData. It is copied into both the Device and each fragment.
     */
    private short deviceType;
    private Device device;
    private String errMsg;
    /**
     * Device-list response from the last refresh, written on the background thread.
     */
    private JSONObject jsonDeviceList;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patch);
        findView();
        // initData must run before initEvent. The page listener reads mImageIds, and it reads
        // mPointWidth, which is set after initView adds the dots.
        initUi();
        initData();
        initEvent();

    }

    /**
     * 查找界面控件
     */
    private void findView() {
        mHeaderView = (HeaderView) findViewById(R.id.head_view);
        mKnownButonn = (Button) findViewById(R.id.btn_i_know);
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
        viewBluePoint = findViewById(R.id.view_blue_point);
    }

    /**
     * 初始化界面
     */
    private void initUi() {
        mHeaderView.setTitle(getString(R.string.use_guide));
    }

    /**
     * 初始化数据显示
     */
    private void initData() {
        // Falls back to -1 when the intent carries no deviceType extra.
        deviceType = getIntent().getShortExtra("deviceType", (short) -1);
        device = new Device();
        device.deviceType = deviceType;

        //初始化页面显示数据
        mImageIds = new int[]{
                R.drawable.device_pic_yanzhao_music,
                R.drawable.device_pic_yanzhao_monitor,
                R.drawable.device_pic_yanzhao_report};

        // Three pages at positions 0, 1 and 2. One dot is drawn per entry in mImageIds, which also
        // has three entries, so pages and dots line up.
        mList.add(Nox2IntroductionFragment.newInstance(0,deviceType));
        mList.add(Nox2IntroductionFragment.newInstance(1,deviceType));
        mList.add(Nox2IntroductionFragment.newInstance(2,deviceType));
        //初始化视图
        initView();
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getFragmentManager());
        // FragmentStatePagerAdapter takes framework fragments, which is why getFragmentManager is
        // used rather than a support manager.
        vpGuide.setAdapter(viewPagerAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch that reaches the activity. It asks the pager's parents not to steal
        // the gesture before normal dispatch continues.
        vpGuide.requestDisallowInterceptTouchEvent(true);//禁止父控件拦截触摸事件
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //初始化视图显示
        mImageViewList = new ArrayList<ImageView>();
        for (int i = 0; i < mImageIds.length; i++) {
            ImageView image = new ImageView(this);
            image.setBackgroundResource(mImageIds[i]);
            //将视图添加到集合
            mImageViewList.add(image);
        }

        //密度大小
        float scale = getResources().getDisplayMetrics().density;
        //1.初始化指示点
        for (int i = 0; i < mImageIds.length; i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.discovery_icon_page_nochoice);

            // The dot size is 5dp converted to pixels. For example, a density of 2.0 gives 10 px.
            // The 30 left margin on every dot after the first is in raw pixels and is not scaled.
            int px = (int) (5 * scale);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
            if (i > 0) {
                params.leftMargin = 30;
            }

            //设置点的位置
            point.setLayoutParams(params);
            //将点添加到帮助布局中
            llPointGroup.addView(point);
        }

        //3.监听布局Layout完成
        llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //当在window窗口中构建完成后会执行该方法
                llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //计算点之间的距离
                mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
            }
        });

    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });

        mKnownButonn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new BindPatchTask().execute();
            }
        });

        vpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // The blue dot's offset is the whole pages passed plus the fraction of the current
                // swipe. For example, position 1, offset 0.5 and a spacing of 40 give 20 + 40 = 60
                // px.
                int len = (int) (mPointWidth * positionOffset) + position * mPointWidth;

                //2.获取当前指示点布局的params
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewBluePoint
                        .getLayoutParams();

                // The cast above assumes the blue dot sits inside a RelativeLayout. Otherwise a
                // ClassCastException is thrown during scrolling.
                params.leftMargin = len;
                //3.重新给指示点设置布局参数
                viewBluePoint.setLayoutParams(params);
                if (position == mImageIds.length - 1) {
                    // Counts consecutive scroll callbacks while the last page is showing, and
                    // resets to zero on any other page.
                    coutn++;
                }else {
                    coutn = 0;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
    private int coutn = 0;

    /**
     * 返回方法（绑定成功返回）
     */
    private void goBack() {
        // Dismissing the result dialog, not showing it, triggers navigation.
        BindResultDialog dialog = new BindResultDialog(mContext, device);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                // The default equals the compared value, so a missing key also routes to the
                // device screen with true.
                if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").equals("add_device_from_add_device_list")) {
                    BindResultDialog.goDeviceActivity(PatchActivity.this, true);
                } else {
                    BindResultDialog.goMainActivity(PatchActivity.this);
                }
                // Finishes after navigation is started, so this guide is not left on the back
                // stack.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 绑定耳机设备
     */
    class BindPatchTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, Object> args = new HashMap<>();
                // Only deviceType carries a value. The id, name, version and MAC are sent as empty
                // strings.
                args.put("deviceId", "");
                args.put("deviceType", String.valueOf(device.deviceType));
                args.put("deviceName", "");
                args.put("deviceVersion", "");
                args.put("macAddr", "");
                // A null response skips to the else branch and the task reports failure.
                String bindRes = NetUtils.post(WebUrlConfig.URL_BIND_DEVICE, args);
                LogUtil.e(TAG, "=====bindRes======" + bindRes);
                if (bindRes != null) {
                    JSONObject jsonBind = new JSONObject(bindRes);
                    // Status 0 counts as a successful bind. Version information is parsed from its
                    // data object before the list is refreshed.
                    if (jsonBind.optInt("status") == 0) {
                        JSONObject data = jsonBind.optJSONObject("data");
                        JsonParser.parseVersionInfoData(data);
                        // Reuses the same argument map for the device-list request.
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, args);
                        LogUtil.e(TAG, "=====deviceRes======" + deviceRes);
                        if (deviceRes != null) {
                            jsonDeviceList = new JSONObject(deviceRes);
                            if (jsonDeviceList.optInt("status") == 0) {
                                JSONArray jsonArr = jsonDeviceList.optJSONArray("data");
                                // Stays empty when the response has no data array. The empty
                                // string is still saved, replacing the cached list.
                                String deviceInfo = "";
                                if (jsonArr != null) {
                                    deviceInfo = jsonArr.toString();
                                }
                                SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                JsonParser.parseDeviceInfo(deviceInfo, false);
                            }
                        }
                        // Returns true once the bind succeeds, even if the list refresh returns
                        // null or a non-zero status.
                        return true;
                    }
                } else {
                    // A non-zero bind status with a body leaves errMsg unchanged, so the default
                    // message is used unless errMsg was set earlier.
                    errMsg = null;
                }
            } catch (Exception e) {
                // Any exception, including a JSON parse error or a network failure, ends in a
                // false result.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skips all UI work if the activity is no longer alive when the task finishes.
            if (ActivityUtil.isActivityAlive(PatchActivity.this)) {
                if (result) {
                    hideLoading();
                    goBack();
                } else {
                    hideLoading();
                    if (TextUtils.isEmpty(errMsg)) {
                        // Falls back to the generic bind-failure text when no server message was
                        // kept.
                        errMsg = getString(R.string.bind_fail);
                    }
                    DialogUtil.showTips(mContext, errMsg);
                }
            }
        }
    }

    /**
     * 帮助页面适配器，显示帮助图片
     *
     * @see Nox2IntroductionFragment
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment objects created in initData, not new instances per call.
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }
}
