/*
 * Shows the app's version, whether a newer one is known, a terms-of-use link and a button that
 * deletes the crash log files. init reads GlobalInfo.appVerInfo to fill the texts. onClick reads
 * it again to decide whether the update item opens UpgradeActivity.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.utils.CrashHandler;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepUtil;

import java.io.File;

public class AboutActivity extends BaseActivity {

    @InjectView(R.id.about_tv_app_version)
    TextView tv_app_version;

    @InjectView(R.id.about_item_update)
    SettingItem item_update;

    @InjectView(R.id.clear_data)
    Button mBtnClearData;


    @Override
    public void init(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_mine_about);
        // Must follow setContentView, since binding looks the views up in the content just set.
        ButterKnife.inject(this);
        tv_app_version.setText(getString(R.string.cur_app_version, GlobalInfo.appVerInfo.curVerName));
        // A null curVerName falls back to the installed package's versionName; if that lookup
        // fails, the text set just above stays.
        if (GlobalInfo.appVerInfo.curVerName == null) {
            //检查版本没有成功，获取应用自身的版本名称
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                tv_app_version.setText(getString(R.string.cur_app_version, info.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            tv_app_version.setText(getString(R.string.cur_app_version, GlobalInfo.appVerInfo.curVerName));
        }

        // Compares version codes, not names. For example, newVerCode 12 against curVerCode 10
        // shows the update-to text with newVerName, while an equal or lower code shows the
        // newest-version text.
        if(GlobalInfo.appVerInfo.newVerCode > GlobalInfo.appVerInfo.curVerCode) {
            item_update.setSubTitle(getString(R.string.update_to, GlobalInfo.appVerInfo.newVerName));
        }else{
            item_update.setSubTitle(getString(R.string.newest_version));
        }
    }

    @OnClick({R.id.about_item_update, R.id.about_item_terms, R.id.clear_data})
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.about_item_update:
            // Same check as in init, so when no newer code is known the click does nothing.
            if(GlobalInfo.appVerInfo.newVerCode > GlobalInfo.appVerInfo.curVerCode) {
                Intent intent = new Intent(mContext, UpgradeActivity.class);
                intent.putExtra("from", "login1");
                startActivity(intent);
            }
            break;
        case R.id.about_item_terms:
            // Terms open in a WebViewActivity, tagged with this activity's TAG under extra_from.
            String url = SleepUtil.getDescUrl("terms");
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_show", false);
            intent.putExtra("extra_from", TAG);
            intent.putExtra("extra_need_host", false);
            intent.putExtra("extra_title", getString(R.string.sleepace_terms_of_use));
            if (SleepUtil.isSimpleChinese()) {
                intent.putExtra("extra_url", url);
            } else {
                intent.putExtra("extra_url", url);
            }
            startActivity(intent);
            break;

            case R.id.clear_data:
                // Deletes the files under CrashHandler.LOG_DIR; nothing on screen changes
                // afterwards.
                CrashHandler.deleteAllFiles(new File(CrashHandler.LOG_DIR));
                break;
        default:
            break;
        }
    }

}
