/*
 * Lets the user type a Wi-Fi network name by hand and pick its security type from the safe_way
 * string array, then returns both to the calling activity. OK puts the typed text under "ssid" and
 * the chosen array index under "safeWayIdx" into a RESULT_OK result and finishes. A text watcher
 * keeps OK enabled only while the name is non-empty.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.PopupOptionDialog;

public class AddNetworkActivity extends BaseActivity {
    private EditText etName;
    private TextView tvSafeWay;
    private Button btnOK;

    private String[] safeWay;
    /**
     * Index into safeWay that starts at 0, so the first entry is sent back if the user never opens
     * the picker.
     */
    private int safeWayIdx = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_network);
        ButterKnife.inject(this);
        findView();
        // Listeners are attached before initUI, so clearing the name there runs the watcher and
        // leaves OK disabled until something is typed.
        initListener();
        initUI();
    }

    public void findView() {
        etName = (EditText) findViewById(R.id.et_wifi_ssid);
        tvSafeWay = (TextView) findViewById(R.id.tv_safe_way);
        btnOK = (Button) findViewById(R.id.btn_ok);
    }

    public void initListener() {
        btnOK.setOnClickListener(this);
        tvSafeWay.setOnClickListener(this);
        etName.addTextChangedListener(textWatcher);
    }

    public void initUI() {
        mHeaderView.setTitle(R.string.other_network);
        safeWay = getResources().getStringArray(R.array.safe_way);
        tvSafeWay.setText(safeWay[safeWayIdx]);
        etName.setText(null);
    }

    @Override
    public void onClick(View v) {
        if (v == btnOK) {
            // The SSID is sent back exactly as typed, with no trimming.
            String ssid = etName.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("ssid", ssid);
            intent.putExtra("safeWayIdx", safeWayIdx);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v == tvSafeWay) {
            PopupOptionDialog optionDialog = new PopupOptionDialog(mContext);
            optionDialog.setMenuItems(safeWay);
            optionDialog.setOnItemClickListener(new PopupOptionDialog.OnItemClickListener() {
                @Override
                public void onItemClick(PopupOptionDialog dialog, int position) {
                    // Picking the entry already selected changes nothing; otherwise the index and
                    // label update and are returned later on OK.
                    if (safeWayIdx != position) {
                        safeWayIdx = position;
                        tvSafeWay.setText(safeWay[safeWayIdx]);
                    }
                }
            });
            optionDialog.show();
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only length is checked, so a name made of spaces still enables OK.
            if (TextUtils.isEmpty(s.toString())) {
                btnOK.setEnabled(false);
            } else {
                btnOK.setEnabled(true);
            }
        }
    };

}
