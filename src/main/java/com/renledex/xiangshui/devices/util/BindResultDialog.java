/*
 * Shows the result dialog after a device is bound and sends the user on to the next screen for
 * that device type. It also offers static helpers that decide whether a new device would replace
 * or clash with an already bound monitoring or sleep-aid device. The constructor reads the
 * add-device source from the host's preferences and stores it, with the device type, in static
 * fields. It also resets or marks the novice-guide flags for sleep-helper devices. The static
 * navigation helpers read those static fields, so they reflect the most recently built dialog and
 * depend on a constructor having run first. isChangeDevice stands alone: it dismisses the given
 * dialog and shows a confirmation that leads to the smart-mode settings page when the new device
 * is not the first of its kind, clashes with its paired device, or a scene link is active.
 */
package com.renledex.xiangshui.devices.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity;
import com.renledex.xiangshui.devices.activitys.SelectDeviceActivity;
import com.renledex.xiangshui.devices.activitys.SetAutoStartActivity;
import com.renledex.xiangshui.devices.activitys.SetSleepTimeActivity;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.SmartModeSettingActivity;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 设备绑定结果弹框
 */
public class BindResultDialog extends Dialog
{
    private String TAG = getClass().getSimpleName();

    /**
     * Intent extra key under which goDeviceActivity and goMainActivity pass the bound device type
     * to MainActivity.
     */
    public static final String DEVICE_TYPE_KEY = "device_type_key";
    /**
     * Preference key the constructor reads; when nothing is stored it falls back to
     * ADD_DEVICE_FROM_ADD_DEVICE_LIST.
     */
    public static final String ADD_DEVICE_FROM_KEY = "add_device_from_key";
    public static final String ADD_DEVICE_FROM_ADD_DEVICE_LIST = "add_device_from_add_device_list";
    /**
     * goAddDeviceActivity compares the stored source against this value to choose the
     * "GuideActivity" extra.
     */
    public static final String ADD_DEVICE_FROM_REGISTER = "add_device_from_register";
    public static final String ADD_DEVICE_FROM_NOX2W_DETAIL = "add_device_from_nox2w_detail";

    private TextView tvTitle;
    private TextView tvTips;
    private Button btnOk;
    private Button btnAddMoreDevice;

    /**
     * Host activity; it starts the follow-up screens and is finished after every navigation made
     * from the buttons.
     */
    private BaseActivity context;
    /**
     * Static, so all instances and the static helpers share it, and each new dialog overwrites it.
     */
    private static String from;
    private Device device;
    /**
     * Static copy of the bound device's type that goDeviceActivity and goMainActivity put into
     * their intents; overwritten by each construction.
     */
    private static short deviceType;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Only reached through the public constructor, which supplies the DateDialog theme.
     */
    private BindResultDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public BindResultDialog(BaseActivity context, Device device)
    {
        this(context, R.style.DateDialog);
        this.context = context;
        this.device = device;
        deviceType = device.deviceType;
        // The source must be read here because goAddDeviceActivity calls equals on it and would
        // throw if it were still null.
        from = context.mSp.getString(ADD_DEVICE_FROM_KEY, ADD_DEVICE_FROM_ADD_DEVICE_LIST);
        //第一次绑定助眠设备时重置主页等页面的新手引导标记，否则标记为已看过
        if (isSleepHelperDevice(deviceType))
        {
            // "First" means that no bound sleep-helper of another type remains once PHONE, NULL
            // and this same type are filtered out. In that case the four guide flags are set to
            // false so the guides show again; otherwise they are set to true so the guides stay
            // hidden.
            if (isFirestSleepHelperDevice(deviceType))
            {
                // Each flag is written with its own synchronous commit, so all four are stored
                // before the constructor returns.
                SleepaceApplication.getInstance().mSp.edit().putBoolean("MainActivitynovice_guide_have_see", false).commit();
                SleepaceApplication.getInstance().mSp.edit().putBoolean("DevicesControlCenterActivitynovice_guide_have_see",false).commit();
                SleepaceApplication.getInstance().mSp.edit().putBoolean("SleepActivitynovice_guide_have_see",false).commit();
                SleepaceApplication.getInstance().mSp.edit().putBoolean("ClockListActivitynovice_guide_have_see",false).commit();
            }
            else
            {
                SleepaceApplication.getInstance().mSp.edit().putBoolean("MainActivitynovice_guide_have_see", true).commit();
                SleepaceApplication.getInstance().mSp.edit().putBoolean("DevicesControlCenterActivitynovice_guide_have_see",true).commit();
                SleepaceApplication.getInstance().mSp.edit().putBoolean("SleepActivitynovice_guide_have_see",true).commit();
                SleepaceApplication.getInstance().mSp.edit().putBoolean("ClockListActivitynovice_guide_have_see",true).commit();
            }
        }
    }

