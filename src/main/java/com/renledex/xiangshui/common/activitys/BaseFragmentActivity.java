/*
 * Abstract base activity holding shared screen setup. onCreate caches the application, its shared
 * preferences and the caller tag, calls the subclass init, points the optional header's left
 * button at finish, and pushes the activity onto the application's stack, which finish pops. Every
 * launch helper puts EXTRA_FROM on its intent, and a receiving BaseFragmentActivity reads that
 * value into mFrom. While resumed, a connectivity receiver pauses the XmPlayerManager player on
 * mobile data, and media next/previous keys get similar handling.
 */
package com.renledex.xiangshui.common.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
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

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

  /**
   * Simple name of the concrete subclass at runtime, used as the log prefix and as the default
   * EXTRA_FROM value for launched screens.
   */
  public String TAG = getClass().getSimpleName();
  public Context mContext;


  /**
   * onCreate reads this only after init returns, so binding has to happen inside init for the
   * header's left button to finish the activity.
   */
  @InjectView(R.id.header)
  @Optional
  public HeaderView mHeaderView;
  /**
   * Static, so all instances share the reference taken from the application in the most recent
   * onCreate.
   */
  public static SharedPreferences mSp;
  public SleepaceApplication mApp;
  public static final String EXTRA_FROM = "extra_from";

  /**
   * Caller tag from the launching intent; null when the EXTRA_FROM extra is absent.
   */
  public String mFrom;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mApp = (SleepaceApplication) getApplication();
    mSp = mApp.mSp;
    mContext = this;

    mFrom = getIntent().getStringExtra(EXTRA_FROM);

    // Subclass setup runs before the header check and before the activity is pushed onto the
    // application's stack.
    init(savedInstanceState);

    if (mHeaderView != null) {
      mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {

        @Override
        public void onLeftClick(View view) {
          finish();
        }
      });
    }
    // No method here other than the overridden finish pops this entry.
    mApp.pushActivity(this);
  }
    
  /**
   * Subclasses do their setup here; onCreate calls it with the same saved state it received.
   */
  public abstract void init(Bundle savedInstanceState);



  /**
   * 跳转到内置的网页
   *
   * @params url 目的url
   */
  protected void startWebviewActivity(String url) {
    // These shorter overloads pass the simple class name as from, an empty title unless one is
    // given, and needHost true unless one is given.
    startWebviewActivity(url, this.getClass().getSimpleName(), "", true);
  }

  /**
   * 跳转到内置的网页
   *
   * @params url 目的url
   */
  protected void startWebviewActivity(String url, boolean needHost) {
    startWebviewActivity(url, this.getClass().getSimpleName(), "", needHost);
  }
  
  /**
   * 跳转到内置的网页
   *
   * @params url 目的url
   * @param title 网页名称
   */
  protected void startWebviewActivity(String url, String title) {
    startWebviewActivity(url, this.getClass().getSimpleName(), title, true);
  }
  
  /**
   * 跳转到内置的网页
   *
   * @params url 目的url
   * @param title 网页名称
   */
  protected void startWebviewActivity(String url, String title, boolean needHost) {
    startWebviewActivity(url, this.getClass().getSimpleName(), title, needHost);
  }

  /**
   * 跳转到内置的网页
   *
   * @params url 目的url
   * @param title 网页名称
   */
  protected void startWebviewActivity(String url, String from, String title, boolean needHost) {
    Intent intent = new Intent(this, WebViewActivity.class);
    // A URL without this host fragment is flagged as an outside page with extra value 1; a null
    // url throws here.
    if (!url.contains(".vendor.example")) {
      intent.putExtra("extra_outside_url", 1);
    }
    // An empty or null title leaves extra_title and extra_show unset.
    if (!TextUtils.isEmpty(title)) {
      intent.putExtra("extra_title", title);
      intent.putExtra("extra_show", true);
    }
    intent.putExtra("extra_need_host", needHost);
    intent.putExtra("extra_url", url);
    intent.putExtra(EXTRA_FROM, from);
    // Goes through startActivity4I, which keeps the from value set above and applies
    // NEW_TASK|CLEAR_TOP.
    startActivity4I(intent);
  }

  protected void startActivity(Class<?> cls) {
    Intent intent = new Intent(this, cls);
    startActivity4I(intent);
  }

  /**
   * Unlike the other helpers, this uses the caller's flag value as given and bypasses
   * startActivity4I.
   */
  protected void startActivity(Class<?> cls, int flag) {
    Intent intent = new Intent(this, cls);
    intent.putExtra(EXTRA_FROM, TAG);
    intent.setFlags(flag);
    startActivity(intent);
  }
  /**
   * Keeps an existing non-empty EXTRA_FROM and otherwise falls back to TAG. For example, the
   * subclass name passed by startWebviewActivity survives. setFlags replaces any flags already on
   * the intent.
   */
  public void startActivity4I(Intent intent) {
    String from = intent.getStringExtra(EXTRA_FROM);
    if (TextUtils.isEmpty(from)) {
      from = TAG;
    }
    intent.putExtra(EXTRA_FROM, from);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  protected void startActivity4Result(Class<?> cls, int requestCode) {
    Intent intent = new Intent(this, cls);
    startActivity4Result(intent, requestCode);
  }

  /**
   * Always overwrites EXTRA_FROM with TAG, even when a bundle added earlier carried one, and sets
   * no launch flags.
   */
  public void startActivity4Result(Intent intent, int requestCode) {
    intent.putExtra(EXTRA_FROM, TAG);
    startActivityForResult(intent, requestCode);
  }
  
  public void startActivityWithBundle4Result(Class<? extends BaseFragmentActivity> clazz,
      Bundle bundle, int requestCode) {
    Intent in = new Intent(this, clazz);
    // A null bundle launches the screen with no extras.
    if (bundle != null) {
      in.putExtras(bundle);
    }
    startActivity4Result(in, requestCode);
  }
  
  public void startActivityWithBundle(Class<? extends BaseFragmentActivity> clazz, Bundle bundle) {
    Intent in = new Intent(this, clazz);
    if (bundle != null) {
      in.putExtras(bundle);
    }
    startActivity4I(in);
  }

  @Override
  public void finish() {
    // Undoes the push done in onCreate before the activity actually finishes.
    mApp.popActivity(this);
    super.finish();
  }

  /**
   * Registered only between onResume and onPause, so network changes that happen while paused are
   * not seen.
   */
  private BroadcastReceiver mNetStatusReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        LogUtil.logE(TAG + "   网络情况变化:" + NetUtils.getNetworkType(context));
        // Playback is paused only when the network becomes mobile and the player is connected and
        // playing. The dialog's confirm resumes play, and cancel leaves it paused.
        if (NetUtils.getNetworkType(mContext) == NetUtils.NetworkType.NETTYPE_MOBILE) {
          final XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(mContext);
          if (xmPlayerManager.isConnected() && xmPlayerManager.isPlaying()) {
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
    }
  };
  
  @Override
  protected void onResume() {
    super.onResume();
    // Each onResume registers once and each onPause unregisters, keeping the receiver calls
    // balanced alongside the MobclickAgent session calls.
    registerReceiver(mNetStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    MobclickAgent.onResume(this);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(mNetStatusReceiver);
    MobclickAgent.onPause(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, final KeyEvent event) {
    // Only media next/previous keys are handled, and only while the player is connected and
    // playing. Every key still reaches super.
    if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
      final XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(mContext);
      LogUtil.logE(TAG + "  xmPlayerManager.isConnected():" + xmPlayerManager.isConnected() + "  xmPlayerManager.isPlaying()：" + xmPlayerManager.isPlaying());
      if (xmPlayerManager.isConnected() && xmPlayerManager.isPlaying()) {
        // Below API 21 this method switches tracks itself; on API 21 and above no track change is
        // made here.
        if (Build.VERSION.SDK_INT < 21) {
          if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            xmPlayerManager.playPre();
          } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            xmPlayerManager.playNext();
          }
        }

        // Pauses only on mobile data, but the tips dialog is shown on any network type, and its
        // confirm calls play.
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
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  protected void setImmerseLayout(View view) {
    // Below API 19 nothing changes. Otherwise the status bar becomes translucent and the given
    // view gets top padding equal to its height.
    if (Build.VERSION.SDK_INT >= 19) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      int statusBarHeight = SleepUtil.getStatusBarHeight(this);
      view.setPadding(0, statusBarHeight, 0, 0);
    }
  }

  /**
   *  显示操作结果
   *  @param type 1：成功  2：失败
   */
  protected void showExc(final Activity context, final View container, TextView title,
      String message, View line, int type) {
    // COLOR_2 is set first and stays for any type other than 1 or 2, with the title text left
    // unchanged.
    container.setVisibility(View.VISIBLE);
    container.setBackgroundResource(R.color.COLOR_2);
    if (type == 1) {
      container.setBackgroundResource(R.color.COLOR_6);
      title.setText("成功");
    } else if (type == 2) {
      container.setBackgroundResource(R.color.COLOR_7);
      title.setText("错误或失败");
    }
    container.setVisibility(View.VISIBLE);
    // Once the entrance animation ends, the container is hidden 3000 ms later.
    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_top_head_tips);
    container.setAnimation(animation);
    animation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        container.postDelayed(new Runnable() {
          @Override
          public void run() {
            container.setVisibility(View.GONE);
          }
        }, 3000);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

}
