/*
 * Edits the phone's own alarm for scene 100. initData loads the saved alarm, or a default one,
 * into mInitSceneAlarmClock and edits a copy held in mSceneAlarmClock. The hour, minute and AM/PM
 * wheels, the two slip buttons, the music picker and the smart-range dialog all write into that
 * copy. Leaving through the back key or either header button runs checkBeforeExit, which re-reads
 * the wheels, turns 12-hour input into a 24-hour startHour and compares the copy with the
 * original. An unchanged alarm finishes at once. A changed one goes to mDeviceManager.alarmUpdate,
 * and the reply comes back through mCallback and then mHandler.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.OnlineMusicUtil;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.ImportatDialog;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneEditClockActivity extends BaseActivity implements SlipButton.OnCheckChangedListener {
    @InjectView(R.id.hour)
    WheelView mHour;
    @InjectView(R.id.minute)
    WheelView mMin;
    @InjectView(R.id.apm)
    WheelView mAPM;
    /**
     * Wheel inside the smart-range dialog. It is set only once showMenu's dialog has built its
     * view, and the dialog's Complete button reads it.
     */
    private WheelView mWv;
    @InjectView(R.id.phone_edit_clock_music)
    SettingItem mSIMusic;
    @InjectView(R.id.phone_edit_clock_wake_up_time_range)
    SettingItem mSITime;
    @InjectView(R.id.sb_wake_up_later)
    SlipButton mWake;
    @InjectView(R.id.sb_wake_up_smart_awake)
    SlipButton mSmartWakeUp;

    /**
     * The what codes for mHandler. Only save success and the two dialog requests are posted
     * anywhere in this class.
     */
    private static final int MSG_SAVE_SUCCESS = 0;
    private static final int MSG_SAVE_FAIL = 1;
    private static final int MSG_SEND_SAVE_DIALOG = 2;
    private static final int MSG_SEND_BACK_DIALOG = 3;

    /**
     * 判断本地是否设置 恼人铃声 ，手机闹钟小提示对话 默认设置为false
     */
    public static final String KEY_PHONE_EDIT_CLOCK_NO_IMPORTANT_TIPS = "alarm_tips_no_notice_again";

    /**
     * Preference key for the wake-time range item's visibility. initView reads it with a default
     * of false, before smartFlag decides the final visibility.
     */
    public static final String PHONE_ALARM_EDITE_RANGE_ISCHECKED = "phone_alarm_edite_range_ischecked";

    /**
     * Obtained in onResume for device type -1. It sends alarmUpdate and delivers the result to
     * mCallback while the activity is between onResume and onPause.
     */
    private AppManager mDeviceManager;

    /**
     * Working copy that every control edits. It is what gets saved.
     */
    private SceneAlarmClock mSceneAlarmClock;
    /**
     * Snapshot of the alarm as loaded. checkBeforeExit compares against it with equals, and it is
     * refreshed by copy after a successful save.
     */
    private SceneAlarmClock mInitSceneAlarmClock;

    private int mSceneId = 100;

    /**
     * The smart-wake offsets offered in showMenu, in minutes. The index of a value in this array
     * is its position on the dialog wheel.
     */
    int[] mAidingTimes = new int[]{15, 20, 30};
    String[] mAidingTimeStrs = new String[mAidingTimes.length];
    /**
     * Set true by mHandler just before either save or retry dialog is shown.
     */
    private boolean isExist = false;

    /**
     * Loads the tips flag before initData and initView run, so MSG_SAVE_SUCCESS knows whether the
     * first-save tips dialog is still due.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phone_edit_clock);

        ButterKnife.inject(this);

        noticeTips = mSp.getBoolean(KEY_PHONE_EDIT_CLOCK_NO_IMPORTANT_TIPS, false);

        initData();
        initView();
        initEvent();
    }

    private void initData() {
        // Scene 100 with device type -1 selects the phone alarm. If none is stored, the default
        // phone alarm is built so the later equals check has a baseline.
        mInitSceneAlarmClock = SceneUtils.getAlarmClock(mSceneId, -1);
        LogUtil.showMsg(TAG + " initData=================== mInitSceneAlarmClock:" + mInitSceneAlarmClock);
        LogUtil.showMsg(TAG + " initData=================== new Date():" + new Date());
        LogUtil.showMsg(TAG + " initData=================== getCurrentTime:" + SleepUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        LogUtil.showMsg(TAG + " initData=================== noticeTips:" + noticeTips);
        if (mInitSceneAlarmClock == null) {
            mInitSceneAlarmClock = new SceneAlarmClock();
            mInitSceneAlarmClock.initPhoneDefaultAlarm();
        }
        // A separate object built from the snapshot, so edits to mSceneAlarmClock leave
        // mInitSceneAlarmClock as it was loaded.
        mSceneAlarmClock = new SceneAlarmClock(mInitSceneAlarmClock);

        // Runs on the thread pool rather than the serial executor. Its result only sets the music
        // subtitle, which initView has already filled in.
        new GetMusicListTask(mSceneAlarmClock.deviceType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void initEvent() {
        mSIMusic.setOnClickListener(this);
        mSITime.setOnClickListener(this);

        mWake.SetOnChangedListener(this);
        mSmartWakeUp.SetOnChangedListener(this);
    }

    /**
     * Static so it can be reused with any BaseActivity. Both buttons close the dialog, and they
     * also finish the activity only when its TAG is "PhoneEditClockActivity". The flag is written
     * after show(), so from then on init reads true and MSG_SAVE_SUCCESS finishes directly instead
     * of showing the dialog again.
     */
    public static void showTips(final BaseActivity activity) {
        ImportatDialog dialog = new ImportatDialog(activity, R.style.DateDialog, R.layout.dialog_phong_clock_tips);
        WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay();
        dialog.getWindow().getAttributes();
        dialog.setCancelable(false); // 设置点击屏幕Dialog不消失
        dialog.setCanceledOnTouchOutside(false);

        dialog.setMethod(new ImportatDialog.Method() {

            @Override
            public void setView(ImportatDialog view, View v) {
                v.findViewById(R.id.btn_check_instruction).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        view.dismiss();
                        // Opens the description page for the phone_no_ring topic. extra_need_host
                        // false and extra_describe_url true tell WebViewActivity how to load it.
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("extra_url", SleepUtil.getDescUrl("phone_no_ring"));
                        intent.putExtra("extra_need_host", false);
                        intent.putExtra("extra_describe_url", true);
                        activity.startActivity(intent);

                        if (activity.TAG.equals("PhoneEditClockActivity")) {
                            activity.finish();
                        }
                    }
                });

                v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        view.dismiss();
                        if (activity.TAG.equals("PhoneEditClockActivity")) {
                            activity.finish();
                        }
                    }
                });
            }
        });
        dialog.show();
        activity.mSp.edit().putBoolean(KEY_PHONE_EDIT_CLOCK_NO_IMPORTANT_TIPS, true).commit();
    }

    /**
     * Replays each wheel's current position through its own listener, so mSceneAlarmClock takes
     * what is on screen even if a scroll did not end with a selection callback. In 12-hour mode
     * the hour wheel is first moved to one item below its current index, and the listener gets
     * that new index. The AM/PM wheel is set to 0 when its current item equals
     * SleepaceApplication.AM and to 1 otherwise, and then setTime runs.
     */
    private void moveToTarget() {
        // 停留在那个就取哪个
        if (mMin != null) {
            int minute = mMin.getCurrentItem();
            mMin.setCurrentItem(minute);
            onMiniteItemSelectedListener.onItemSelected(mMin.getCurrentItem());
            mMin.clearAnimation();
        }

        if (mHour != null) {
            mHour.clearAnimation();
            if (is24) {
                mHour.setCurrentItem(mHour.getCurrentItem());
            } else {
                mHour.setCurrentItem(mHour.getCurrentItem() - 1);
            }
            onHourItemSelectedListener.onItemSelected(mHour.getCurrentItem());
        }

        if (mAPM != null) {
            if (!is24) {
                if (mAPM.getCurrentItem() == SleepaceApplication.AM) {
                    mAPM.setCurrentItem(0);
                } else {
                    mAPM.setCurrentItem(1);
                }
                onAmPmItemSelectedListener.onItemSelected(mAPM.getCurrentItem());
                mAPM.clearAnimation();
            }
        }
    }

    /**
     * Fills the controls from mSceneAlarmClock. The wake-time item's visibility is first taken
     * from the saved preference and then overwritten by smartFlag, so smartFlag == 1 is what
     * leaves it shown. Lazy 9 turns on the wake-later switch.
     */
    private void initView() {
        boolean checkState = mSp.getBoolean(PHONE_ALARM_EDITE_RANGE_ISCHECKED, false);
        String rangeTime = mSceneAlarmClock.smartOffset + getString(R.string.minu_unit);
        mSITime.setSubTitle(rangeTime);
        mSITime.setVisibility(checkState ? View.VISIBLE : View.GONE);

        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                // The right header button saves without the prompt (isShowCheck false). The left
                // header button and the back key ask first.
                checkBeforeExit(false);
            }
        });
        initWheelView();
        mWake.setChecked(mSceneAlarmClock.getLazy() == 9);
        mSmartWakeUp.setChecked(mSceneAlarmClock.getSmartFlag() == 1);
        mSITime.setVisibility(mSceneAlarmClock.getSmartFlag() == 1 ?
                View.VISIBLE : View.GONE);

        // The music is looked up with device type -1 and the alarm's music id. If there is no
        // match, the default phone-alarm music name is shown.
        SleepMusic music = GlobalInfo.getMusic((short) -1, (short) mSceneAlarmClock.getMusicSeqid());
        if (music != null) {
            mSIMusic.setSubTitle(music.name);
        } else {
            mSIMusic.setSubTitle(getString(R.string.default_phone_alarm_music_name));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new manager and callback registration happen on every resume, matching the unregister
        // in onPause. The left header button is also set here each time.
        Device device = new Device();
        device.deviceType = -1;
        mDeviceManager = (AppManager) DeviceManager.getManager(this, device);
        mDeviceManager.registCallBack(mCallback, TAG);
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                checkBeforeExit(true);
            }
        });
    }

    /**
     * In 12-hour mode the hour wheel's adapter runs 1..12, so index i shows hour i + 1.
     */
    private boolean is24;
    /**
     * Last hour index seen. It is passed to SleepUtil.ScrollAPM so that helper can tell which way
     * the hour wheel moved.
     */
    private int lastPosition;
    int item;
    int newItem;

    /**
     * The AM/PM wheel starts from the value computed from the alarm hour. item keeps the value at
     * open, newItem the current choice.
     */
    private void initWheelView() {
        // Example in 12-hour mode: hour 15 becomes index 15 - 13 = 2, which shows 3 with PM. Hour
        // 9 becomes index 8, which shows 9. Hours 0 and 12 both become index 11, which shows 12.
        // In 24-hour mode the index is the hour itself on a 0..23 adapter, and the AM/PM wheel is
        // hidden.
        int[] data = SleepaceApplication.getAPM();
        is24 = TimeUtill.HourIs24();
        int hour = mSceneAlarmClock.getHour();
        lastPosition = hour;
        int minute = mSceneAlarmClock.getMinute();
        int apm = 0;
        if (is24) {
            apm = 0;
        } else {
            if (TimeUtill.isAM(hour, minute)) {
                apm = 0;
            } else {
                apm = 1;
            }
        }
        item = apm;
        newItem = item;
        // Folds a stored 24 into 0. That is why the 12-hour branch below treats 0, 12 and 24 the
        // same.
        hour = hour % 24;

        if (is24) {
            mHour.setCurrentItem(hour);
        } else {
            if (hour == 0 || hour == 12 || hour == 24) {
                mHour.setCurrentItem(11);
            } else if (hour < 12) {
                mHour.setCurrentItem(hour - 1);
            } else {
                mHour.setCurrentItem(hour - 13);
            }
        }
        mHour.setTextSize(20);
        mHour.setCyclic(true);
        mHour.setOnItemSelectedListener(onHourItemSelectedListener);

        mMin.setCurrentItem(minute);
        mMin.setAdapter(new NumericWheelAdapter(0, 59));
        mMin.setTextSize(20);
        mMin.setCyclic(true);
        mMin.setOnItemSelectedListener(onMiniteItemSelectedListener);

        mAPM.setCurrentItem(item);
        mAPM.setAdapter(new NumericWheelAdapter(data, 0));
        mAPM.setTextSize(20);
        mAPM.setCyclic(false);
        mAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);

        if (is24) {
            mHour.setAdapter(new NumericWheelAdapter(0, 23));
            mHour.setRate(1.25f);
            mMin.setRate(0.5f);
            mAPM.setVisibility(View.GONE);
        } else {
            mHour.setAdapter(new NumericWheelAdapter(1, 12));
            mHour.setRate(1.5f);
            mMin.setRate(1f);
            mAPM.setRate(0.5f);
            mAPM.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBeforeExit(true);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the music picker with the current music id and volume as a local alarm music.
            // The result comes back to onActivityResult under request code 1017.
            case R.id.phone_edit_clock_music:// change music
                Music music = new Music();
                music.musicType = Music.MusicType.ALARM;
                music.musicFrom = Music.MusicFrom.LOCAL;
                music.musicFromConfig = new Music.MusicFromConfigLocalOther((short) mSceneAlarmClock.getMusicSeqid());
                music.voloume = (byte) mSceneAlarmClock.getVolum();
                Intent intent = new Intent(mContext, SelectMusic2Activity.class);
                intent.putExtra("deviceType", mSceneAlarmClock.getDeviceType());
                intent.putExtra("music", music);
                intent.putExtra("sceneId", 100);
                startActivity4Result(intent, 1017);
                break;
            case R.id.phone_edit_clock_wake_up_time_range:
                showMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Any result other than RESULT_OK leaves the alarm unchanged. For 1017, the returned music id
     * and volume are stored, and the name is looked up for the alarm's own device type. If there
     * is no match, the subtitle is blank rather than the default name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (1017 == requestCode) {
            Music music = (Music) intent.getSerializableExtra("music");
            Log.e(TAG, "onActivityResult=================== music = " + music);
            mSceneAlarmClock.setMusicSeqid(music.musicFromConfig.id);
            mSceneAlarmClock.setVolum(music.voloume);
            SleepMusic sleepMusic = GlobalInfo.getMusic(mSceneAlarmClock.getDeviceType(), (short) mSceneAlarmClock.getMusicSeqid());
            if (sleepMusic != null) {
                mSIMusic.setSubTitle(sleepMusic.name);
            } else {
                mSIMusic.setSubTitle("");
            }
        }
    }

    /**
     * Shows a bottom sheet with a wheel of 15, 20 and 30. Cancel only dismisses it. On Complete,
     * the subtitle and smartOffset both take mWv.getCurrentItem().
     */
    public void showMenu() {
        CommonDialog dialog = new CommonDialog(this, R.style.DateDialog,
                R.layout.dialog_time_frame_select, 1.0f);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.common_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {

            @Override
            public void setView(CommonDialog view, View v) {

                v.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_cancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.dismiss();
                            }
                        });

                v.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_complete).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                mSITime.setSubTitle(mWv.getCurrentItem() + getString(R.string.minu_unit));
                                view.dismiss();
                                mSceneAlarmClock.smartOffset = mWv.getCurrentItem();
                            }
                        });

                mWv = (WheelView) v.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);

                // The wheel is preselected on the index whose value equals smartOffset. For
                // example, 20 selects index 1. A value not in the array leaves the wheel's own
                // default.
                for (int i = 0; i < mAidingTimes.length; i++) {
                    if (mSceneAlarmClock.smartOffset == mAidingTimes[i]) {
                        mWv.setCurrentItem(i);
                    }
                }

                mWv.setType(4);
                mWv.setAdapter(new NumericWheelAdapter(mAidingTimes, 0));
                mWv.setLineSpacingMultiplier(2.5f);
                mWv.setType(4);
                mWv.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                    }
                });
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * True once the phone-alarm tips dialog has been shown. It is read from preferences in init
     * and set in memory on the first successful save.
     */
    private boolean noticeTips;

    /**
     * Runs moveToTarget first, so startHour and startMinute are rebuilt from the wheels each time,
     * including on a retry. In 12-hour mode, PM adds 12, then 24 becomes 12 and 12 becomes 0. AM
     * or PM is saved under TAG, and anything above 24 loses 12. Example: index 3 on PM is raised
     * to 15 by setTime and then to 27 here. 27 is saved as PM and folded to 15. The converted
     * alarm is then compared with the snapshot to decide between finishing, prompting and saving.
     */
    private void checkBeforeExit(boolean isShowCheck) {
        moveToTarget();
        // 12-hour mode: turn the wheel selection back into a 24-hour start hour
        if (!TimeUtill.HourIs24()) {
            if (newItem == item) {
                if (newItem == 1) {
                    mSceneAlarmClock.startHour = mSceneAlarmClock.startHour + 12;
                }
            } else {
                if (newItem == 1) {
                    mSceneAlarmClock.startHour = mSceneAlarmClock.startHour + 12;
                }
            }
            if (mSceneAlarmClock.startHour == 24) {
                mSceneAlarmClock.startHour = 12;
            } else if (mSceneAlarmClock.startHour == 12) {
                mSceneAlarmClock.startHour = 0;
            }
            // Stores AM (0) or PM (1) under TAG; the wheel itself starts from the alarm hour. It
            // is written before the fold below.
            if (mSceneAlarmClock.startHour < 12) {
                mSp.edit().putInt(TAG, 0).commit();
            } else if (mSceneAlarmClock.startHour >= 12) {
                mSp.edit().putInt(TAG, 1).commit();
            }
            if (mSceneAlarmClock.startHour > 24) {
                mSceneAlarmClock.startHour = mSceneAlarmClock.startHour - 12;
            }
        }
        if (mInitSceneAlarmClock.equals(mSceneAlarmClock)) {
            super.finish();
        } else {
            // Any edited alarm is saved as switched on.
            mSceneAlarmClock.setIsOpen(1);
            if (isShowCheck) {
                mHandler.sendEmptyMessage(MSG_SEND_SAVE_DIALOG);
            } else {
                // The user id goes into the device id field before the upload. With no network,
                // the retry dialog is shown instead of sending.
                mSceneAlarmClock.setDeviceId(String.valueOf(GlobalInfo.user.getUserId()));
                if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET) {
                    mHandler.sendEmptyMessage(MSG_SEND_BACK_DIALOG);
                } else {
                    showLoading(R.string.waiting);
                    mDeviceManager.alarmUpdate(mSceneAlarmClock);
                }
            }
        }
    }

    /**
     * The network or save failure dialog. The left button finishes without saving. The right
     * button dismisses it and runs checkBeforeExit(false) again, which either sends the update or
     * shows this dialog again.
     */
    private void showCheckDialogFalse() {
        DialogUtil.showSaveAndNetDialog(PhoneEditClockActivity.this, getString(R.string.net_failed_try_layter),
                getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void leftButton(CommonDialog dialog) {
                        super.leftButton(dialog);
                        PhoneEditClockActivity.super.finish();
                    }

                    @Override
                    public void rightButton(CommonDialog dialog) {
                        super.rightButton(dialog);
                        if (!isExist) {
                            finish();
                        }
                        dialog.dismiss();
                        checkBeforeExit(false);
                    }
                });
    }

    /**
     * The save prompt. The left button drops the edits and finishes. The right button sends the
     * update when a network is available, and otherwise shows a nested retry dialog that behaves
     * like showCheckDialogFalse.
     */
    private void showCheckDialog() {
        DialogUtil.showSaveAndNetDialog(PhoneEditClockActivity.this, getString(R.string.content_modify_save),
                getString(R.string.no_save), getString(R.string.save), new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void leftButton(CommonDialog dialog) {
                        super.leftButton(dialog);
                        PhoneEditClockActivity.super.finish();
                    }

                    @Override
                    public void rightButton(CommonDialog dialog) {
                        super.rightButton(dialog);
                        mSceneAlarmClock.setDeviceId(String.valueOf(GlobalInfo.user.getUserId()));
                        if (NetUtils.getNetworkType(PhoneEditClockActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                            DialogUtil.showSaveAndNetDialog(PhoneEditClockActivity.this, getString(R.string.net_failed_try_layter),
                                    getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                                        @Override
                                        public void onConfirm() {
                                        }

                                        @Override
                                        public void leftButton(CommonDialog dialog) {
                                            super.leftButton(dialog);
                                            PhoneEditClockActivity.super.finish();
                                        }

                                        @Override
                                        public void rightButton(CommonDialog dialog) {
                                            super.rightButton(dialog);
                                            if (!isExist) {
                                                finish();
                                            }
                                            dialog.dismiss();
                                            checkBeforeExit(false);
                                        }
                                    });
                        } else {// update alarm clock
                            mDeviceManager.alarmUpdate(mSceneAlarmClock);
                            showLoading(R.string.waiting);
                        }
                    }

                });
    }

    /**
     * Runs on the main thread. Both the callback and checkBeforeExit post here, so the dialogs and
     * finish happen on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_SUCCESS:
                    hideLoading();
                    // Syncs the snapshot with what was just saved, so a later equals check finds
                    // nothing new to save.
                    mInitSceneAlarmClock.copy(mSceneAlarmClock);
                    // On the first save, the tips dialog is shown, and its buttons finish this
                    // activity. After that, a save finishes directly.
                    if (!noticeTips) {
                        noticeTips = true;
                        PhoneEditClockActivity.showTips(PhoneEditClockActivity.this);
                    } else {
                        finish();
                    }
                    break;
                case MSG_SAVE_FAIL:
                    if (ActivityUtil.isActivityAlive(PhoneEditClockActivity.this)) {
                        hideLoading();
                        Toast.makeText(PhoneEditClockActivity.this, getString(R.string.failed_save_try_again),
                                Toast.LENGTH_SHORT).show();
                        PhoneEditClockActivity.super.finish();
                    }
                    break;
                case MSG_SEND_SAVE_DIALOG:
                    isExist = true;
                    showCheckDialog();
                    break;
                case MSG_SEND_BACK_DIALOG:
                    isExist = true;
                    showCheckDialogFalse();
                    break;
            }
        }
    };

    /**
     * Wake-later stores 9 when on and 0 when off. Smart wake stores 1 or 0 and shows or hides the
     * wake-time item to match.
     */
    @Override
    public void onCheckChanged(SlipButton slipButton, boolean isChecked) {
        switch (slipButton.getId()) {
            case R.id.sb_wake_up_later:
                mSceneAlarmClock.setLazy(isChecked ? 9 : 0);
                break;
            case R.id.sb_wake_up_smart_awake:
                mSceneAlarmClock.setSmartFlag(isChecked ? 1 : 0);
                mSITime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mSceneAlarmClock.startMinute = index;
        }
    };
    /**
     * Stores the raw wheel index as startHour. In 12-hour mode, SleepUtil.ScrollAPM gets the
     * chance to change AM/PM through setTime, and lastPosition is updated only after that call so
     * it compares the new index against the previous one.
     */
    private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            mSceneAlarmClock.startHour = index;
            if (!TimeUtill.HourIs24()) {
                SleepUtil.ScrollAPM(index, lastPosition, newItem, mAPM, new SleepUtil.changeTime() {
                    @Override
                    public void changeTime(boolean isAM) {
                        setTime(isAM);
                    }
                });
                lastPosition = index;
            }
        }
    };
    private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            boolean isAM = index == SleepaceApplication.AM;
            setTime(isAM);
        }
    };

    /**
     * PM adds 12 only to hours below 12, for example 3 becomes 15. AM removes 12 only from hours
     * above 12, for example 15 becomes 3, and 12 stays 12. newItem records the choice, 1 for PM
     * and 0 for AM, for checkBeforeExit.
     */
    private void setTime(boolean isAM) {
        if (!isAM) {
            if (mSceneAlarmClock.startHour < 12) {
                mSceneAlarmClock.startHour = mSceneAlarmClock.startHour + 12;
            }
            newItem = 1;
        } else {
            if (mSceneAlarmClock.startHour > 12) {
                mSceneAlarmClock.startHour = mSceneAlarmClock.startHour - 12;
            }
            newItem = 0;
        }
    }

    /**
     * Handles only callback type 5002, the result of alarmUpdate, and only while the activity is
     * alive. When the scene is active, a success also marks the phone alarm valid and started. A
     * failure shows the retry dialog rather than the save-failed toast.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onDataCallback(CallbackData callbackData) {
            if (ActivityUtil.isActivityAlive(PhoneEditClockActivity.this)
                    && callbackData.getType() == 5002) {
                hideLoading();
                if (callbackData.isSuccess()) {
                    if (GlobalInfo.getSceneStatus()) {
                        GlobalInfo.setPhoneAlarmValid(true);
                        GlobalInfo.mStart = true;
                    }
                    mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MSG_SEND_BACK_DIALOG);
                }
            }
        }

        @Override
        public void onStateChange(IDeviceManager deviceManager, String deviceid,
                                  CONNECTION_STATE state) {
        }
    };

    /**
     * After this, alarmUpdate results are no longer delivered here until onResume registers the
     * callback again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mDeviceManager.unRegistCallBack(mCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    /**
     * Loads the alarm music list for a device type into the cache shared with
     * SelectMusic2Activity, then refreshes the music subtitle.
     */
    class GetMusicListTask extends AsyncTask<Void, Void, List<SleepMusic>> {
        private short deviceType;

        GetMusicListTask(short deviceType) {
            this.deviceType = deviceType;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected List<SleepMusic> doInBackground(Void... params) {
            List<SleepMusic> list;
            // A cached list is returned as is. Otherwise the list is requested with the last
            // musicVersion stored for this device type and language, 0 if there is none. For
            // device -1 in English the key is "musicVersion_-1_en".
            if (SelectMusic2Activity.cachesList.containsKey(deviceType)) {
                list = SelectMusic2Activity.cachesList.get(deviceType);
            } else {
                String local = Locale.getDefault().getLanguage();
                long musicVersion = SPUtils.get("musicVersion_" + deviceType + "_" + local, 0L).longValue();
                HashMap<String, Object> args = new HashMap<>();
                args.put("musicVersion", musicVersion);
                args.put("deviceType", deviceType);
                String msg = NetUtils.post(WebUrlConfig.URL_MUSIC_LIST, args);
                LogUtil.saveLog("music_" + deviceType, msg);
                ArrayList<SleepMusic> musicList = JsonParser.parseMusic(Music.MusicType.ALARM, msg);
                // A size of -1 means parsing gave null. The version and raw response are stored
                // only for a non-empty list. If reading data.musicVersion throws, the version that
                // was sent is stored again.
                int listSize = (musicList == null) ? -1 : musicList.size();
                LogUtil.log(TAG + " download music size1:" + listSize);
                if (listSize > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        musicVersion = jsonObject.optJSONObject("data").optLong("musicVersion");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SPUtils.save("musicVersion_" + deviceType + "_" + local, musicVersion);
                    SPUtils.save("music_" + deviceType + "_" + local, msg);
                }
                // An empty but non-null list is still cached, so later calls for this device type
                // skip the network.
                if (musicList != null) {
                    SelectMusic2Activity.cachesList.put(deviceType, musicList);
                }
                list = musicList;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<SleepMusic> sleepMusics) {
            hideLoading();
            if (mSceneAlarmClock.musicFrom == Music.MusicFrom.XMLY_SINGLE) {
                String musicName = OnlineMusicUtil.getMusicName(mSceneAlarmClock.getMusicSeqid());
                LogUtil.eThrowable(TAG, "onPostExecute============== name:" + musicName);
                if (!TextUtils.isEmpty(musicName)) {
                    mSIMusic.setSubTitle(musicName);
                } else {
                    mSIMusic.setSubTitle(getString(R.string.default_nox2_alarm_music_name));
                }
            } else {
                SleepMusic music = GlobalInfo.getMusic((short) -1, (short) mSceneAlarmClock.getMusicSeqid());
                if (music != null) {
                    mSIMusic.setSubTitle(music.name);
                } else {
                    mSIMusic.setSubTitle(getString(R.string.default_phone_alarm_music_name));
                }
            }
        }
    }
}
