/*
 * Builds a one-button test screen that connects to one fixed Nox device and exercises it. init
 * sets fixed user credentials, fills a Nox descriptor, gets its manager, registers a state
 * callback and then starts the connection. When the callback reports CONNECTED, it queries the
 * device line. A button tap asks for the work mode only while the manager is connected; otherwise
 * a tip dialog asks the user to wait.
 */
package com.renledex.xiangshui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

public class TestSocketActivity extends BaseNetActivity {
    NoxManager noxManager;

    @Override
    public void init(Bundle savedInstanceState) {
        Button button = new Button(mContext);
        button.setText("点我");
        setContentView(button);
        // The activity handles the click itself, and taps are routed to onClick below.
        button.setOnClickListener(this);
        GlobalInfo.user.setUserId(22716);
        GlobalInfo.user.setPassword("PASSWORD_PLACEHOLDER");
        Nox nox = new Nox();
        nox.deviceType = 2;
        nox.address = "7c:c7:09:7b:79:44";
        nox.deviceId = "N1-1511000075";
        nox.versionCode = 3.53f;
        nox.versionName = "3.53";
        // The cast assumes getManager returns a NoxManager when given a Nox descriptor.
        noxManager = (NoxManager) DeviceManager.getManager(mContext, nox);
        // The callback is registered before connectDevice, so the CONNECTED transition reaches it;
        // TAG is passed as the key for this registration.
        noxManager.registCallBack(new BaseCallback() {
            @Override
            public void onStateChange(IDeviceManager deviceManager, String address, CONNECTION_STATE state) {
                LogUtil.logE(TAG + "  状态变化：" + state);
                if (state == CONNECTION_STATE.CONNECTED) {
                    noxManager.queryDeviceLine(nox.deviceId, nox.deviceType);
                }
            }

            @Override
            public void onDataCallback(CallbackData callbackData) {

            }

        }, TAG);
        noxManager.connectDevice();

    }

    @Override
    public void onClick(View v) {
        if (noxManager.isConnected()) {
            noxManager.workModeGet();
        } else {
            DialogUtil.showTips(mContext, "请等待nox上线");
        }
    }

    @Override
    protected void onHttpCallback(int responseCID, BaseBean baseBean) {

    }

}
