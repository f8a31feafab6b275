/*
 * A detail screen for one bound device received as a serializable extra. It shows a fixed name and
 * model and offers a use guide and a delete action. Delete opens a bottom confirm dialog.
 * Confirming runs UnBindTask, which posts the unbind, refreshes the cached device list and clears
 * local auto-start settings in the background. On success it then removes the device from
 * GlobalInfo.user and closes the screen. On failure it shows the server message or a default tip.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴片详情(SH401设备信息)
 */
public class PatchDetailActivity extends BaseActivity {

    //头布局
    private HeaderView mHeadView;
    //删除耳机
    private TextView mTvDelete;

    //耳机详情
    private SettingItem mDeviceName;
    private SettingItem mDeviceModel;
    private SettingItem mDeviceUseGuide;

    private Device device;
    /**
     * Last device-list response parsed after a successful unbind.
     */
    private JSONObject jsonDevices;
    /**
     * Set from the server's msg field when the unbind status is non-zero, and cleared on a null
     * response.
     */
    private String errMsg;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patch_detail);
        findView();
        initUi();
        initEvent();
        // initEvent can run before initData because the click handlers read device only when
        // clicked.
        initData();
    }

    /**
     * 查找界面控件
     */
    private void findView() {
        mHeadView = (HeaderView) findViewById(R.id.header);
        mTvDelete = (TextView) findViewById(R.id.patch_tv_delete);
        mDeviceName = (SettingItem) findViewById(R.id.device_name);
        mDeviceModel = (SettingItem) findViewById(R.id.device_model);
        mDeviceUseGuide = (SettingItem) findViewById(R.id.device_use_guide);
    }

    /**
     * 界面初始化显示
     */
    private void initUi() {
        mHeadView.setTitle(getString(R.string.headphone_name));
        mDeviceName.setSubTitle(getString(R.string.headphone_name));
        // The model label is always SH401, whatever device was passed in.
        mDeviceModel.setSubTitle("SH401");
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // Requires the starting intent to carry extras with a Device under extra_device. Later
        // clicks and the unbind task dereference this object.
        device = (Device) intent.getExtras().getSerializable("extra_device");
        LogUtil.e(TAG, "=========device=======:" + device);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mHeadView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });

        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDevice();
            }
        });

        mDeviceUseGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PatchDetailActivity.this, Nox2IntroduceActivity.class);
                // from is set to 1, and the device type is forwarded so the guide can pick its
                // content.
                intent.putExtra("from",1);
                intent.putExtra("deviceType",device.deviceType);
                startActivity(intent);
            }
        });
    }

    /**
     * 删除耳机设备
     */
    private void deleteDevice() {
        final CommonDialog dialog = new CommonDialog(this,
                R.style.DateDialog, R.layout.dialog_view_account_exit, 1.0F);
        Window window = dialog.getWindow();
        // Anchors the confirm dialog to the bottom of the screen, using the shared dialog
        // animation style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.common_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View v) {

                //删除耳机
                v.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the unbind task starts, so the loading
                        // indicator replaces it.
                        dialog.dismiss();
                        new UnBindTask().execute();
                    }
                });
                //取消
                v.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView tvExit = (TextView) v.findViewById(R.id.dialog_exit_confirm);
                // Relabels the shared dialog's confirm button with the delete-device text.
                tvExit.setText(getString(R.string.delete_device));
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 与服务器解绑耳机设备
     */
    class UnBindTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, Object> args = new HashMap<>();
                // The same map, holding type and id, is sent to both the unbind and the
                // device-list endpoints.
                args.put("deviceType", String.valueOf(device.deviceType));
                args.put("deviceId", device.deviceId);
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, args);
                LogUtil.e(TAG, "=====unBindRes====" + res);
                if (res != null) {
                    JSONObject jsonRes = new JSONObject(res);
                    if (jsonRes.optInt("status") == 0) {
                        // This inner try keeps a malformed list response from turning a confirmed
                        // unbind into a failure.
                        try {
                            String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, args);
                            LogUtil.e(TAG, "=======deviceRes=======:" + deviceRes);
                            if (deviceRes != null) {
                                jsonDevices = new JSONObject(deviceRes);
                                if (jsonDevices.optInt("status") == 0) {
                                    JSONArray jsonArr = jsonDevices.optJSONArray("data");
                                    // The cached list is rewritten only when the refreshed list
                                    // contains a data array.
                                    if (jsonArr != null) {
                                        String deviceInfo = jsonArr.toString();
                                        SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                        JsonParser.parseDeviceInfo(deviceInfo, false);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Local auto-start settings for this device are cleared once the server
                        // confirms the unbind.
                        AutoStartHelper.clearLocalConfig(device);
                        return true;
                    } else {
                        // optString yields an empty string when msg is absent, and onPostExecute
                        // then substitutes the default text.
                        errMsg = jsonRes.optString("msg");
                    }
                } else {
                    errMsg = null;
                }

            } catch (JSONException e) {
                // Reached only when the unbind response itself is not valid JSON. The task then
                // returns false with errMsg unchanged.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The loading indicator is hidden before either branch.
            hideLoading();
            if (result) {
                // The in-memory user's device list is updated on the UI thread, and only after the
                // server confirmed the unbind.
                GlobalInfo.user.deleteDevice(device);
                PatchDetailActivity.this.finish();
            } else {
                if (TextUtils.isEmpty(errMsg)) {
                    // Falls back to the generic unbind-failure text when the server gave no
                    // message.
                    errMsg = getString(R.string.unbind_fail);
                }
                DialogUtil.showTips(mContext, errMsg);
            }
        }
    }

}
