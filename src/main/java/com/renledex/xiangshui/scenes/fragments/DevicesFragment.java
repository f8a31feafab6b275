/*
 * Shows the user's bound devices as a list, with an empty placeholder, a help text and a
 * smart-mode entry, and opens a detail screen when a device row is tapped. onCreateView injects
 * the views and builds the adapter, so it must run before onResume and before the async task. Each
 * onResume shows any pending bind result and reloads the sorted device list from GlobalInfo.user.
 * When a sleep dot is bound, it also starts a task that fetches that device's auto-monitor
 * schedule for scene 100 and then refreshes the rows. The static reset method reads the density
 * that onCreateView stores.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.devices.activitys.Nox2IntroduceActivity;
import com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity;
import com.renledex.xiangshui.devices.activitys.NoxWifiDetailActivity;
import com.renledex.xiangshui.devices.activitys.RestOnDetailActivity;
import com.renledex.xiangshui.devices.activitys.SelectDeviceActivity;
import com.renledex.xiangshui.devices.activitys.SleepDotDetailActivity;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.devices.views.ListViewInScrollview;
import com.renledex.xiangshui.scenes.activitys.SmartModeSettingActivity;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备列表
 */

public class DevicesFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Created in onCreateView; onResume, ShowView and the task's onPostExecute all use it, so none
     * of them may run before the view exists.
     */
    private DeviceAdapter adapter;
    @InjectView(R.id.header) HeaderView headerView;
    @InjectView(R.id.listView) ListViewInScrollview listView; //监测设备列表
    //设备列表为空时显示
    @InjectView(R.id.empty_view) RelativeLayout emptyView;
    @InjectView(R.id.iv_empty) ImageView ivPic;
    @InjectView(R.id.tips_clock) TextView tvTips;
    //智能模式
    @InjectView(R.id.smart_mode_setting) SettingItem mSmartSet;
    @InjectView(R.id.smart_mode_container) LinearLayout mSmartModeContainer;
    @InjectView(R.id.device_help) TextView tvHelp;
    /**
     * Static and set only in onCreateView, so ClearNox2SetDataMethod computes every stored point
     * as 0 until some instance has created its view.
     */
    private static float scale; //密度
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_device_list, null);
        // Fills the @InjectView fields through the generated injector; every field access below
        // depends on this running first.
        ButterKnife.inject(this, view);
        headerView.setRightListener(clickRightListener);
        ivPic.setImageResource(R.drawable.device_pic_notadddevice);
        tvTips.setText(getString(R.string.devices_empty));
        scale = SleepaceApplication.getScale();  //密度
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The fragment itself is the listener, so taps reach onClick, which acts only when v is
        // mSmartSet.
        mSmartSet.setOnClickListener(this);
        return view;
    }

    /**
     * The header's right button opens device selection, the entry point for adding a device.
     */
    private HeaderView.onClickRightListener clickRightListener = new HeaderView.onClickRightListener() {
        @Override
        public void onRightClick(View v) {
            startActivity(SelectDeviceActivity.class);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A non-zero value saved per user marks a pending bind result. It is reset to 0 at once,
        // so the dialog shows once per saved value. For example, a stored 16 shows the dialog with
        // type 16 and later resumes skip it.
        int deviceType = SPUtils.getWithUserId("deviceType", 0).intValue();
        SPUtils.saveWithUserId("deviceType", 0);
        if(deviceType != 0){
            String from = getActivity().getIntent().getStringExtra("extra_from");
            BindResultDialog.isChangeDevice(mActivity, null, (short)deviceType,from);
        }
        // Reloads the list on every resume, so returning from a detail or binding screen reflects
        // added or removed devices.
        adapter.refreshData(SceneUtils.sort(GlobalInfo.user.getDevices()));
        // The task's onPreExecute dereferences the device it looks up, so it is started only when
        // a sleep dot exists.
        if(GlobalInfo.user.hasSleepDot()){  //避免未有绑定设备崩溃
            new GetSleepTimeSettingTask().execute();
        }
        // Runs after refreshData so the visibility decisions use the new count.
        ShowView(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears this extra on the host activity's intent when the fragment leaves the screen.
        mActivity.getIntent().putExtra("device_type_key",(short)0);
    }

    /**
     * Switches between the empty placeholder and the list, with the help text following the list.
     * It then decides whether the smart-mode block is shown.
     */
    private void ShowView(DeviceAdapter adapter) {
        int count = adapter.getCount();
        if(emptyView != null && listView != null) {
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                tvHelp.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                tvHelp.setVisibility(View.VISIBLE);
            }
        }
        //只有Nox2一个设备时智能模式隐藏
        if(mSmartModeContainer != null) {
            // Hidden only when exactly one device is bound and it is type 18. With two devices,
            // one of them type 18, the block stays visible.
            if (count == 1 && GlobalInfo.user.hasDevice((short) 18)) {
                mSmartModeContainer.setVisibility(View.GONE);
            } else {
                mSmartModeContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mSmartSet){
            CentralManager centralManager = SceneUtils.getCenteralManager(getActivity(),100);
            // While a scene is running or music plays, only an alert with a no-op confirm is shown
            // and settings are not opened.
            if (GlobalInfo.getSceneStatus() || centralManager.musicIsPlaying(null)) {
                DialogBean bean = new DialogBean();
                bean.setContent(getString(R.string.device_change_remind2));
                DialogUtil.showAlertDialog(mActivity, bean, new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
            } else {
                startActivity(SmartModeSettingActivity.class);
            }
        }
    }

    /**
     * Fetches the auto-start schedule for scene 100 from the server and stores it locally as a
     * SceneConfigMilky. It then attaches the schedule to the monitoring device and redraws the
     * list.
     */
    class GetSleepTimeSettingTask extends AsyncTask<Void, Void, AutoStartClock>{
        private String deviceId;
        private short deviceType;
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and captures id and type before the background step. It
            // prefers type 16 when bound, otherwise type 10, and dereferences the result, so a
            // device of one of these types must exist.
            short type = 10;
            if(GlobalInfo.user.hasDevice((short) 16)) {
                type = 16;
            }
            Device device = GlobalInfo.user.getDevice(type);
            deviceId = device.deviceId;
            deviceType = device.deviceType;
        }

        @Override
        protected AutoStartClock doInBackground(Void... par) {
            AutoStartClock clock = null;
            // Any exception here, such as unparsable JSON or an absent data object, is swallowed
            // and the task yields null.
            try {
                HashMap<String, Object> args = new HashMap<>();
                args.put("sceneId", 100);
                args.put("deviceId", deviceId);
                args.put("deviceType", deviceType);
                String res = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, args);
                LogUtil.eThrowable(TAG, "从云端获取的自动监测信息:"+res);
                if (!TextUtils.isEmpty(res)) {
                    JSONObject json = new JSONObject(res);
                    // Only status 0 with a non-null config produces a clock; every other response
                    // ends in null.
                    if(json.optInt("status") == 0){
                        JSONObject config = json.optJSONObject("data").optJSONObject("config");
                        if(config != null) {
                            clock = JsonParser.parseAutoStart(config);
                            // Mirrors the parsed clock into a scene 100, sub-scene 0 config for
                            // the current user and saves it through initMonitorMilky before
                            // returning.
                            SceneConfigMilky sceneConfig = new SceneConfigMilky();
                            sceneConfig.setSceneId(100);
                            sceneConfig.setSceneSubId(0);
                            sceneConfig.setDeviceId(deviceId);
                            sceneConfig.setDeviceType(deviceType);
                            sceneConfig.setUserId(GlobalInfo.user.getUserId());
                            sceneConfig.startHour = clock.startHour;
                            sceneConfig.startMinute = clock.startMinute;
                            sceneConfig.endHour = clock.endHour;
                            sceneConfig.endMinute = clock.endMinute;
                            sceneConfig.flag = clock.flag;
                            sceneConfig.weekday = clock.weekday;
                            SceneUtils.initMonitorMilky(sceneConfig);
                            return clock;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(AutoStartClock result) {
            super.onPostExecute(result);
            LogUtil.e(TAG,"------ActivityUtil.isActivityAlive-----");
            // Skips all UI work if the activity has gone.
            if(ActivityUtil.isActivityAlive(mActivity)) {
                Device device = GlobalInfo.user.getDevice(SceneUtils.getMonitorDeviceType(100));
                // Assigned even when the result is null, which clears any earlier schedule on that
                // device.
                device.autoStart = result;
                hideLoading();
                adapter.refreshData(SceneUtils.sort(GlobalInfo.user.getDevices()));
                adapter.notifyDataSetChanged();
            }
        }
    }

    //设备适配器
    private class DeviceAdapter extends BaseAdapter {
        /**
         * The list stays null until refreshData, so getCount reports 0 and ShowView shows the
         * empty view.
         */
        private LayoutInflater inflater;
        private ArrayList<Device> list = null;

        DeviceAdapter() {
            this.inflater = mActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // No bounds or null check; the list only asks for positions below getCount.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to onItemClick carries no information.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when none is recycled and keeps its child views in a ViewHolder
            // tag, so scrolling reuses lookups.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_device_item, null);
                holder = new ViewHolder();
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvVersion = (TextView) convertView.findViewById(R.id.tv_version);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Device mDevice = (Device) getItem(position);
            // The version is read for every row but used only by the last branch, for the firmware
            // version text.
            VersionInfo ver = GlobalInfo.getDeviceVersion(mDevice.deviceType);
            LogUtil.e(TAG, "-------getView--------position:  "+position);
            LogUtil.e(TAG, "-------getView--------ver:  "+ver);
            // Sleep dots show either the update tip in COLOR_2, or status in COLOR_4: "monitoring"
            // inside the sleep time range, the configured range outside it.
            if (mDevice.deviceType == DeviceType.SLEEPDOT) { //睡眠仪
                holder.ivIcon.setImageResource(mDevice.iconRes[0]);
                holder.tvName.setText(SleepUtil.getProductName(mDevice.deviceType));
                if (CheckUpdateUtil.showUpdateTips(mDevice.deviceType)) { //有新版本
                    holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_2));
                    holder.tvVersion.setText(getString(R.string.dev_has_new_version));
                } else {
                    holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_4));
                    if(SceneUtils.isInSleepdotRange(mDevice)){
                        holder.tvVersion.setText(getString(R.string.monitoring));
                    } else {
                        holder.tvVersion.setText(getString(R.string.set_sleep_time_time, SceneUtils.getSleepdotRange()));
                    }
                }
            } else if (mDevice.deviceType == 18){ //Nox2蓝牙耳机
                holder.ivIcon.setImageResource(mDevice.iconRes[0]);
                holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_4));
                holder.tvName.setText(getString(R.string.headphone_name));
                holder.tvVersion.setText(getString(R.string.device_model));
            } else { //其他设备
                holder.ivIcon.setImageResource(mDevice.iconRes[0]);
                // NOX2W rows show the device type name; the other types here show the product
                // name.
                if(mDevice.deviceType == DeviceType.NOX2W){
                    holder.tvName.setText(SleepUtil.getDeviceTypeName(mDevice.deviceType));
                }else {
                    holder.tvName.setText(SleepUtil.getProductName(mDevice.deviceType));
                }
                if (CheckUpdateUtil.showUpdateTips(mDevice.deviceType)) { //有新版本
                    holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_2));
                    holder.tvVersion.setText(getString(R.string.dev_has_new_version));
                } else { //已是最新
                    holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_4));
                    // The version code is turned into a string for the format argument.
                    holder.tvVersion.setText(getString(R.string.firmware_version_, ""+ver.curVerCode));
                }
            }
            return convertView;
        }

        /**
         * Keeps the passed list itself and notifies, so the ListView redraws from it.
         */
        public void refreshData(ArrayList<Device> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    /**
     * 回到出厂设置方法
     */
    public static void  ClearNox2SetDataMethod(){
        SharedPreferences mSp=SleepaceApplication.getInstance().mSp;
        SharedPreferences.Editor sp_editor = SleepaceApplication.getInstance().mSp.edit();
        Color.rgb(0xff, 0x64, 0x00);
        int savemodeid = 4;
        float angle = 100 / (savemodeid + 0.5f);
        // 将选到的点的位置存起来
        sp_editor.putInt("LightingActviityday_circle_point_x", (int) (scale * 200.0f * 0.5));
        sp_editor.putInt("LightingActviityday_circle_point_y", (int) (scale * 24.0f));
        sp_editor.putInt("LightingActviitynight_circle_point_x", (int) (scale * 200.0f * 0.5));
        sp_editor.putInt("LightingActviitynight_circle_point_y", (int) (scale * 24.0f));

        // Saved through SPUtils under the user id, independently of the editor committed next.
        SPUtils.saveWithUserId("the_temperature_unit", 1);
        sp_editor.commit();

        //删除灯光闹钟
        List<SceneAlarmClock> list = GlobalInfo.user.getSceneConfigAlarmArrayList();
        Iterator<SceneAlarmClock> it = list.iterator();
        // Removing through the iterator lets entries leave the list during the loop without a
        // ConcurrentModificationException. Null entries are skipped and kept.
        while(it.hasNext()) {
            SceneAlarmClock x = it.next();
            if(x != null) {
                if (x.deviceType == DeviceType.NOX2) {
                    it.remove();
                }
            }
        }
        /**
         * 删除本地闹钟
         */
        AlarmUtils.alarmInitLocal(GlobalInfo.user.getSceneConfigAlarmArrayList());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views; ShowView's null checks rely on this when it runs without a
        // view.
        ButterKnife.reset(this);
    }

    /**
     * Holds one row's icon, name and version views, stored as the row's tag.
     */
    final class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvVersion;
    }

    /**设备条目点击事件*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Device device = GlobalInfo.user.getDevices().get(position);
        LogUtil.e(TAG,"=======device=======:"+device);
        // Every branch except type 18 hands the device over under "extra_device".
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", device);
        // Reston and pillow devices, and sleep dots, open through a bundle. NOX2 and NOX2W open
        // NoxBleDetalActivity and NOX opens NoxWifiDetailActivity, each for result 1020 with light
        // type 1. Type 18 opens its introduction with from 1. Any other type does nothing.
        if (DeviceType.isReston(device.deviceType) || device.deviceType == DeviceType.PILLOW){ //REST-ON耳机
            startActivityWithBundle(RestOnDetailActivity.class, bundle);
        } else if (DeviceType.isSleepDot(device.deviceType)){ //Sleepdot
            startActivityWithBundle(SleepDotDetailActivity.class, bundle);
        } else if (device.deviceType == DeviceType.NOX2){
            Intent intent = new Intent(mActivity, NoxBleDetalActivity.class);
            intent.putExtra("extra_device_type", device.deviceType);
            intent.putExtra("extra_light_type", 1);
            intent.putExtra("extra_device", device);
            startActivity4Result(intent, 1020);
        } else if (device.deviceType == DeviceType.NOX){
            Intent intent = new Intent(mActivity, NoxWifiDetailActivity.class);
            intent.putExtra("extra_device_type", device.deviceType);
            intent.putExtra("extra_light_type", 1);
            intent.putExtra("extra_device", device);
            startActivity4Result(intent, 1020);
        } else if (device.deviceType == DeviceType.NOX2W){
            Intent intent = new Intent(mActivity, NoxBleDetalActivity.class);
            intent.putExtra("extra_device_type", device.deviceType);
            intent.putExtra("extra_light_type", 1);
            intent.putExtra("extra_device", device);
            startActivity4Result(intent, 1020);
        } else if (device.deviceType == 18){ //Nox2蓝牙耳机
            Intent intent = new Intent(mActivity, Nox2IntroduceActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("deviceType", device.deviceType);
            startActivity(intent);
        }
    }
}
