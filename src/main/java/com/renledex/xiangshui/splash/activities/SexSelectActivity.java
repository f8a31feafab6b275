/*
 * Lets the user pick gender 1 or 2, starting from GlobalInfo.user.gender, and on confirm posts the
 * choice to the account-edit endpoint before routing onward by mFrom. The selection state is held
 * in three fields: mSelectedIndex, mInitSelectedIndex and the mSexChanged flag derived from them.
 * SaveUserInfoTask does the network work off the main thread. It refreshes the tutorial course
 * list shared with HomeFragment, posts the edit, replaces the global user and, after registration,
 * stores login preferences and the sleep remind config. The back key either routes straight on or
 * offers to save, depending on mFrom and whether a gender exists.
 */
package com.renledex.xiangshui.splash.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.scenes.HomeFragment;
import com.renledex.xiangshui.scenes.bean.TutorialBean;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SexSelectActivity extends BaseNetActivity implements View.OnClickListener {

    /**
     * Relative path passed to NetUtils.post by the save task.
     */
    public static final String URL_EDIT_USERINFO = "/pro/account/user/edit";

    private ImageView mIVSelectMan, mIVSelectWoman;
    private Button mSexConfirm;
    private TextView mManSex, mWomnSex;
    /**
     * Gender codes: 1 is man, 2 is woman, and 0 means none was chosen. mSelectedIndex is the
     * current choice and mInitSelectedIndex is the gender the screen opened with.
     */
    private int mSelectedIndex = 1, mInitSelectedIndex = 1;
    /**
     * True while the current choice differs from the opening gender. It is set by select,
     * recomputed before upload and cleared after a successful save.
     */
    private boolean mSexChanged;

    /**
     * Created on the first save by the task's onPreExe and reused on later saves.
     */
    private LoadingDialog loadingDialog;
    /**
     * The "user" preferences file, where the registration flow stores account, password and
     * profile JSON.
     */
    private SharedPreferences loginPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_select);
        loginPref = getSharedPreferences("user", Context.MODE_PRIVATE);

        // Both indexes start from the global user, so nothing counts as changed until the user
        // taps the other option.
        mInitSelectedIndex = mSelectedIndex = GlobalInfo.user.gender;
        mIVSelectMan = (ImageView) findViewById(R.id.sex_select_man);
        mIVSelectWoman = (ImageView) findViewById(R.id.sex_select_female);
        mIVSelectMan.setOnClickListener(this);
        mIVSelectWoman.setOnClickListener(this);
        mManSex = (TextView) findViewById(R.id.userinfo_item_man);
        mWomnSex = (TextView) findViewById(R.id.userinfo_item_female);
        mSexConfirm = (Button) findViewById(R.id.sex_select_bt_confirm);
        mSexConfirm.setOnClickListener(this);
        // Paints the initial state; a stored gender of 0 leaves both options unselected.
        select(mSelectedIndex);
    }

    @Override
    public void init(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sex_select_man:
                select(1);
                break;
            case R.id.sex_select_female:
                select(2);
                break;
            case R.id.sex_select_bt_confirm:
                // Connectivity is checked before any request; when offline, only a toast is shown
                // and the screen stays.
                if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET) {
                    Toast.makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                } else {
                    saveUserInfo();
                }
                break;
        }
    }

    /**
     * Records the choice, updates the change flag and repaints both options. Example: if the
     * screen opened with 1 and the user taps woman, select(2) sets mSexChanged to true; tapping
     * man again sets it back to false.
     */
    private void select(int sex) {
        mSelectedIndex = sex;
        mSexChanged = (mInitSelectedIndex != sex);
        if (sex == 1) {
            mIVSelectMan.setImageResource(R.drawable.login_icon_man_sel);
            mIVSelectWoman.setImageResource(R.drawable.login_icon_woman_nor);
            mManSex.setTextColor(getResources().getColor(R.color.COLOR_2));
            mWomnSex.setTextColor(getResources().getColor(R.color.COLOR_4));
        } else if (sex == 2) {
            mIVSelectMan.setImageResource(R.drawable.login_icon_man_nor);
            mIVSelectWoman.setImageResource(R.drawable.login_icon_woman_sel);
            mManSex.setTextColor(getResources().getColor(R.color.COLOR_4));
            mWomnSex.setTextColor(getResources().getColor(R.color.sex_selected_woman));
        } else {
            mIVSelectMan.setImageResource(R.drawable.login_icon_man_nor);
            mIVSelectWoman.setImageResource(R.drawable.login_icon_woman_nor);
            mManSex.setTextColor(getResources().getColor(R.color.COLOR_4));
            mWomnSex.setTextColor(getResources().getColor(R.color.COLOR_4));
        }
    }

    /**
     * Uploads only when checkUserInfo accepts the selection.
     */
    private void saveUserInfo() {
        if (checkUserInfo()) {
            uploadUserInfo();
        }
    }

    private void uploadUserInfo() {
        HashMap<String, Object> args = new HashMap<>();

        mSexChanged = (mInitSelectedIndex != mSelectedIndex);
        // Gender is sent when it changed, and always after registration, even if the user kept the
        // opening value. Example: from login, opened with 1 and confirmed with 1, args stays empty
        // and goWhere runs without a request.
        if (mSexChanged || mFrom.equals("RegisterActivity")) {
            args.put("gender", String.valueOf(mSelectedIndex));
        }
        if (args.size() > 0) {
            new SaveUserInfoTask(this, args).execute();
        } else {
            goWhere();
        }
    }

    @Override
    public void onHttpCallback(int reqType, BaseBean resData) {
    }

    /**
     * Routes by mFrom. Registration and password setup both open GuideActivity and pass mFrom
     * along; login opens MainActivity only once a gender exists; any other source just closes.
     */
    private void goWhere() {
        Log.e(TAG, "goWhere================== mFrom = " + mFrom);
        if ("RegisterActivity".equals(mFrom)) {
            // The banner fetch runs on its own thread and is not awaited; the activity finishes
            // right away. The result is cached under value_banner only when its status is 0.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 获取并保存数据
                    try {
                        String bannerResult = NetUtils.post(WebUrlConfig.SCENE_BANNER, null, false);
                        if (!TextUtils.isEmpty(bannerResult)) {
                            JSONObject json = new JSONObject(bannerResult);
                            int result = json.optInt("status");
                            if (result == 0) {
                                mSp.edit().putString("value_banner", bannerResult).commit();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Intent intent = new Intent(mContext, GuideActivity.class);
            intent.putExtra("from", mFrom);
            startActivity4I(intent);
            finish();
        } else if ("PasswordSetActivity".equals(mFrom)) {
            Intent intent = new Intent(mContext, GuideActivity.class);
            intent.putExtra("from", mFrom);
            startActivity4I(intent);
            finish();
        } else if ("login".equals(mFrom)) {
            // With gender still 0, the activity closes without opening the main screen.
            if (GlobalInfo.user.gender != 0) {
                startActivity(MainActivity.class);
            }
            finish();
        } else {
            finish();
        }
    }

    /**
     * Rejects selection 0 with a tip dialog and returns false; any other value passes.
     */
    private boolean checkUserInfo() {
        boolean res = false;
        if (mSelectedIndex == 0) {
            DialogUtil.showTips(this, R.string.userinfo_sex_empty);
        } else {
            res = true;
        }
        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, and other keys go to the superclass.
        boolean b = true;
        Log.e(TAG, "onKeyDown=========== mFrom = " + mFrom);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After registration, back skips the save prompt and routes on directly.
            if ("RegisterActivity".equals(mFrom)) {
                goWhere();
            } else if (GlobalInfo.user.gender != 0 || checkUserInfo()) {
                saveUserInfo(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goWhere();
                    }
                });
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Asks whether to save a changed gender; the cancel listener runs after the dialog is dismissed.
     */
    private void saveUserInfo(final View.OnClickListener cancelListener) {
        // With no change and a gender already stored, it leaves without prompting. Otherwise a
        // dialog offers cancel, which dismisses and runs the listener, or OK, which dismisses and
        // runs the validating saveUserInfo().
        if (!mSexChanged && GlobalInfo.user.gender != 0) {
            goWhere();
        } else {
            final Dialog dialog = new Dialog(this, R.style.myDialog);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_common_defaultlayout, null);
            TextView tvTile = (TextView) v.findViewById(R.id.tv_title);
            tvTile.setVisibility(View.GONE);
            TextView tvContent = (TextView) v.findViewById(R.id.tv_content);
            tvContent.setText(R.string.confirm_save_data);

            TextView tvBack = (TextView) v.findViewById(R.id.tv_close);
            tvBack.setText(R.string.cancel);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
            TextView tvSave = (TextView) v.findViewById(R.id.tv_ok);
            tvSave.setText(R.string.ok);
            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    saveUserInfo();
                }
            });
            dialog.setContentView(v);
            dialog.show();
        }
    }

    /**
     * onPreExe shows the loading dialog, and doInBackground returns true only when the edit post
     * answers with status 0. onPostExecute then either toasts and routes on, or shows the
     * network-failure tip.
     */
    class SaveUserInfoTask extends BaseTask<Void, Void, Boolean> {

        private HashMap<String, Object> args;
        private MusicComparator musicComparator = new MusicComparator();

        SaveUserInfoTask(Context context, HashMap<String, Object> args) {
            super(context);
            this.args = args;
        }

        @Override
        protected void onPreExe() {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(SexSelectActivity.this.mContext);
                loadingDialog.setMessage(R.string.waiting);
                loadingDialog.show();
            } else {
                loadingDialog.setMessage(R.string.waiting);
                loadingDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // 课程
                short deviceType = SceneUtils.getSleepHelpDeviceType(100);
                Map<String, Object> summaryArgs = new HashMap<>();
                summaryArgs.put("deviceType", deviceType);
                // Requests course records 0 through 100.
                summaryArgs.put("startNum", 0);
                summaryArgs.put("endNum", 100);

                String mTutorialResult = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_TUTORIAL_SUMMARY2, summaryArgs, true);
                if (!TextUtils.isEmpty(mTutorialResult)) {
                    try {
                        Gson gson = new Gson();
                        TutorialBean t = gson.fromJson(mTutorialResult, TutorialBean.class);
                        List<TutorialBean.DataBean.RecordListBean> recordListBeanList = null;
                        if (t != null && t.getData() != null) {
                            recordListBeanList = t.getData().getRecordList();
                        }
                        // The shared HomeFragment list is replaced only by a non-empty result, so
                        // an empty or unparsable response keeps the previous list. The raw JSON is
                        // saved per user under a key that includes the device type.
                        if (recordListBeanList != null && recordListBeanList.size() > 0) {
                            HomeFragment.mRecordListBeanList.clear();
                            HomeFragment.mRecordListBeanList.addAll(recordListBeanList);
                            SPUtils.saveWithUserId("user_course_list_" + (int) SceneUtils.getSleepHelpDeviceType(100), mTutorialResult);
                        }
                    } catch (Exception e) {
                        LogUtil.e("TAG", "gson error");
                    }
                }
                // 编辑资料
                String res = NetUtils.post(URL_EDIT_USERINFO, args, false);
                LogUtil.showMsg(SexSelectActivity.this.TAG + " edit res:" + res);
                // A null response or a nonzero status falls through to return false, and a
                // JSONException does the same.
                if (res != null) {
                    JSONObject json = new JSONObject(res);
                    if (json.optInt("status") == 0) {
                        JSONObject data = json.optJSONObject("data");
                        User user = JsonParser.parseUserInfo(data);
                        // The new User is built from the response data, so the password is carried
                        // over from the current global user before it is replaced.
                        user.password = GlobalInfo.user.password;
                        GlobalInfo.setCurrentUser(user);
                        // Registration also persists the account, password and profile JSON, then
                        // loads the sleep config. An empty sleep-config response or a nonzero
                        // status still returns true, but malformed JSON throws into the catch and
                        // returns false.
                        if ("RegisterActivity".equals(mFrom)) {
                            SharedPreferences.Editor editor = loginPref.edit();
                            editor.putString("account", GlobalInfo.user.email);
                            editor.putString("password", GlobalInfo.user.password);
                            editor.putString("userInfo", data.toString());
                            editor.commit();
                            res = NetUtils.post(WebUrlConfig.URL_GET_SLEEP_CONFIG, null, false);
                            LogUtil.showMsg(SexSelectActivity.this.TAG + " sleepConfig get res:" + res);
                            if (!TextUtils.isEmpty(res)) {
                                json = new JSONObject(res);
                                if (json.optInt("status") == 0) {
                                    data = json.optJSONObject("data");
                                    JSONObject jsonRemind = data.optJSONObject("remind");
                                    if (jsonRemind != null) {
                                        GlobalInfo.sleepConfig.sleepRemind = JsonParser.parseSleepRemind(jsonRemind);
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismisses the dialog shown by onPreExe.
            loadingDialog.dismiss();
            if (result) {
                // Cleared so that a later saveUserInfo(listener) check sees no pending change.
                mSexChanged = false;
                String msgRes = getString(R.string.save_data_success);

                if ("RegisterActivity".equals(mFrom)) {
                    // After registration, a welcome text replaces the generic save message.
                    msgRes = StringUtil.stringNameReplace(R.string.welcome_sleepace, 1000);
                }
                Toast.makeText(SexSelectActivity.this, msgRes, Toast.LENGTH_SHORT).show();
                goWhere();
            } else {
                DialogUtil.showTips(SexSelectActivity.this, getString(R.string.net_failed_try_layter));
            }
        }
    }
}
