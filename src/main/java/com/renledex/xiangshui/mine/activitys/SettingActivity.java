/*
 * Settings screen. On init it inflates and binds the layout, restores the keep-in-front switch and
 * the temperature unit from preferences, and hides the mGoogleFit row. Changing the switch saves
 * the flag and broadcasts the change. Changing the unit saves it per user and posts it to the
 * server when it differs from the stored value. Each resume sums the cache directories on a worker
 * thread and passes the formatted size through mHandler to the clear-cache row. Row clicks open
 * other screens or web pages, or, after confirmation, run ClearCacheTask, which deletes friend
 * data and cached files and reports the result.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.DetailDao;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.FileUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.util.HashMap;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity{

    /**
     * Message code that marks cache-size results, so handleMessage can recognise them.
     */
    private final static int WHAT_CACHE_FILE_SIZE = 20001;

    /**
     * Holds the running clear task. A new clear starts only while this is null, and onPostExecute
     * sets it back to null while the activity is alive, so repeated confirmations cannot start a
     * second task.
     */
    private ClearCacheTask mClearCacheTask;

    @InjectView(R.id.setting_item_clear_cache)
    SettingItem mSiClearCache;
    @InjectView(R.id.setting_item_sb_activity_front)
    SlipButton mSbActivityFront;//保持前台

    @InjectView(R.id.setting_rb_unit_c)
    RadioButton mRbUnitC;
    @InjectView(R.id.setting_rb_unit_f)
    RadioButton mRbUnitF;
    @InjectView(R.id.rl_tem_container)
    RelativeLayout mTemContainer;//温度单位


    @InjectView(R.id.setting_rg_unit)
    RadioGroup mRgUnit;
    @InjectView(R.id.setting_item_google_fit)
    SettingItem mGoogleFit;


    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.activity_mine_settings);
        // Binding has to follow setContentView, because the injector's lookups need the inflated
        // views.
        ButterKnife.inject(this);
        boolean isActivityFront = mSp.getBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, false);
        mSbActivityFront.setChecked(isActivityFront);
        mSbActivityFront.SetOnChangedListener(new SlipButton.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(SlipButton sb, boolean checkState) {
                // The new state is compared with the stored flag, so saving and broadcasting
                // happen only on a real change. For example, if the stored flag is true and the
                // switch reports true, nothing happens.
                boolean isActivityFront = mSp.getBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, false);
                if (checkState != isActivityFront){
                    notifyKeepActivityChange(checkState);
                }

            }
        });



        // The listener is attached before the stored unit is restored. The restoring setChecked
        // therefore passes through onCheckedChangeListenerImpl, which saves the same value and
        // posts nothing because old and new units match.
        mRgUnit.setOnCheckedChangeListener(onCheckedChangeListenerImpl);
        // 1 means Celsius, 2 means Fahrenheit, and 1 is the default. Any other stored value leaves
        // both buttons unchecked.
        int UnitTemp = SPUtils.getWithUserId("the_temperature_unit", 1);
        if (UnitTemp == 1){
            mRbUnitC.setChecked(true);
        }else if (UnitTemp == 2){
            mRbUnitF.setChecked(true);
        }


        mGoogleFit.setVisibility(View.GONE);


    }
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListenerImpl = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
             //摄氏1，华氏2
            int oldUnit = SPUtils.getWithUserId("the_temperature_unit", 1);
            // An unrecognised id saves nothing and leaves newUnit at 1 for the comparison below.
            int newUnit = 1;
            switch (checkedId) {
                case R.id.setting_rb_unit_c://摄氏
                    SPUtils.saveWithUserId("the_temperature_unit", 1);
                    newUnit = 1;
                    break;
                case R.id.setting_rb_unit_f://华氏
                    SPUtils.saveWithUserId("the_temperature_unit", 2);
                    newUnit = 2;

                    break;
                default:
                    break;
            }
            // Only a real change is synced. For example, stored 1 and Fahrenheit picked gives
            // newUnit 2 and posts temperatureType 2. Picking Celsius again while 1 is stored posts
            // nothing.
            if(newUnit != oldUnit){
                LogUtil.eThrowable(TAG, "温度单位变化，同步到云端");
                HashMap<String, Object> params = new HashMap<>();
                params.put("temperatureType", newUnit);
                NetUtils.executPost(SettingActivity.this, WebUrlConfig.URL_EDIT_USER_EXT_INFO, params);
            }
        }
    };

    private void notifyKeepActivityChange(boolean checkState) {
        // commit writes synchronously, so receivers of the broadcast read the new flag when they
        // check the preference.
        mSp.edit().putBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, checkState).commit();
        sendBroadcast(new Intent("brocast_keep_activity_front_change"));

    }



    @Override
    protected void onResume() {
        super.onResume();
        // The size is recomputed on every resume, so it reflects changes made while the screen was
        // hidden.
        getCacheFirSizeAsyn();
    }

    /**
     * Walking the file system runs off the main thread. The result goes through mHandler because
     * the row must be updated on the main thread.
     */
    private void getCacheFirSizeAsyn(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sizeStr = getCacheFirSize();
                mHandler.obtainMessage(WHAT_CACHE_FILE_SIZE, sizeStr).sendToTarget();
            }
        }).start();
    }

    /**
     * Adds up only the CACHE_PATHS entries that exist, so missing paths add 0, and formats the
     * total with FileUtil.convertFileSize.
     */
    private String getCacheFirSize(){
        long size = 0;
        for(int i = 0; i < Constants.CACHE_PATHS.length; i ++){
            File file = new File(Constants.CACHE_PATHS[i]);
            if(file.exists()){
                long fileFize = getFileSize(file);
                LogUtil.logE(TAG + "文件夹：" + Constants.CACHE_PATHS[i] + "   大小：" + fileFize);
                size += fileFize;
            }
        }

        return FileUtil.convertFileSize(size);
    }

    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper. Here
     * that is the thread that creates the activity, so handleMessage runs where views may be
     * touched.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == WHAT_CACHE_FILE_SIZE){
                mSiClearCache.setSubTitle(msg.obj.toString());
            }
        }
    };

    /**
     * Recurses into subdirectories and sums only plain file lengths. For example, a folder holding
     * a 10-byte file and a subfolder with a 5-byte file gives 15.
     */
    private long getFileSize(File file){
        long fileSize = 0l;
        if(file.isDirectory()){
            File[] files = file.listFiles();
            for(int i = 0; i < files.length; i ++){
                File f = files[i];
                if(f.isDirectory()){
                    fileSize += getFileSize(f);
                }else {
                    fileSize += f.length();
                }

            }

        }else {
            fileSize += file.length();
        }
        return fileSize;

    }

    @Override
    @OnClick({R.id.about_item_terms, R.id.setting_item_about, R.id.setting_item_account, R.id.setting_item_google_fit,
            R.id.setting_item_help, R.id.setting_item_clear_cache, R.id.setting_item_activity_front})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.setting_item_clear_cache://清除缓存
                DialogUtil.showBottomOutAlertDialog(mContext, R.string.clear_cache_tips, R.string.clear_cache,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The confirm button starts a task only when none is running.
                                if (mClearCacheTask == null) {
                                    mClearCacheTask = new ClearCacheTask(mContext);
                                    mClearCacheTask.execute();
                                }
                            }
                        });
                break;
            case R.id.setting_item_activity_front://App在前台
                // The row flips the switch from the stored flag rather than from its shown state.
                // Any save or broadcast goes through the switch's change listener.
                boolean isActivityFront = mSp.getBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, false);
                mSbActivityFront.setChecked(!isActivityFront);
                break;
            case R.id.setting_item_about://关于
                startActivity(AboutActivity.class);
                break;
            case  R.id.setting_item_google_fit:
                startActivity(SynchronousDataActivity.class);
            	break;
            case R.id.setting_item_account://个人资料
                 startActivity(AccountManagerActivity.class);
                 break;
            case R.id.setting_item_help:
                  // The help page URL comes from SleepUtil and opens in WebViewActivity with the
                  // extras that page reads.
                  String url = SleepUtil.getDescUrl("faqs");
                  Intent intent = new Intent(this, WebViewActivity.class);
                  intent.putExtra("extra_url",  url);
                  intent.putExtra("extra_need_host", false);
                  intent.putExtra("extra_show", false);
                  intent.putExtra("extra_title", getString(R.string.help_center));

                  startActivity(intent);
                  break;
            case R.id.about_item_terms://使用条款
                 String urlTerms = SleepUtil.getDescUrl("terms");
                 Intent intents = new Intent(this, WebViewActivity.class);
                 intents.putExtra("extra_show", false);
                 intents.putExtra("extra_from", TAG);
                 intents.putExtra("extra_need_host", false);
                 intents.putExtra("extra_title", getString(R.string.sleepace_terms_of_use));
                 if (SleepUtil.isSimpleChinese()) {

                      intents.putExtra("extra_url",  urlTerms);
                 } else {

                      intents.putExtra("extra_url",  urlTerms);
                 }

                 startActivity(intents);
                 break;


        }
    }


    /**
     * Clears user-related cached data off the main thread. onPreExecute shows a loading dialog,
     * doInBackground deletes the data, and onPostExecute closes the dialog, shows a tip and frees
     * the activity's task slot.
     */
    class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;
        private LoadingDialog mDialog;

        public ClearCacheTask(Context context){
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once per task instance and reused if shown again.
            if (mDialog == null) {
                mDialog = new LoadingDialog(mContext);
            }
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            SummaryDao sunDao =new SummaryDao();
            DetailDao detailDao = new DetailDao();
            AnalysisDao analysisDao = new AnalysisDao();
            int userId = GlobalInfo.user.getUserId();
            // A user id of 0 returns false before anything is deleted, so onPostExecute shows the
            // failure tip.
            if(userId == 0){
                return result;
            }
            // Each DAO removes its friend data for the current user id.
            sunDao.deleteFriendData(userId);
            detailDao.deleteFriendData(userId);
            analysisDao.deleteFriendData(userId);
            SleepDataRemarkDao sdrDao = new SleepDataRemarkDao();
            sdrDao.clearFriendSleepData(userId);

            for(int i = 0; i < Constants.CACHE_PATHS.length; i ++){
                File file = new File(Constants.CACHE_PATHS[i]);
                if(file.exists()){
                    deleteFile(file);
                }
            }
            // After deletion the size is recomputed and posted to mHandler from this background
            // thread, so the row shows the new total.
            String firSize = getCacheFirSize();
            mHandler.obtainMessage(WHAT_CACHE_FILE_SIZE, firSize).sendToTarget();

            // The result becomes true only after the player's play cache is cleared. The music
            // download list is cleared last.
            XmPlayerManager player = XmPlayerManager.getInstance(mContext);
            player.clearPlayCache();
            result = true;
            SleepMusic.clearDownloadList();
            return result;
        }

        /**
         * Deletes files at any depth but leaves every directory in place, so the cache paths
         * themselves remain. Entries that are neither files nor directories are skipped.
         */
        public void deleteFile(File file){
            if(file.isDirectory()){
                File[] files = file.listFiles();
                for(int i = 0; i < files.length; i ++){
                    File f = files[i];
                    if(f.isDirectory()){
                        deleteFile(f);
                    }else if(f.isFile()){
                        f.delete();
                    }

                }

            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // If the activity is gone, no dialog or tip is touched, and mClearCacheTask is left as
            // it is.
            if(!ActivityUtil.isActivityAlive(SettingActivity.this)){
                return;
            }

            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            if (aBoolean) {
                DialogUtil.showTips(mContext, getString(R.string.clear_success));
            } else {
                DialogUtil.showTips(mContext, getString(R.string.clear_failed));
            }

            // Freeing the slot lets the next confirmation start a new clear.
            mClearCacheTask = null;
        }
    }

}
