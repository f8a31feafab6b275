/*
 * Runs the login screen. It restores saved credentials and keeps the login button enabled only
 * while both fields hold text. Sign-in goes either by account and password or through Umeng
 * authorisation of the WEIXIN platform. Both paths hand off to background work, LoginTask calling
 * SleepUtil.CommonLoginMethod or ThirdLogin, and share members, go2Where, mHandler and count with
 * the activity. On success goWhere picks the next screen from go2Where and the user's gender; a
 * failed automatic login falls back to loginOffLine. A hidden list, reached by repeated taps,
 * switches WebUrlConfig environments or toggles logging.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.SynDataActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.ThirdLogin;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseNetActivity {
	@InjectView(R.id.head_iv_back)
	ImageView headIvBack;
	@InjectView(R.id.head_tv_title)
	TextView headTvTitle;
	@InjectView(R.id.head_right)
	TextView headRight;
	@InjectView(R.id.login_tv_id)
	TextView loginTvId;
	@InjectView(R.id.login_account)
	EditText loginAccount;
	@InjectView(R.id.login_tv_psw)
	TextView loginTvPsw;
	@InjectView(R.id.login_password)
	EditText loginPassword;
	@InjectView(R.id.login_password_visible)
	ImageView loginPasswordVisible;
	@InjectView(R.id.login_password_container)
	FrameLayout loginPasswordContainer;
	@InjectView(R.id.login)
	Button login;
	@InjectView(R.id.register_weixin_iv)
	ImageView register_weixin_iv;
	@InjectView(R.id.register_weixin_tv)
	TextView register_weixin_tv;
	@InjectView(R.id.login_forget_password)
	TextView loginForgetPassword;
	@InjectView(R.id.test_id_lv_change_environment)
	ListView lv_test_environment;
	@InjectView(R.id.third_login_container)
	LinearLayout thirdLoginContainer;

	/**
	 * Both flags start true, so the login button counts as disabled until IsEmptyTextWather
	 * reports text in each field.
	 */
	private boolean mIsAccountEmpty = true;
	private boolean mIsPasswordEmpty = true;
	private TextView login_tv_goto_regist;
	private boolean autoLogin;
	/**
	 * Shared list handed to SleepUtil.CommonLoginMethod and ThirdLogin; this class only passes it
	 * on.
	 */
	private ArrayList<User> members = new ArrayList<User>();
	private MusicComparator musicComparator = new MusicComparator();
	private boolean mPasswordShow = false;

	private int clickNum = 0;
	/**
	 * Message codes handled by MyHandler. The first zeroes clickNum; the second stores msg.arg1 in
	 * count, which goWhere reads.
	 */
	private static final int MSG_WATH_CLEAR_CLICK_NUMBER = 6001;
	private static final int MSG_WAHT_CURRENT_CLICK_COUNT = 6002;

	/**
	 * Push extras read from the launch intent in init. goWhere forwards them to MainActivity when
	 * mPushType is non-empty.
	 */
	private String mPushType;
	private String mPushPage;

	/**
	 * Posted by showLoadingDialog, so hideLoading runs DIALOG_TIME_OUT ms later unless
	 * showLoadingDialog or onResume removes the callback first.
	 */
	private Runnable hideDialogRunnable = new Runnable() {
		public void run() {
			hideLoading();
		}
	};
	/**
	 * Created anew by each LoginTask and also handed to ThirdLogin. mLoadingDialog below is the
	 * separate dialog that showLoadingDialog owns.
	 */
	private LoadingDialog loadingDialog;
	LoadingDialog mLoadingDialog;
	/**
	 * Timeout in milliseconds, 30 seconds.
	 */
	private static final int DIALOG_TIME_OUT = 30000;

	/**
	 * Order matters here. ButterKnife.inject must run before any injected field is touched, and
	 * mHandler must exist before a LoginTask or showLoadingDialog can post to it. autoLogin
	 * defaults to true when it was never stored.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		ButterKnife.inject(this);
		mShareAPI = UMShareAPI.get(this);
		mHandler = new MyHandler(this);
		String account = mSp.getString("account", "");
		String password = mSp.getString("password", "");
		autoLogin = mSp.getBoolean("autoLogin", true);
		initHead();
		// login_tv_goto_regist has no injected field, so it is looked up here. All these clicks
		// route to this activity's onClick.
		findViewById(R.id.register_weixin_iv).setOnClickListener(this);
		findViewById(R.id.register_weixin_tv).setOnClickListener(this);
		login_tv_goto_regist = (TextView) findViewById(R.id.login_tv_goto_regist);
		login_tv_goto_regist.setOnClickListener(this);
		findViewById(R.id.login_forget_password).setOnClickListener(this);
		findViewById(R.id.login_password_visible).setOnClickListener(this);

		loginForgetPassword.setText(getString(R.string.forget_password) + "?");

		// Each field gets its own IsEmptyTextWather, which updates the matching empty flag and the
		// button on every change.
		loginAccount.addTextChangedListener(new IsEmptyTextWather(loginAccount));
		loginPassword.addTextChangedListener(new IsEmptyTextWather(
				loginPassword));
		// This second watcher caps the password at 16 characters.
		loginPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Editable editable = loginPassword.getText();
				int len = editable.length();

				// Example: a paste that makes the text 20 characters long is cut to its first 16,
				// and a cursor at 20 is clamped to 16. setText re-enters this watcher, but the
				// length is now 16, so this branch does not run again.
				if (len > 16) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, 16);
					loginPassword.setText(newStr);
					// setText replaces the Editable, so it has to be fetched again before the
					// cursor is moved.
					editable = loginPassword.getText();

					// 新字符串的长度
					int newLen = editable.length();
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Filling the saved values fires both watchers, which enables the button when both are
		// non-empty. The cursor is then placed at the end of the account.
		loginAccount.setText(LoginUtils.removePrefix(account));
		loginPassword.setText(password);
		Editable editable = loginAccount.getText();
		int newLen = editable.length();
		Selection.setSelection(editable, newLen);

		login.setOnClickListener(this);

		Intent intent = getIntent();
		mPushType = intent.getStringExtra("extra_type");
		mPushPage = intent.getStringExtra("extra_page");

		// mPasswordShow is false on entry, so the password starts masked. This branch keeps the
		// transformation and the eye icon in step with the flag.
		if (mPasswordShow) {
			loginPassword.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			loginPasswordVisible.setImageResource(R.drawable.login_btn_eyesopen_nor);
		} else {
			loginPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			loginPasswordVisible.setImageResource(R.drawable.login_btn_eyesclose_nor);
		}

		LogUtil.e(TAG, "-----init------account:  " + account
				+ "   password:  " + (TextUtils.isEmpty(password) ? "" : "******")
				+ "   autoLogin: " + autoLogin);

		// Automatic login needs both saved values present and autoLogin not turned off. It sends
		// the stored account, not the prefix-stripped text shown in the field.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
				&& autoLogin) {
			new LoginTask(LoginActivity.this, autoLogin, account, password)
					.execute();
		}

		// The list order is tied to onItemClick: the first four entries map to initEnvironment 1
		// to 4, and the last entry toggles logging.
		List<String> environmentStrs = new ArrayList<String>();
		environmentStrs.add("内网100环境");
		environmentStrs.add("预生产环境");
		environmentStrs.add("正式环境");
		environmentStrs.add("展会环境");
		environmentStrs.add("切换log");

		lv_test_environment.setVisibility(View.GONE);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, environmentStrs);
		lv_test_environment.setAdapter(adapter);
		lv_test_environment
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String s = "";
						// Example: position 2 calls initEnvironment(3), while position 4, the
						// last, flips LogUtil.logEnable. Either way the list is hidden afterwards.
						if (position < parent.getCount() - 1) {

							WebUrlConfig
									.initEnvironment(position + 1);
						} else {
							LogUtil.logEnable = !LogUtil.logEnable;
							s = LogUtil.logEnable ? "打开log成功" : "关闭log成功";
							Toast.makeText(mContext, s, Toast.LENGTH_SHORT)
									.show();
						}
						lv_test_environment.setVisibility(View.GONE);
					}
				});
	}

	private void initHead() {
		// The back arrow leaves the layout entirely, while the right header view keeps its space
		// but is invisible.
		headIvBack.setVisibility(View.GONE);
		headTvTitle.setText(getString(R.string.login));
		headRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * Enables the button only when neither field is empty; the text colour and background switch
	 * along with the enabled state.
	 */
	private void enableOrUnableLoginButton() {
		if (!mIsAccountEmpty && !mIsPasswordEmpty) {
			login.setEnabled(true);
			login.setTextColor(getResources().getColor(R.color.COLOR_9));
			login.setBackgroundResource(R.drawable.bt_bg);
		} else {
			login.setEnabled(false);
			login.setTextColor(getResources().getColor(R.color.COLOR_9_20));
			login.setBackgroundResource(R.drawable.bt_unable_type);
		}
	}

	/**
	 * One class serves both fields and chooses which flag to update from the watched view's id. A
	 * view with any other id changes nothing.
	 */
	class IsEmptyTextWather implements TextWatcher {
		private EditText mEditText;

		public IsEmptyTextWather(EditText editText) {
			mEditText = editText;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The length is read from the watched view rather than from s.
			Editable editable = mEditText.getText();
			int length = editable.length();

			switch (mEditText.getId()) {
				case R.id.login_account:
					if (length > 0) {
						mIsAccountEmpty = false;

					} else {
						mIsAccountEmpty = true;
					}
					enableOrUnableLoginButton();
					break;
				case R.id.login_password:
					if (length > 0) {
						mIsPasswordEmpty = false;
					} else {
						mIsPasswordEmpty = true;
					}

					enableOrUnableLoginButton();
					break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
	}

	/**
	 * Handles every listener set in init, plus test_id_tv_change_environment, whose listener the
	 * injector attaches.
	 */
	@Override
	@OnClick({ R.id.test_id_tv_change_environment })
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.login_forget_password:
				Intent intent = new Intent(this, PasswordSetActivity.class);
				intent.putExtra("extra_from", "LoginActivity");
				startActivity(intent);
				break;

			case R.id.login_password_visible:
				if (mPasswordShow) {
					mPasswordShow = false;
					// The cursor position is saved before the transformation changes and set back
					// afterwards, so toggling visibility leaves the cursor where it was.
					int cursorIndex = loginPassword.getSelectionStart();
					loginPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					loginPassword.setSelection(cursorIndex);
					loginPasswordVisible.setImageResource(R.drawable.login_btn_eyesclose_nor);
				} else {
					mPasswordShow = true;
					int cursorIndex = loginPassword.getSelectionStart();
					loginPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					loginPassword.setSelection(cursorIndex);
					loginPasswordVisible.setImageResource(R.drawable.login_btn_eyesopen_nor);
				}
				break;
			case R.id.register_weixin_iv:
			case R.id.register_weixin_tv:
				// The WEIXIN path needs the app package installed and a network connection.
				// Otherwise a toast is shown and no dialog opens.
				if (RegisterUtils.isAvilible(this, "com.tencent.mm")) {
					if (NetUtils.getNetworkType(LoginActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
						Toast.makeText(LoginActivity.this,
								getString(R.string.net_failed_try_layter),
								Toast.LENGTH_SHORT).show();
					} else {
						showLoadingDialog(R.string.loading);
						login(SHARE_MEDIA.WEIXIN);
					}
				} else {
					Toast.makeText(this, getString(R.string.weixin_not_installed), Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.login:

				// Values are trimmed before validation, so leading or trailing spaces never reach
				// the login request.
				String account = loginAccount.getText().toString().trim();
				String password = loginPassword.getText().toString().trim();

				String sp_key_newest_msg_id = mSp.getInt(
						"sp_key_newest_msg_id", 0) + "";

				if (LoginUtils.checkLoginArgs(this, account, password)) {
					if (NetUtils.getNetworkType(LoginActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
						Toast.makeText(LoginActivity.this,
								getString(R.string.net_failed_try_layter),
								Toast.LENGTH_SHORT).show();
					} else {
						// A manual login passes autoLogin false, so its failures always end in an
						// error tip rather than offline login.
						new LoginTask(mContext, false, account, password)
								.execute();
					}
				}
				break;
			case R.id.login_tv_goto_regist:
				startActivity(RegisterActivity.class);
				break;
			case R.id.test_id_tv_change_environment:
				// Taps are counted in the view's tag. The first tap sets it to 0 and each later
				// tap adds 1; the tap that reads 10 shows the list, which is the twelfth tap.
				// After the reset to 0, eleven more taps are needed. Taps are ignored while the
				// list is visible.
				if (lv_test_environment.getVisibility() == View.VISIBLE) {
					break;
				} else {
					// the hidden environment list opens after repeated taps
					if (view.getTag() != null) {
						int clickCount = Integer
								.parseInt(view.getTag().toString());
						if (clickCount >= 10) {
							lv_test_environment.setVisibility(View.VISIBLE);
							view.setTag(0);
							break;
						} else {
							view.setTag(clickCount + 1);
						}
					} else {
						view.setTag(0);
					}
					break;
				}
		}
	}

	/**
	 * Creates mLoadingDialog once, as non-cancelable. Each call hides any current loading state
	 * first, sets the message, and restarts the timeout, so only the latest call's timer stays
	 * pending.
	 */
	private void showLoadingDialog(int id) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		hideLoading();
		mLoadingDialog.setMessage(getString(id));
		mLoadingDialog.show();
		mHandler.removeCallbacks(hideDialogRunnable);
		mHandler.postDelayed(hideDialogRunnable, DIALOG_TIME_OUT);
	}

	/**
	 * Starts at 1 and is passed to both login paths as an int, so they cannot change this field.
	 * Only goWhere rewrites it.
	 */
	private int go2Where = 1;

	@Override
	public void onHttpCallback(int what, BaseBean model) {

	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a finished
	 * activity alive. Messages that arrive after the activity is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<LoginActivity> mActivityReference;

		MyHandler(LoginActivity activity) {
			mActivityReference = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final LoginActivity activity = mActivityReference.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_WATH_CLEAR_CLICK_NUMBER:
						activity.clickNum = 0;
						break;

					case MSG_WAHT_CURRENT_CLICK_COUNT:
						// goWhere reads count: a positive value with a network connection leads to
						// SynDataActivity.
						activity.count = msg.arg1;
						break;
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String account = mSp.getString("account", "");
		String password = mSp.getString("password", "");
		loginAccount.setText(LoginUtils.removePrefix(account));
		loginPassword.setText(password);
		Editable editable = loginAccount.getText();
		int newLen = editable.length();
		Selection.setSelection(editable, newLen);

	}

	/**
	 * Carries the account and password into SleepUtil.CommonLoginMethod. onPostExecute reads
	 * status and errMsg from it after a failed login.
	 */
	public static class LoginArgs {
		String account;
		String password;
		int status;
		String errMsg;

		public String getErrMsg() {
			return errMsg;
		}

		public void setErrMsg(String errMsg) {
			this.errMsg = errMsg;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	/**
	 * Runs the account login in the background through BaseTask. The autoLogin flag decides
	 * whether a failure falls back to offline login.
	 */
	class LoginTask extends BaseTask<Void, Void, Boolean> {
		LoginArgs loginArgs;
		boolean autoLogin;
		long startTime;

		public LoginTask(Context context, boolean autoLogin, String account,
				String password) {
			super(context, false);
			this.autoLogin = autoLogin;
			loginArgs = new LoginArgs();
			loginArgs.account = account;
			loginArgs.password = password;
		}

		@Override
		public void onCancel() {
			super.onCancel();
			// A cancelled automatic login still enters the app through loginOffLine.
			if (autoLogin) {
				loginOffLine();
			}
		}

		/**
		 * The failure branches check the status through loginArgs, not through this field.
		 */
		Integer status = -1;

		@Override
		protected void onPreExe() {
			loadingDialog = new LoadingDialog(LoginActivity.this.mContext);
			loadingDialog.show();
			// startTime is taken when the dialog appears.
			startTime = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The handler, go2Where, members and count are handed to the shared login routine,
			// which also serves the login paths outside this class.
			boolean bool = SleepUtil.CommonLoginMethod(loginArgs, status,
					LoginActivity.this.mContext, members, go2Where,
					LoginActivity.this.mHandler, LoginActivity.this.count);

			return bool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Results are dropped once the activity is gone, so neither the dialog nor the
			// navigation touches a destroyed window.
			if (ActivityUtil.isActivityAlive(LoginActivity.this)) {
				loadingDialog.dismiss();
				LogUtil.e(LoginActivity.this.TAG, "----onPostExecute------loginArgs:  "
						+ loginArgs.account);
				LogUtil.e(LoginActivity.this.TAG, "----onPostExecute------loginArgs:  "
						+ loginArgs.errMsg);
				LogUtil.e(LoginActivity.this.TAG, "----onPostExecute------loginArgs:  "
						+ (TextUtils.isEmpty(loginArgs.password) ? "" : "******"));
				if (result) {
					LogUtil.showMsg(LoginActivity.this.TAG + " login ok----------uid:"
							+ GlobalInfo.user.getUserId() + ",password:"
							+ (TextUtils.isEmpty(loginArgs.password) ? "" : "******"));
					// The password is copied onto GlobalInfo.user only when a non-zero user id
					// came back.
					if (GlobalInfo.user.getUserId() != 0) {
						GlobalInfo.user.password = loginArgs.password;
					}
					goWhere();

				} else {
					String tmpAccount = LoginActivity.this.mSp.getString("account", "");
					String tmpPwd = LoginActivity.this.mSp.getString("password", "");
					// An automatic login with both saved values present goes offline and returns,
					// unless the status is 2003 or 2017. Those two statuses, and every manual
					// failure, fall through to the error tip. Example: autoLogin with any other
					// status calls loginOffLine, while 2017 clears the saved password and shows
					// the message.
					if (autoLogin && !TextUtils.isEmpty(tmpAccount)
							&& !TextUtils.isEmpty(tmpPwd)) {
						if (loginArgs.getStatus() == 2003
								|| loginArgs.getStatus() == 2017) {

						} else {
							loginOffLine();
							return;
						}
					}
					if (loginArgs.getStatus() == 2017) {
						SharedPreferences.Editor editor = LoginActivity.this.mSp.edit();
						// commit writes synchronously, so the cleared password is stored before
						// the tip appears.
						editor.putString("password", "");
						editor.commit();
					}
					// A blank message is replaced by the login_fail string before the tip is
					// shown, with 1500 passed as its time.
					if (TextUtils.isEmpty(loginArgs.getErrMsg())) {
						loginArgs.setErrMsg(LoginActivity.this.getString(R.string.login_fail));
					}
					DialogUtil.showTips(LoginActivity.this.mContext, loginArgs.getErrMsg(), 1500);
				}
			}
		}
	}

	/**
	 * Runs LoginUtils.loginOffLine on the calling thread, then posts goWhere with no delay, so
	 * navigation happens on a later turn of the handler.
	 */
	private void loginOffLine() {
		long startTime = System.currentTimeMillis();
		LoginUtils.loginOffLine();
		long endTime = System.currentTimeMillis();

		long diffTime = 2 * anim_duration - (endTime - startTime)
				+ anim_duration;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				goWhere();
			}
		}, 0);
	}

	/**
	 * Needs GlobalInfo.user to be set, since gender is read without a check. Example: go2Where 1
	 * with gender 0 becomes 3 and opens SexSelectActivity. With go2Where 1, the user goes to
	 * SynDataActivity when online with count above 0, otherwise to MainActivity, adding the push
	 * extras if mPushType is set. A value of 4 only finishes the activity.
	 */
	private void goWhere() {
		if (go2Where != 4) {
			if (GlobalInfo.user.gender == 0) {
				go2Where = 3;
			}
		}

		// Copied to a final local because the Runnable runs later and must see the value chosen
		// now.
		final int where = go2Where;
		LogUtil.showMsg(TAG + " goWhere:" + where + ",count:" + count);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (where == 1) {
					if (NetUtils.isNetworkConnected(LoginActivity.this)
							&& count > 0) {
						startActivity(SynDataActivity.class);
					} else {
						if (TextUtils.isEmpty(mPushType)) {
							startActivity(MainActivity.class);
						} else {
							Intent intent = new Intent(mContext,
									MainActivity.class);
							intent.putExtra("extra_type", mPushType);
							intent.putExtra("extra_page", mPushPage);
							startActivity(intent);
						}
					}
					finish();
				} else if (where == 3) {
					Intent intent = new Intent(mContext,
							SexSelectActivity.class);
					intent.putExtra("extra_from", "login");
					startActivity4I(intent);
					finish();
				} else if (where == 4) {
					finish();
				}
			}
		}, 0);
	}

	private UMShareAPI mShareAPI = null;
	/**
	 * The platform used by login, both for the authorisation check and for the profile request.
	 */
	SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 100 with RESULT_OK is handled, and only operation 0 goes on. If any of
		// uid, openId or nickname is empty, all three are replaced by the saved third_login
		// values. A true result starts ThirdLogin; otherwise a toast is shown.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			int action = data.getIntExtra("extra_operation", -1);
			boolean result = data.getBooleanExtra("extra_result", false);

			if (action == 0) {
				String uid = data.getStringExtra("extra_uid");
				String openId = data.getStringExtra("extra_openid");
				String nickname = data.getStringExtra("extra_nickname");

				if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(openId)
						&& !TextUtils.isEmpty(nickname)) {

					if (openId.equals(mSp.getString("third_login_nickname", ""))) {
						uid = mSp.getString("third_login_uid", "");
						openId = mSp.getString("third_login_openId", "");
						nickname = mSp.getString("third_login_nickname", "");
					}
				} else {
					uid = mSp.getString("third_login_uid", "");
					openId = mSp.getString("third_login_openId", "");
					nickname = mSp.getString("third_login_nickname", "");
				}

				enableOrUnableWeinXinClick(true);
				if (result) {
					new ThirdLogin(this, uid, openId, nickname, loadingDialog,
							mSp, members, go2Where, musicComparator, mHandler,
							true).execute();
				} else {
					Toast.makeText(this, "授权失败...", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * An existing authorisation goes straight to getPlatformInfo. Otherwise the loading state is
	 * hidden while the authorisation screen runs. Both routes report to umAuthListener.
	 */
	private void login(SHARE_MEDIA platform) {
		enableOrUnableWeinXinClick(false);
		if (!mShareAPI.isAuthorize(mContext, mPlatform)) {
			hideLoading();
			mShareAPI.doOauthVerify(this, mPlatform, umAuthListener);// 授权
		} else {
			mShareAPI.getPlatformInfo(this, mPlatform, umAuthListener);
		}
	}

	/**
	 * Callbacks are ignored once the activity is no longer alive. Error and cancel both hide the
	 * loading state and show the same failure toast.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				final Map<String, String> data) {
			if (ActivityUtil.isActivityAlive(mContext)) {
				// 0: authorized, 2: profile received
				if (action == 0) {
					LogUtil.logE("微信授权成功 data:" + data);
					mShareAPI.getPlatformInfo(mContext, platform, umAuthListener);
				} else if (action == 2) {
					LogUtil.logE("获取微信用户信息成功：" + data);
					// The profile keys map onto ThirdLogin's arguments: screen_name becomes
					// nickname, unionid becomes uid, and openid becomes openId. If any of them is
					// empty, the saved third_login values are used instead.
					String nickname = data.get("screen_name");
					String uid = data.get("unionid");
					String openId = data.get("openid");
					if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(openId)
							&& !TextUtils.isEmpty(nickname)) {
						if (openId.equals(mSp.getString("third_login_nickname", ""))) {
							uid = mSp.getString("third_login_uid", "");
							openId = mSp.getString("third_login_openId", "");
							nickname = mSp.getString("third_login_nickname", "");
						}
					} else {
						uid = mSp.getString("third_login_uid", "");
						openId = mSp.getString("third_login_openId", "");
						nickname = mSp.getString("third_login_nickname", "");
					}

					enableOrUnableWeinXinClick(true);
					new ThirdLogin(LoginActivity.this, uid, openId, nickname, loadingDialog,
							mSp, members, go2Where, musicComparator, mHandler,
							true).execute();
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			hideLoading();
			Toast.makeText(LoginActivity.this, "授权失败...", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			hideLoading();
			Toast.makeText(LoginActivity.this, "授权失败...", Toast.LENGTH_LONG).show();
		}
	};

	private void enableOrUnableWeinXinClick(boolean b) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and plays the dialog-style exit animation only when it was
		// opened from AccountManagerActivity. The key still goes on to the superclass.
		String from = getIntent().getStringExtra("extra_from");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if ("AccountManagerActivity".equals(from)) {
				overridePendingTransition(R.anim.mydialog_anim_in,
						R.anim.mydialog_anim_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		thirdLoginContainer.setVisibility(View.INVISIBLE);

		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mHandler.removeCallbacks(hideDialogRunnable);
		}

		SleepUtil.showLicenseDialog(mApp, mSp, this);
	}

	private int anim_duration = 500;
}
