/*
 * Shows live heart and breath rates and two scrolling raw-signal curves for the monitor device of
 * scene 100. init builds the views and fetches a CentralManager. onResume registers the callback,
 * starts the native filter, and either starts raw streaming at once or connects first and records
 * that in mConnectSeeRaw. Rate beans and errors reach the screen through two Handlers, while raw
 * packets are filtered by AlgorithmUtils.filterParse and plotted directly. controlFlag is shared
 * between the two paths: rate handling sets it and every raw packet is filtered with it. onPause
 * undoes the setup and finishes the activity, so a paused instance is never resumed.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.jni.AlgorithmUtils;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.RealTimeView;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

public class RawDataActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mTvHeartBeat;
    private LinearLayout mTvBreath;

    private final byte ActionResult = 0;
    private final byte REALTIME = 1;

    private boolean isLeaveBed;
    /**
     * Mode passed to filterParse with each raw packet: 3 when the bean reports status 5, 2 when
     * the heart rate came in below zero, 1 when the breath rate did, and 0 once a nonzero rate is
     * displayed; a reading whose rates are both zero leaves it unchanged.
     */
    private short controlFlag;

    public static final int RequestCode = 0x1010;
    private BlockingQueue<RawData> rawDatas;

    private CentralManager mCentralManager;

    /**
     * Horizontal position of the next plotted point; it grows by space for each point and nothing
     * in this class resets it.
     */
    private int x;
    /**
     * Pixel step between plotted points; the default of 10 is replaced in initUI.
     */
    private int space = 10;
    private TextView valueHeart;
    private TextView valueBreath;
    private RealTimeView heart_graph;
    private LinearLayout content_breath;
    private LinearLayout content_heart;
    private RealTimeView breath_graph;
    private LinearLayout content_turnOver;

    private Device mMonitorDevice;
    private SceneBase mSleepScene;

    /**
     * Set when onResume had to connect first; onStateChange then starts raw viewing on CONNECTED,
     * and shows the failure dialog on DISCONNECT.
     */
    private boolean mConnectSeeRaw;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.acitivty_realtime_graph);
        ButterKnife.inject(this);
        // Both lookups use scene id 100, the same id initManager passes; getScene must return
        // non-null here or the next line throws.
        mSleepScene = SceneUtils.getScene(100);
        mMonitorDevice = SceneUtils.getDevice(mSleepScene.getMonitorDeviceId());
        initUI();
        initManager();
    }

    private void initManager() {
        mCentralManager = SceneUtils.getCenteralManager(this, 100);
    }

    private void initUI() {
        mTvHeartBeat = (LinearLayout) findViewById(R.id.label_heartBeat);
        mTvBreath = (LinearLayout) findViewById(R.id.label_breath);
        mTvHeartBeat.setOnClickListener(this);
        mTvBreath.setOnClickListener(this);

        // dip2px of half a dip can round to 0 on low-density screens; forcing 1 keeps x advancing
        // so points do not pile up at one position.
        space = DensityUtil.dip2px(this,0.5f);
        if (space == 0){
            space = 1;
        }
        valueBreath = (TextView) findViewById(R.id.tv_breath_value);
        valueHeart = (TextView) findViewById(R.id.tv_heart_value);

        content_heart = (LinearLayout) findViewById(R.id.graph_heart);
        content_breath = (LinearLayout) findViewById(R.id.graph_breath);

        createGraph();
    }

    private void createGraph() {
        heart_graph = new RealTimeView(this);
        //数值范围在 -1.0 -> 1.0
        heart_graph.setBondValue(-1.0f, 1.0f);
        heart_graph.setGraphLineColor(getResources().getColor(R.color.COLOR_2));
        content_heart.addView(heart_graph);

        // Same bounds and line colour as the heart graph, so both curves share one scale.
        breath_graph = new RealTimeView(this);
        breath_graph.setBondValue(-1.0f, 1.0f);
        breath_graph.setGraphLineColor(getResources().getColor(R.color.COLOR_2));
        content_breath.addView(breath_graph);
    }

    @Override
    public void onClick(View v) {
        // Both labels open WebViewActivity with a description URL from SleepUtil, differing only
        // in the key passed to getDescUrl.
        switch (v.getId()) {
            case R.id.label_heartBeat:
                String mHeartrateUrl = SleepUtil.getDescUrl("heartrate");
                Intent heartIntent = new Intent(this,WebViewActivity.class);
                heartIntent.putExtra("extra_describe_url", true);
                heartIntent.putExtra("extra_need_host", false);
                heartIntent.putExtra("extra_url", mHeartrateUrl);
                heartIntent.putExtra("extra_from", TAG);
                startActivity(heartIntent);
                break;
            case R.id.label_breath:
                String mBreathrateUrl = SleepUtil.getDescUrl("breathrate");
                Intent breathIntent = new Intent(this, WebViewActivity.class);
                breathIntent.putExtra("extra_describe_url", true);
                breathIntent.putExtra("extra_need_host", false);
                breathIntent.putExtra("extra_url", mBreathrateUrl);
                breathIntent.putExtra("extra_from", TAG);
                startActivity(breathIntent);
                break;
            case R.id.iv_left:
                finishRawActivity();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When no manager was obtained, nothing is registered and no data ever arrives.
        if (mCentralManager != null){
            mCentralManager.registCallBack(callback,TAG);
            // The native filter is set up before any raw packet can reach updateCurve, and is
            // ended again in onPause.
            AlgorithmUtils.filterInit();
            // Already connected: stream now. Otherwise connect and let onStateChange start
            // streaming once CONNECTED arrives.
            if (mCentralManager.getConnectionState() == CONNECTION_STATE.CONNECTED){
                mCentralManager.startSeeRawData();
            }else{
                mCentralManager.connectDevice();
                mConnectSeeRaw = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCentralManager != null){
            // Tears down in reverse of onResume: filter ended, streaming stopped, callback
            // removed.
            AlgorithmUtils.filterEnd();
            mCentralManager.stopSeeRawData();
            mCentralManager.unRegistCallBack(callback);
        }
        // Finishing on every pause means leaving the screen always closes it.
        finishRawActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and super still gets the key for its own handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishRawActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishRawActivity(){
       finish();
    }

    /**
     * One decoded sample group from filterParse; only the two raw floats are plotted.
     */
    public static class RawData {
        public float breathRaw;
        public float heartRaw;
        public int breathValue;
        public int heartValue;
    }

    /**
     * Shows a dialog that cannot be cancelled by back or by touching outside, so its button, which
     * also finishes the activity, is the only way out.
     */
    public void showWarningTips(Context context, String msg, String btStr) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_warn_tips);
        TextView warn_tips = (TextView) dialog.findViewById(R.id.warn_tips);
        Button warn_bt = (Button) dialog.findViewById(R.id.warn_bt);
        warn_tips.setText(msg);
        warn_bt.setText(btStr);
        android.view.View.OnClickListener mListner = new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
                finish();
            }
        };
        warn_bt.setOnClickListener(mListner);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private final static int MSG_EXCEPTION = 1;

    /**
     * Shows the raw_data_fail dialog on MSG_EXCEPTION, posted for a failed type 10010 callback or
     * a disconnect after onResume had to connect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_EXCEPTION:
                    showWarningTips(RawDataActivity.this,getString(R.string.raw_data_fail),getString(R.string.confirm));
                    break;
            }
        };
    };

    /**
     * what 3 carries a RealTimeBean for the rate texts; what 0 carries a string toasted when arg1
     * is 0 or 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 3:
                    RealTimeBean bean = (RealTimeBean) msg.obj;
                    if (bean != null){
                        //离床
                        if (bean.getStatus() == 5){
                            valueHeart.setText("--");
                            valueBreath.setText("--");
                            isLeaveBed = true;
                            controlFlag = 3;
                        }else {
                            isLeaveBed = false;
                            // Rates are clamped to 0..159. For example, a heart rate of 180 shows
                            // 159, while -1 becomes 0 and sets controlFlag to 2; if breath is then
                            // 0, both are zero, so "--" is shown and controlFlag stays 2.
                            int maxValue = 159;
                            int minValue = 0;
                            int heartRate = bean.getHeartRate();
                            int breathRate = bean.getBreathRate();
                            if (heartRate < minValue) {
                                heartRate = minValue;
                                controlFlag = 2;

                            } else if (heartRate > maxValue) {
                                heartRate = maxValue;
                            }

                            if (breathRate < minValue) {
                                breathRate = minValue;
                                controlFlag = 1;
                            } else if (breathRate > maxValue) {
                                breathRate = maxValue;
                            }

                            if (heartRate == 0 && breathRate == 0) {
                                valueHeart.setText("--");
                                valueBreath.setText("--");
                            } else {
                                valueHeart.setText(String.valueOf(heartRate));
                                valueBreath.setText(String.valueOf(breathRate));
                                controlFlag = 0;
                            }
                        }

                    }
                    break;
                case 0:
                    // Skips the toast once the activity is no longer alive, since messages may
                    // still be queued after finish.
                    if (ActivityUtil.isActivityAlive(RawDataActivity.this)) {
                        switch (msg.arg1) {
                            case 0:
                            case 1:
                                Toast.makeText(RawDataActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Dispatches device results by type code: 7 rate beans, 29 raw packets, 1025 device status,
     * 10010 a failure report.
     */
    private BaseCallback callback = new BaseCallback() {

        @Override
        public void onDataCallback(CallbackData callbackData) {
            switch (callbackData.getType()) {
                case 7://实时数据
                    ArrayList<RealTimeBean> realDatas = (ArrayList<RealTimeBean>) callbackData.getResult();
                    // One message per bean keeps them in arrival order; the last one processed
                    // stays on screen.
                    for (RealTimeBean realTimeBean : realDatas) {
                        handler.sendMessage(handler.obtainMessage(3, realTimeBean));
                    }
                    break;
                case 29://原始数据
                    RestonPacket.MsgRealRawUpReport rawUpReport = (RestonPacket.MsgRealRawUpReport) callbackData.getResult();
                    updateCurve(rawUpReport);
                    break;
                case 1025://获取设备状态
                    // A status byte other than 1, a failed request or a non-Byte result all lead
                    // to the same scene_not_connected toast.
                    if (callbackData.isSuccess() && callbackData.getResult() instanceof Byte) {
                        byte deviceStatus = (Byte) callbackData.getResult();
                        if (deviceStatus != 1) {
                            String str = getString(R.string.scene_not_connected);
                            if (handler != null) {
                                handler.obtainMessage(0, 1, 0, str).sendToTarget();
                            }
                        }
                    } else {
                        String str = getString(R.string.scene_not_connected);
                        if (handler != null) {
                            handler.obtainMessage(0, 1, 0, str).sendToTarget();
                        }
                    }
                    break;
                case 10010:
                    if (!callbackData.isSuccess()){
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_EXCEPTION));
                    }
                    break;
            }
        }

        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE state) {
            if (state == CONNECTION_STATE.CONNECTED){
                if (mConnectSeeRaw){
                    // realDataView is called before startSeeRawData only on this deferred path,
                    // not when onResume finds the device already connected.
                    mCentralManager.realDataView();
                    mCentralManager.startSeeRawData();
                }
            }
            if (state == CONNECTION_STATE.DISCONNECT){
                if (mConnectSeeRaw){//断开连接
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_EXCEPTION));
                }
            }
        }
    };

    /**
     * Ignores packets after the activity is gone or when the packet carries no values.
     */
    private void updateCurve(RestonPacket.MsgRealRawUpReport rawUpReport) {
        if (ActivityUtil.isActivityAlive(RawDataActivity.this)){
            int[] shorts = rawUpReport.values;
            if (shorts == null || shorts.length == 0){
                return;
            }
            // The result is a flat array in groups of four: breath raw, heart raw, breath value,
            // heart value; controlFlag selects the filter mode.
            float[] re = AlgorithmUtils.filterParse(shorts,controlFlag);
            // Integer division drops any trailing partial group. Only odd groups are plotted,
            // halving the point count: 40 floats give 10 groups, i = 1, 3, 5, 7, 9 are plotted,
            // and x advances by 5 × space.
            for (int i = 0;i<re.length/4;i++){
                if (i%2 != 0) {//需要删除一半数据
                    RawData rawData = new RawData();
                    rawData.breathRaw = re[4 * i + 0];
                    rawData.heartRaw = re[4 * i + 1];
                    rawData.breathValue = (int) re[4 * i + 2];
                    rawData.heartValue = (int) re[4 * i + 3];

                    // Both graphs receive the same x, so heart and breath points stay aligned
                    // horizontally.
                    heart_graph.add(new PointF(x, rawData.heartRaw));
                    breath_graph.add(new PointF(x, rawData.breathRaw));
                    x += space;
                }
            }
        }
    }

}
