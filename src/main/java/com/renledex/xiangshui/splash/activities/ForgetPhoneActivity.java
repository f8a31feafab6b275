/*
 * Collects a phone number for password recovery and hands it to CheckoutActivity. The submit
 * button is enabled only when the field holds exactly 11 characters. On a tap, the trimmed text
 * must also pass CheckInvalidUtils.checkPhoneNumber. If it passes, the number is sent on as
 * USER_ID with USER_METHOD 2 and the SET_PASSWORD marker; if not, a format toast is shown. The
 * header's left view finishes the activity.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.utils.CheckInvalidUtils;

/**
 * Also registered as a TextWatcher on the number field, but its own three callbacks are empty; the
 * anonymous watcher in initEvent is the one that updates the button.
 */
public class ForgetPhoneActivity extends BaseNetActivity implements TextWatcher {
	private TextView forget_phone_country;
	private EditText forget_phone_num;
	private Button forget_phone_submit;

	@Override
	protected void onHttpCallback(int taskId, BaseBean resultBean) {

	}

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_phone);
		initView();
	}

	private void initView() {
		TextView header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(getString(R.string.forget_psw_phone));
		forget_phone_country = (TextView) findViewById(R.id.forget_phone_country);
		forget_phone_num = (EditText) findViewById(R.id.forget_phone_num);
		forget_phone_submit = (Button) findViewById(R.id.forget_phone_submit);
		initEvent();
	}

	private void initEvent() {
		forget_phone_num.addTextChangedListener(this);
		forget_phone_submit.setOnClickListener(this);
		findViewById(R.id.header_tv_left).setOnClickListener(this);

		// Applies the disabled look straight away, since the field starts empty.
		enableOrUnableConfirmButton();
		forget_phone_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				enableOrUnableConfirmButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void enableOrUnableConfirmButton() {
		Editable editable = forget_phone_num.getText();
		// Length counts raw characters, spaces included. "138 0000 000" has 12 and stays disabled,
		// while any 11 characters enable the button, leaving the real check to onClick.
		if (editable.length() != 11) {
			forget_phone_submit.setEnabled(false);
			forget_phone_submit.setTextColor(getResources().getColor(R.color.COLOR_9_20));
			forget_phone_submit.setBackgroundResource(R.drawable.bt_unable_type);
		} else {
			forget_phone_submit.setEnabled(true);
			forget_phone_submit.setTextColor(getResources().getColor(R.color.COLOR_9));
			forget_phone_submit.setBackgroundResource(R.drawable.bt_bg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_phone_submit:
			// Trimmed before checkPhoneNumber, so spaces at either end that counted toward the 11
			// are not part of the number that is checked.
			String phoneNum = forget_phone_num.getText().toString().trim();
			boolean isphone = CheckInvalidUtils.checkPhoneNumber(phoneNum);
			if(isphone){
				Intent intent = new Intent(ForgetPhoneActivity.this, CheckoutActivity.class);
				if (isphone)
					intent.putExtra("USER_METHOD", 2);
				intent.putExtra("USER_ID", phoneNum);
				// CheckoutActivity passes this marker on unchanged to PasswordSetActivity.
				intent.putExtra("SET_PASSWORD", "set_psd");
				startActivity(intent);
			}else{
				// A rejected number only gets a toast with a fixed message; the screen stays open.
				Toast.makeText(ForgetPhoneActivity.this, "格式不正确", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.header_tv_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