    /**
     * Matches only NOX, NOX2 and NOX2W. It is separate from SceneUtils.isSleepHelperDevice, which
     * isChangeDevice uses.
     */
    private boolean isSleepHelperDevice(short deviceType){
        boolean isSleepHelperDevice = false;
        if (deviceType==DeviceType.NOX||deviceType==DeviceType.NOX2||deviceType==DeviceType.NOX2W){
            isSleepHelperDevice = true;
        }
        return isSleepHelperDevice;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_result);

        this.tvTitle = (TextView) findViewById(R.id.tv_title);
        this.tvTips = (TextView) findViewById(R.id.tv_msg);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(clickListener);
        btnAddMoreDevice = (Button) findViewById(R.id.btn_add_more);
        btnAddMoreDevice.setOnClickListener(clickListener);

        // With both set to false, neither the back key nor an outside touch closes the dialog, so
        // only the two buttons can end it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The window width is forced to fill the screen after the layout is set; only the width
        // changes.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    /**
     * Calling this with null clears the listener in the base Dialog, so a later dismiss no longer
     * invokes the host's callback. The click handlers rely on this.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        super.setOnDismissListener(listener);
        this.onDismissListener = listener;
    }

    public static int TYPE_INTRODUCTION_SHOW = 0;//显示香睡组件的说明
    public static int TYPE_INTRODUCTION_UNSHOW = 1;//不显示香睡组件的说明

    private int markType = TYPE_INTRODUCTION_SHOW;

    /**
     * 设置显示香睡组件说明
     *
     * @param type 0-显示 1-不显示
     */
    public void setType(int type)
    {
        markType = type;
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // For Nox devices and type 18, the dialog is dismissed with the host's dismiss
            // listener still attached, so that callback decides what happens next.
            if (v == btnOk)
            {
                //Nox及类型18的设备直接关闭弹框
                if(DeviceType.isNox(device.deviceType)||device.deviceType==18)
                {
                    BindResultDialog.this.dismiss();
                }
                // Reston and PILLOW devices continue to the auto-start setup, which receives the
                // device as a "device" extra.
                if (DeviceType.isReston(device.deviceType)||device.deviceType==DeviceType.PILLOW)
                {
                    Intent intentSetAutoStart = new Intent(context, SetAutoStartActivity.class);
                    intentSetAutoStart.putExtra("device",device);
                    context.startActivity(intentSetAutoStart);
                    // The listener is cleared before dismissing so the host's dismiss callback
                    // does not start a second screen. The host is then finished so that going back
                    // skips it.
                    BindResultDialog.this.setOnDismissListener(null);
                    BindResultDialog.this.dismiss();
                    context.finish();
                }
                else if(DeviceType.isSleepDot(device.deviceType))
                {
                    Intent i=new Intent(context,SetSleepTimeActivity.class);
                    i.putExtra("device",device);
                    // The "bindDevice" extra marks that the sleep-time screen was opened from the
                    // bind flow.
                    i.putExtra("extra_from","bindDevice");
                    context.startActivity(i);
                    BindResultDialog.this.setOnDismissListener(null);
                    BindResultDialog.this.dismiss();
                    context.finish();
                }
            }
            else if (v == btnAddMoreDevice)
            {
                // The select-device screen is started before the dialog is dismissed and the host
                // finished, so that screen is already on its way when the host closes.
                goAddDeviceActivity(context);
                // The host's dismiss listener would navigate again, so it is dropped first.
                BindResultDialog.this.setOnDismissListener(null);
                BindResultDialog.this.dismiss();
                context.finish();
            }
        }
    };

    //是否证改变绑定的设备,非第一个睡眠监测设备的时候，提示用户
    public static boolean isChangeDevice(BaseActivity activity,Dialog dialog,short deviceType,String from){
        // Returns true exactly when a change-device confirmation was shown, and dismisses the
        // passed dialog first when it is non-null. For example, binding monitor type X while a
        // different monitor type Y is bound makes isFirstMonitorDevice false, so the prompt
        // appears and true is returned.
        boolean isChangeDevice = false;
        if(DeviceType.isMonitorDevice(deviceType)){
            if(!isFirstMonitorDevice(deviceType)){
                if(dialog != null) {
                    dialog.dismiss();
                }
                showChangeMonitorDevice(activity, from);
                isChangeDevice = true;
            }else { //检查该监测设备与已绑定的助眠设备是否冲突
                // The new monitor type is paired with the currently bound sleep-helper type for
                // the clash check. On a clash the early return stops the scene-status check from
                // showing a second identical prompt.
                short sleepHelpDevice = SceneUtils.getSleepHelpDeviceType(100);
                boolean isConflic = SelectDeviceTool.judeMotionAndSleepHelperConfig(deviceType, sleepHelpDevice);
                if(isConflic){
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    showChangeMonitorDevice(activity, from);
                    isChangeDevice = true;
                    return isChangeDevice;
                }
                //是否在联动中
                boolean isConnectedLink = GlobalInfo.getSceneStatus();
                if(isConnectedLink){
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    showChangeMonitorDevice(activity, from);
                    isChangeDevice = true;
                }

            }
        }else if(SceneUtils.isSleepHelperDevice(deviceType)){//第一个助眠仪/pillow
            if(!isFirestSleepHelperDevice(deviceType)){
                if(dialog != null) {
                    dialog.dismiss();
                }
                showChangeSleepHelperDevice(activity, from);
                isChangeDevice = true;
            }else { //检查该助眠设备与已绑定的监测设备是否冲突
                short monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
                boolean isConflic = SelectDeviceTool.judeMotionAndSleepHelperConfig(monitorDeviceType, deviceType);
                if(isConflic){
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    showChangeSleepHelperDevice(activity, from);
                    isChangeDevice = true;
                    return isChangeDevice;
                }
                boolean isConnectedLink = GlobalInfo.getSceneStatus();
                if(isConnectedLink){
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    showChangeSleepHelperDevice(activity, from);
                    isChangeDevice = true;
                }
            }
        }
        // Stays false for device types that are neither monitors nor sleep-helpers, and when every
        // check passes.
        return isChangeDevice;
    }

    /**
     * 当前选中的是否是第一个监测设备
     */
    private static boolean isFirstMonitorDevice(short deviceType){
        // Drops PHONE, NULL and the candidate's own type from the monitor list through the
        // iterator, which avoids a ConcurrentModificationException. The candidate is first when
        // nothing is left: bound [PHONE, X] with new X gives an empty list and true, while bound
        // [Y] with new X leaves Y and gives false.
        boolean isFirst = false;
        ArrayList<Device> monitorDevices = SceneUtils.getAllMonitorDevices();
        Iterator<Device> it = monitorDevices.iterator();
        while (it.hasNext()) {
            Device tempDevice = it.next();
            if (tempDevice.deviceType == DeviceType.PHONE || tempDevice.deviceType == DeviceType.NULL || tempDevice.deviceType == deviceType) {
                it.remove();
            }
        }
        if(monitorDevices.size() <= 0){
            isFirst = true;
        }
        return isFirst;
    }

    private static void goAddDeviceActivity(Context context)
    {
        Intent mIntent = new Intent(context, SelectDeviceActivity.class);
        // With CLEAR_TOP, an existing select-device instance in the task is reused and the
        // activities above it are removed.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A registration source tags the intent as coming from the guide flow; any other source is
        // tagged as coming from device binding.
        if (from.equals(ADD_DEVICE_FROM_REGISTER))
        {
            mIntent.putExtra("extra_from", "GuideActivity");
        }
        else
        {
            mIntent.putExtra("extra_from", "from_bind_device");
        }
        context.startActivity(mIntent);
    }

    public static void goDeviceActivity(Context context, boolean success)
    {
        // The device type is widened from short to int to be stored under the current user.
        SPUtils.saveWithUserId("deviceType", (int) deviceType);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tab 3 is opened here, while goMainActivity opens tab 1. Both pass the same static type
        // and source.
        intent.putExtra("tab", 3);
        intent.putExtra(DEVICE_TYPE_KEY, deviceType);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    public static void goMainActivity(Context context)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", 1);
        intent.putExtra(DEVICE_TYPE_KEY, deviceType);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }
    /*绑定香精灵成功后，进入到香精灵控制页面*/
    public static void goNoxBleDetailActivity(Context context, Device device)
    {
        // The device travels as a Serializable extra under "extra_device". CLEAR_TOP reuses a
        // detail screen that is already in the task.
        Bundle b = new Bundle();
        b.putSerializable("extra_device", device);
        Intent intent = new Intent(context, NoxBleDetalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    //改变监测设备
    private static void showChangeMonitorDevice(BaseActivity activity,String from){
        //智能场景-----显示一个弹框，点击否关闭弹框，点击是进入智能场景页
        DialogBean dialogBean = new DialogBean();
        // No title is set; the content explains that several monitoring devices are involved, and
        // the buttons offer no and yes.
        dialogBean.setTitle(null);
        dialogBean.setContent(activity.getString(R.string.device_monitor_several));
        dialogBean.setBtnLeftName(activity.getString(R.string.device_change_no));
        dialogBean.setBtnRightName(activity.getString(R.string.device_change_yes));
        // The left button only closes the prompt. The right button opens the smart-mode settings
        // page, where scene devices can be changed.
        DialogUtil.showUnifiedDialog(activity, dialogBean, new UnifiedButtonListender() {
            @Override
            public void leftButton(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void rightButton(CommonDialog dialog) {
                Intent intent = new Intent(activity, SmartModeSettingActivity.class);
                activity.startActivity(intent);
            }
        },true);
    }

    //改变助眠仪设备
    private static void showChangeSleepHelperDevice(BaseActivity activity,String from){
        // Built the same way as the monitor prompt, using the sleep-aid message text.
        DialogBean dialogBean = new DialogBean();
        dialogBean.setTitle(null);
        dialogBean.setContent(activity.getString(R.string.device_sleepaid_several));
        dialogBean.setBtnLeftName(activity.getString(R.string.device_change_no));
        dialogBean.setBtnRightName(activity.getString(R.string.device_change_yes));
        DialogUtil.showUnifiedDialog(activity, dialogBean, new UnifiedButtonListender() {
            @Override
            public void leftButton(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void rightButton(CommonDialog dialog) {
                Intent intent = new Intent(activity, SmartModeSettingActivity.class);
                activity.startActivity(intent);
            }
        },true);
    }

    //当前选中的是否是第一个助眠设备
    private static boolean isFirestSleepHelperDevice(short deviceType){
        // Uses the same filtering as isFirstMonitorDevice, applied to the bound sleep-helper list.
        // The result is true when no sleep-helper of another type is bound.
        boolean isFirst = false;
        ArrayList<Device> sleepHelperDevices = SceneUtils.getAllSleepHelperDevices();
        Iterator<Device> it = sleepHelperDevices.iterator();
        while (it.hasNext()) {
            Device tempDevice = it.next();
            if (tempDevice.deviceType == DeviceType.PHONE || tempDevice.deviceType == DeviceType.NULL || tempDevice.deviceType == deviceType) {
                it.remove();
            }
        }
        if(sleepHelperDevices.size() <= 0){
            isFirst = true;
        }
        return isFirst;
    }
}
