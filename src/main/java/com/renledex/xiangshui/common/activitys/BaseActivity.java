/*
 * Base class for the app's screens. onCreate sets up the application, preferences and caller tag
 * from EXTRA_FROM, applies lock-screen window flags and runs the subclass init, then gives the
 * optional header a default back action and pushes the activity onto the application's stack.
 * Resume and pause register and unregister a connectivity receiver that pauses online audio on
 * mobile data until the user confirms. Resume also syncs the 12/24-hour setting to the server.
 * Media keys go either to the online player or to the device's sleep music, and helper methods
 * start activities that carry the caller tag and manage one reusable loading dialog, which finish
 * dismisses.
 */
package com.renledex.xiangshui.common.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Optional;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Simple name of the concrete subclass, so it differs per screen; it prefixes log lines and is
	 * the default EXTRA_FROM value put on outgoing intents.
	 */
	public String TAG = getClass().getSimpleName();
	public static final String EXTRA_FROM = "extra_from";
    public SleepaceApplication mApp;  //全局对象
    public BaseActivity mContext;
    public SharedPreferences mSp; //配置文件
    public String mFrom;
    private static final int DIALOG_TIME_OUT = 38 * 1000;
    /**
     * Attached to the loading dialog by showLoading only while non-null, so setting it back to
     * null does not detach a listener already attached to the dialog.
     */
    DialogInterface.OnDismissListener dismissListenerImpl;

    public DialogInterface.OnDismissListener getDismissListenerImpl() {
        return dismissListenerImpl;
    }

    public void setDismissListenerImpl(DialogInterface.OnDismissListener dismissListenerImpl) {
        this.dismissListenerImpl = dismissListenerImpl;
    }

    /**
     * Stays null when the layout has no header; onCreate checks it only after init returns, so
     * injection must happen inside init for the default back action to be installed.
     */
    @Optional
    @InjectView(R.id.header)
    public HeaderView mHeaderView;

    /**
     * Called from onCreate after mApp, mSp, mContext and mFrom are set and the window flags
     * applied, and before the header check and the stack push.
     */
    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (SleepaceApplication)getApplication();
        mSp = mApp.mSp;
        mContext = this;
        mFrom = getIntent().getStringExtra(EXTRA_FROM);

        // Must run after mSp is assigned above, because it reads the keep-front preference.
        keepActivityFront(); //控制Activity不会被其他Activity盖住

        init(savedInstanceState);

        // A listener the subclass set during init is kept; only a header without one gets a back
        // action that calls finish.
        if (mHeaderView != null && mHeaderView.getLeftListener() == null){
        	mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
				
				@Override
				public void onLeftClick(View view) {
					finish();
				}
			});
        }
        
        // finish pops the activity from this stack again, and onRestoreInstanceState can clear the
        // whole stack.
        mApp.pushActivity(this); //添加到Activity栈中
		// Unregistered in onDestroy, so a change to the keep-front setting is picked up by every
		// live activity until it is destroyed.
		registerReceiver(mReceiver, new IntentFilter("brocast_keep_activity_front_change"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the preference and adds or clears the window flags to match.
			if (intent.getAction().equals("brocast_keep_activity_front_change")) {
				keepActivityFront();
			}
		}
	};

	/**
	 * The convenience overloads pass the class name as the caller, an empty title (so no title
	 * extras are set) and, unless given, isNeedHost true.
	 */
	protected void startWebviewActivity(String url) {
		startWebviewActivity(url, getClass().getSimpleName(), "", true);
	}

	protected void startWebviewActivity(String url, boolean isNeedHost) {
		startWebviewActivity(url, getClass().getSimpleName(), "", isNeedHost);
	}

	protected void startWebviewActivity(String url, String title) {
		startWebviewActivity(url, getClass().getSimpleName(), title, true);
	}

	protected void startWebviewActivity(String url, String title, boolean isNeedHost) {
		startWebviewActivity(url, getClass().getSimpleName(), title, isNeedHost);
	}
    
    protected void startWebviewActivity(String url, String from, String title, boolean isNeedHost) {
        Intent i = new Intent(this, WebViewActivity.class);
		// A null URL becomes "" so the contains check below cannot throw; an empty URL then lacks
		// the domain suffix and is flagged as outside.
		if(TextUtils.isEmpty(url)) url="";
		if(!url.contains(".sleepace.net")){
			i.putExtra("extra_outside_url", 1);
		}
        // Title and the show flag are only sent together; an empty or null title leaves both out.
        if (!TextUtils.isEmpty(title)) {
        	i.putExtra("extra_title", title);
        	i.putExtra("extra_show", true);
		}
		i.putExtra("extra_need_host", isNeedHost);
    	i.putExtra("extra_url", url);
    	i.putExtra(EXTRA_FROM, from);
    	// from is the non-empty class name here, so startActivity4I keeps it, but it replaces any
    	// intent flags with NEW_TASK and CLEAR_TOP.
    	startActivity4I(i);
    }
    
    protected void startActivity(Class<?> cls) {
    	Intent intent = new Intent(this, cls);
    	startActivity4I(intent);
	}
    
    /**
     * Uses the platform startActivity, so the given flags are kept exactly instead of being
     * replaced as in startActivity4I; the caller tag is always TAG.
     */
    protected void startActivity(Class<?> cls, int flags) {
    	Intent intent = new Intent(this, cls);
    	intent.putExtra(EXTRA_FROM, TAG);
    	intent.setFlags(flags);
    	startActivity(intent);
	}

	/**
	 * Empty by default; subclasses may override it.
	 */
	protected void onNetworkDisconnect(){}

	/**
	 * 防止Activity被其它Activity盖住
	 */
	private void keepActivityFront(){
		// Lets the window show over the lock screen, dismiss the keyguard and turn the screen on.
		// The preference defaults to false, so the flags are cleared unless it was set.
		final int winParams = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		if (mSp.getBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, false)) {
			getWindow().addFlags(winParams);
		}else {
			getWindow().clearFlags(winParams);
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so only the foreground activity
        // reacts to network changes.
        registerReceiver(mNetStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // A third-party login is recognised by the stored value 3 only.
        boolean thirdLogin = mSp.getInt("THIRD_PART_LOGIN_KEY", 0)==3;
        mSp.getBoolean("autoLogin", true);
        String account = mSp.getString("account","");
        String password = mSp.getString("password","");
        // The time-format sync runs only for a saved account with a password, or for a third-party
        // login whose uid, openId and nickname are all present.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            checkTimeFormatIsChange();
        }else if (thirdLogin) {
            String uid = mSp.getString("third_login_uid", "");
            String openid = mSp.getString("third_login_openId", "");
            String name = mSp.getString("third_login_nickname", "");
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(openid) && !TextUtils.isEmpty(name)) {
                checkTimeFormatIsChange();
            }
        }
        // Paired with MobclickAgent.onPause in onPause for session analytics.
        MobclickAgent.onResume(this);
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.log(TAG + " onRestoreInstanceState-------------uid:" + GlobalInfo.user.getUserId());
        // A user id of 0 after restoring state means no logged-in user, for example after the
        // process was recreated. All activities are popped and the app restarts from the splash
        // screen in a new task.
        if (GlobalInfo.user.getUserId() == 0) {
            mApp.popAllActivity();
            Intent i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity4I(i);
            finish();
        }
    }

    /**
     * The stored flag defaults to true (24-hour). If it differs from the device setting, the
     * device's format is posted on a worker thread; for example, stored true on a 12-hour device
     * posts timeType 12.
     */
    private void checkTimeFormatIsChange() {
        boolean is24Hour = mSp.getBoolean("key_24hour_format", true);
        if (TimeUtill.HourIs24() != is24Hour) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("timeType", TimeUtill.HourIs24() ? 24 : 12);
                    String result = NetUtils.post(WebUrlConfig.URL_EDIT_USER_EXT_INFO, params);
                    if(!TextUtils.isEmpty(result)){
                        try {
                            JSONObject object = new JSONObject(result);
                            int status = object.optInt("status");
                            // The new value is stored only when the server returns status 0; an
                            // empty reply, a JSON error or another status leaves the old value, so
                            // the next resume tries again.
                            if (status == 0) {
                                mSp.edit().putBoolean("key_24hour_format", TimeUtill.HourIs24()).commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        unregisterReceiver(mNetStatusReceiver);
    }
    
    /**
     * On mobile data with the online player connected and playing, playback is paused unless the
     * user already allowed mobile playback, and confirming the dialog resumes it. Any other
     * network type resets that permission, so the next switch to mobile data asks again.
     */
    private BroadcastReceiver mNetStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				LogUtil.logE(TAG + "   网络情况变化:" + NetUtils.getNetworkType(context));
				if (NetUtils.getNetworkType(mContext) == NetUtils.NetworkType.NETTYPE_MOBILE){
					final XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(mContext);
					if (xmPlayerManager.isConnected()) {
						if (xmPlayerManager.isPlaying()) {
							if (!GlobalInfo.allowPhoneNetWorkPlayMusic) {
								xmPlayerManager.pause();
								DialogUtil.showLiuLiangDialogIfNeed(mContext, new DialogUtil.LiuliangOperation() {
									@Override
									public void onConfirm() {
										xmPlayerManager.play();
									}

									@Override
									public void onCancel() {

									}
								});
							}
						}
					}
				}else {
					GlobalInfo.allowPhoneNetWorkPlayMusic = false;
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.logE(TAG +" onKeyDown keyCode:"+keyCode+",event:"+event.getAction());
		// Becomes true only when a branch acted on the key; otherwise the key falls through to the
		// platform handling at the end.
		boolean handler = false;
		// Cleared on every key so that only a previous or next key with the gesture setting
		// enabled sets it again.
		GlobalInfo.isGestureChangeMusic = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
				// Pause keys pause the online player if it is connected and playing; otherwise
				// they stop the device's music.
				GlobalInfo.isCloseMusicFromGesture = true;
				XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(mContext);
				if (xmPlayerManager.isConnected() && xmPlayerManager.isPlaying()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && !xmPlayerManager.isPlaying()) {  //音乐没有播放,不再另做处理

					} else {
						xmPlayerManager.pause();
						handler = true;
					}
				} else {
					AppManager appManager = AppManager.getInstance(this);
					appManager.musicStop(null);
					handler = true;
				}
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PLAY: {
				// Play resumes the online player if it is connected and has a non-empty play list.
				// On Lollipop and later an already-playing player leaves the key unhandled.
				// Without such a play list, the device's music is started.
				GlobalInfo.isCloseMusicFromGesture = false;
				XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(mContext);
				LogUtil.log(TAG + " play xmPlayerManager connS:" + xmPlayerManager.isConnected());
				if (xmPlayerManager.isConnected() && xmPlayerManager.getPlayList() != null && xmPlayerManager.getPlayList().size() > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && xmPlayerManager.isPlaying()) {  //音乐已在播放,不再另做处理

					} else {
						xmPlayerManager.play();
						handler = true;
					}
				} else {
					AppManager appManager = AppManager.getInstance(mContext);
					appManager.musicStart();
					handler = true;
				}
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_NEXT: {
				//上一首 下一首
				String canGesture = SPUtils.getWithUserIdAndDeviceType(SceneUtils.getSleepHelpDeviceType(100),"sp_key_gesture_info","");
				if (!TextUtils.isEmpty(canGesture)) {
					Gson gson = new Gson();
					Nox2Gesture gesture = gson.fromJson(canGesture, Nox2Gesture.class);
					if (gesture !=null && "music".equals(gesture.getWave().getSettingValue())) {
						GlobalInfo.isGestureChangeMusic = true;
					}
				}
				final XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(mContext);
				LogUtil.logE(TAG+"  xmPlayerManager.isConnected():"+xmPlayerManager.isConnected()+"  xmPlayerManager.isPlaying()："+xmPlayerManager.isPlaying());
				if (GlobalInfo.isGestureChangeMusic) {
					AppManager appManager = AppManager.getInstance(this);
					if (xmPlayerManager.isConnected() && xmPlayerManager.isPlaying()) {
						// Below Lollipop the online player skips tracks here. On newer versions
						// the key stays unhandled here and goes to the platform handler at the
						// end.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
								xmPlayerManager.playPre();
								handler = true;
							}else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
								xmPlayerManager.playNext();
								handler = true;
							}
						}
						// On mobile data the player is paused before the tips dialog, so playback
						// continues only if the user confirms.
						if (NetUtils.getNetworkType(mContext) == NetUtils.NetworkType.NETTYPE_MOBILE) {
							xmPlayerManager.pause();
						} 
						DialogUtil.showTipsPlayOnlineMusic(mContext, new DialogUtil.LiuliangOperation() {
							
							@Override
							public void onConfirm() {
								xmPlayerManager.play();
							}
							
							@Override
							public void onCancel() {
								
							}
						});
					} else if (appManager.musicIsPlaying(Music.MusicType.SLEEP_HELPER)){
						if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
							appManager.musicPlayPre();
							handler = true;
						}else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
							appManager.musicPlayNext();
							handler = true;
						}
					}
				}
				break;
			}
		}
		if (!handler) {
			handler = super.onKeyDown(keyCode, event);
		}
		return handler;
	}
    
    /**
     * Fills EXTRA_FROM with TAG only when the caller left it empty. setFlags replaces any flags
     * already on the intent with NEW_TASK and CLEAR_TOP.
     */
    public void startActivity4I(Intent i) {
    	String from = i.getStringExtra(BaseActivity.EXTRA_FROM);
    	if(TextUtils.isEmpty(from)) from = TAG;
    	i.putExtra(BaseActivity.EXTRA_FROM, from);
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(i);
    }
    
    protected void startActivity4Result(Class<?> cls, int requestCode) {
    	Intent i = new Intent(this, cls);
    	startActivity4Result(i, requestCode);
	}
    
    public void startActivity4Result(Intent i, int requestCode) {
    	// Unlike startActivity4I, this always overwrites EXTRA_FROM with this activity's TAG.
    	i.putExtra(EXTRA_FROM, TAG);
    	startActivityForResult(i, requestCode);
    }
    
    public void startActivityWithBundle4Result(Class<? extends BaseActivity> cls, Bundle extras, int requestCode){
		Intent in = new Intent(this, cls);
		// Null extras are skipped, so the intent then carries only the caller tag.
		if (extras != null) {
			in.putExtras(extras);
		}
		startActivity4Result(in, requestCode);
    }
    
    public void startActivityWithBundle(Class<? extends BaseActivity> cls, Bundle extras){
		Intent in = new Intent(this, cls);
		if (extras != null) {
			in.putExtras(extras);
		}
		startActivity4I(in);
    }

	public void finish(){
		// Dismisses any loading dialog and removes this activity from the application's stack
		// before the platform finish runs.
		hideLoading();
		mApp.popActivity(this);
		super.finish();
	}

	/**
	 *
	 * @param view 需要设置沉浸式的布局
     */
	protected void setImmerseLayout(View view) {
		// Needs KitKat or later for a translucent status bar. The view is padded at the top by the
		// status bar height so its content starts below the bar; on older versions nothing
		// changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = SleepUtil.getStatusBarHeight(this);
			view.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	/**
	 * 显示错误或成功提示
	 * @param views
	 * @param type 0 默认 1 成功提示 2 失败提示
     */
	protected void showExc(final Activity context, final View views, TextView textView, String str, View line, int type) {
		views.setVisibility(View.VISIBLE);
		views.setBackgroundResource(R.color.COLOR_2);
		if (type == 1) {
			views.setBackgroundResource(R.color.COLOR_6);
			textView.setText("成功");
		}else if (type == 2) {
			views.setBackgroundResource(R.color.COLOR_7);
			textView.setText("错误或失败");
		}
		views.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context,R.anim.anim_top_head_tips);
		views.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
					  
					  @Override
					  public void onAnimationStart(Animation animation) {
					  }
					  
					  @Override
					  public void onAnimationRepeat(Animation animation) {
					  }
					  
					  @Override
					  public void onAnimationEnd(Animation animation) {
						  views.postDelayed(new Runnable() {
							  @Override
							  public void run() {
								  views.setVisibility(View.GONE);
							  }
						  }, 3000);
					  }
				});
	}
	
	 public void showLoading(String msg) {
		 // Does nothing once the activity is no longer alive. The dialog is created once, cannot
		 // be cancelled by back or an outside touch, and is reused for later calls.
		 if(!ActivityUtil.isActivityAlive(this)) return;
		 if (mLoadingDialog == null) {
	         mLoadingDialog = new LoadingDialog(this);
	         mLoadingDialog.setCancelable(false);
	         mLoadingDialog.setCanceledOnTouchOutside(false);
       }

         if(dismissListenerImpl!=null){
             mLoadingDialog.setOnDismissListener(dismissListenerImpl);
         }

        // Dismissing first lets a second call replace the message of a dialog that is already
        // showing before it is shown again.
        hideLoading();
	     mLoadingDialog.setMessage(msg);
	     mLoadingDialog.show();
	 }
    /**
     * Created while the activity is constructed, so it posts to that thread; hideLoading removes
     * any pending hideDialogRunnable from it.
     */
    private Handler baseHandler = new Handler();
    private Runnable hideDialogRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

	private LoadingDialog mLoadingDialog;  //加载中Dialog
	
	public void showLoading() {
	      String msg = "";
	      showLoading(msg);
    }

	public void showLoading(int resid) {
	      String msg = getString(resid);
	      showLoading(msg);
	}
	
	public boolean isLoadingDialogShow(){
		return mLoadingDialog!= null && mLoadingDialog.isShowing();
	}
	
	/** 隐藏加载等待框 */
	public void hideLoading() {
		// Skips dismissing when the activity is no longer alive, and does nothing when no dialog
		// exists or it is already hidden.
		if(!ActivityUtil.isActivityAlive(this)) return;

		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
            baseHandler.removeCallbacks(hideDialogRunnable);
		}
	}
}
