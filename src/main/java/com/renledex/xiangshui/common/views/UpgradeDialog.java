/*
 * Non-cancelable update prompt for either the app or a device, with its text prepared in the
 * constructor from a VersionInfo held in GlobalInfo. A hardware value of -1 picks the app's
 * version info; any other value is passed to GlobalInfo.getDeviceVersion. onCreate shows the title
 * and the possibly reformatted notes, and it hides the ignore and close controls for a forced
 * update. Every button tap dismisses the dialog and then reports the choice to the
 * OperationListener, if one is set.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class UpgradeDialog extends Dialog{
    public String TAG = this.getClass().getSimpleName();
    private TextView tvTitle;
    private TextView tvUpdateInfo;
    private Button btnUpgrade;
    private Button btnIgnor;
    private ImageView ivCancel;

    private String title;
    private String updateInfo;
    private VersionInfo versionInfo;
    private OperationListener operationListener;

    private UpgradeDialog(Context context, int theme) {
        super(context, theme);
    }

    public UpgradeDialog(Context context, short hardware) {
        super(context, R.style.Dialog_FullScreen);
        if (hardware == -1) {
            versionInfo = GlobalInfo.appVerInfo;
            title = context.getString(R.string.upgrade_app_title, versionInfo.newVerName);
        } else {
            versionInfo = GlobalInfo.getDeviceVersion(hardware);
            title = context.getString(R.string.upgrade_dev_title, versionInfo.newVerName);
        }
        updateInfo = versionInfo.updateInfo;
        // Notes that contain both brackets are treated as a JSON array of strings and joined one
        // per line, so ["Fix A","Add B"] becomes "Fix A\nAdd B\n". If parsing fails the raw text
        // is kept, because updateInfo is only replaced after the loop completes.
        if (!TextUtils.isEmpty(updateInfo) && updateInfo.indexOf("[") != -1 && updateInfo.indexOf("]") != -1) {
            try {
                String tmp = "";
                JSONArray jaMsg = new JSONArray(updateInfo);
                int size = jaMsg.length();
                for (int i = 0; i < size; i++) {
                    tmp += jaMsg.optString(i) + "\n";
                }
                updateInfo = tmp;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvUpdateInfo = (TextView) findViewById(R.id.tv_updateinfo);
        btnUpgrade = (Button) findViewById(R.id.btn_upgrede);
        btnIgnor = (Button) findViewById(R.id.btn_ignore);
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);

        tvTitle.setText(title);
        tvUpdateInfo.setText(updateInfo);
        tvUpdateInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnUpgrade.setOnClickListener(clickListener);
        btnIgnor.setOnClickListener(clickListener);
        ivCancel.setOnClickListener(clickListener);
        // An updateType of 2 leaves only the upgrade button, and since the dialog is also not
        // cancelable, the user can close it only by choosing upgrade.
        if (versionInfo.updateType == 2) {
            btnIgnor.setVisibility(View.GONE);
            ivCancel.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed first, so a tap closes it even when no listener is set.
            dismiss();
            if (operationListener != null) {
                if (v == btnUpgrade) {
                    operationListener.onUpgrade();
                } else if (v == btnIgnor) {
                    operationListener.onIgnor();
                } else if (v == ivCancel) {
                    operationListener.onClose();
                }
            }
        }
    };

    /**
     * The listener is read at click time, so it may be set before or after show.
     */
    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public interface OperationListener {
        void onUpgrade();
        void onIgnor();
        void onClose();
    }
}
