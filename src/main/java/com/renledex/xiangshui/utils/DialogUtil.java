/*
 * Builds and shows the app's dialogs and toasts through static helpers: text tips, explanation and
 * exception panels, two-button dialogs on CommonDialog, device connection-failure panels with a
 * help page, mobile-data and Wi-Fi prompts, and an animated novice guide. The shared static state
 * is one reused Toast and dialogCache. dialogCache keeps open error and warning dialogs, so a
 * repeat request with the same context and text re-shows the existing one. Clicks reach callers
 * through UnifiedButtonListender subclasses. Several connection failures flow from
 * DeviceConnectType or showConnectFailDialog into showConnectFailDialg, then showErrorMsgDialog
 * and createErrorMsgDialog.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.views.SuccessDialog;
import com.renledex.xiangshui.common.views.SuccessDialog.DismissListner;
import com.renledex.xiangshui.common.views.SuccessDialog.GoogleFitListner;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devices.activitys.SwitchAlbumActivity;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.SleepUtil.NoviceGuideType;

import java.util.HashMap;
import java.util.Map;

public class DialogUtil {
    protected static String TAG = DialogUtil.class.getSimpleName();

    /**
     * Default value handed to Toast.setDuration by the showTips overloads that take no time
     * argument.
     */
    public static final int    DIALOG_SHOW_TIME = 1500;

    /**
     * Open error and warning dialogs keyed by context hash code plus text. showErrorMsgDialog uses
     * "<hash>_<title>_<msg>" and showWarningTips uses "<hash>_<msg>", so the two never share an
     * entry. Entries are removed when their dialog's buttons are clicked or the dialog is
     * dismissed.
     */
    private static final HashMap<String, Dialog> dialogCache = new HashMap<String, Dialog>();

    /**
     * Single Toast shared by every showTips call. It is created from the application context on
     * first use, so this static field does not reference the calling Activity.
     */
    private static Toast toast;

    /**
     * Resolves the string resource and shows it for DIALOG_SHOW_TIME.
     */
    public static void showTips(Context context, int strId) {
        String str = context.getString(strId);
        showTips(context, str);
    }

    /**
     * Resolves the string resource, then shows it with the given duration value.
     */
    public static void showTips(Context context, int strId, int time) {
        String str = context.getString(strId);
        showTips(context, str, time);
    }

    public static void showTips(Context context, String text) {
        showTips(context, text, DIALOG_SHOW_TIME);
        return;
    }

    /**
     * Logs the text, then shows it as white text in a TextView padded 35 px left and right and 10
     * px top and bottom. The time value goes straight to Toast.setDuration.
     */
    public static void showTips(Context context, String text, int time) {
        LogUtil.e(TAG, "-----showTips-----message:  " + text);
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }

        // The view is rebuilt on every call and swapped into the shared toast with setView, so
        // only the toast object itself is reused.
        TextView view = new TextView(context.getApplicationContext());
        view.setText(text);
        view.setBackground(context.getResources().getDrawable(R.drawable.bg_toast));
        view.setPadding(35, 10, 35, 10);
        view.setTextColor(Color.WHITE);
        toast.setView(view);
        toast.setDuration(time);
        toast.show();
        return;
    }

    /**
     * 显示说明
     *
     * @param str       显示的文字
     * @param titleStr  标题
     * @param activity  显示该dialog的activity
     */
    public static void showExplinDialog(int str, int titleStr, Activity activity, View anchor){
        // Resource-id overload: resolves the body and title strings from the activity and
        // delegates.
        showExplinDialog(activity.getString(str), activity.getString(titleStr), activity, anchor);
    }
    /**
     * Shows a dialog with an HTML body and a title. Outside touches are ignored, so only the OK
     * view or the back key closes it. anchor must be non-null. It is made unclickable at once and
     * clickable again by the dismiss listener, so repeated taps on it cannot stack copies of this
     * dialog.
     */
    public static void showExplinDialog(String str, String titleStr, Activity activity, View anchor) {
        anchor.setClickable(false);
        final Dialog dialog = new Dialog(activity, R.style.FillDialog);
        dialog.setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_show_intro, null);
        WebView tvIntro2 = (WebView) v.findViewById(R.id.tv_dialog_intro2);
        tvIntro2.setVisibility(View.VISIBLE);
        tvIntro2.setVerticalScrollBarEnabled(false);

        // Colour value 0 is fully transparent, letting the dialog background show through the
        // WebView.
        tvIntro2.setBackgroundColor(0);
        String str2 = SleepUtil.getWebViewContent(str, 18, Color.WHITE, 50);
        // The body text is wrapped into HTML by SleepUtil.getWebViewContent and loaded with an
        // empty base URL as UTF-8 text/html.
        tvIntro2.loadDataWithBaseURL("", str2, "text/html", "utf-8", "");

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        View ok = v.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }

        });

        // Back is handled here and consumed by returning true. Every other key returns false and
        // keeps its default handling.
        dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Runs whichever of OK or back closes the dialog, so the anchor is re-enabled in both
        // cases.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                anchor.setClickable(true);
            }
        });

        tvTitle.setText(titleStr);

        dialog.setContentView(v);
        dialog.show();
    }

    public static void showException(Context context, int titleRes, int msgRes, final View anchor) {
        showException(context, context.getString(titleRes), context.getString(msgRes), anchor);
    }

    /**
     * Same flow as showExplinDialog, but the body is a plain TextView and the anchor is optional:
     * a null anchor skips both disabling and re-enabling. Here titleRes and msgRes already hold
     * the title and message strings.
     */
    public static void showException(Context context, String titleRes, String msgRes, final View anchor) {
        if (anchor != null) {
            anchor.setClickable(false);
        }

        final Dialog dialog = new Dialog(context, R.style.FillDialog);
        dialog.setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_exception, null);
        TextView tvIntro2 = (TextView) v.findViewById(R.id.tv_dialog_intro2);
        tvIntro2.setVisibility(View.VISIBLE);
        tvIntro2.setVerticalScrollBarEnabled(false);

        tvIntro2.setBackgroundColor(0);
        tvIntro2.setText(msgRes);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
        View ok = v.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }

        });

        dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (anchor != null) {
                    anchor.setClickable(true);
                }
            }
        });

        tvTitle.setText(titleRes);

        dialog.setContentView(v);
        dialog.show();

    }

    /**
     * Builds an advice dialog from taranceAdvice with up to three sections: factor, what and
     * advice. Each section is passed through SleepUtil.setReplaceStr with map and rendered into a
     * WebView by SleepUtil.setWebviewContent. A null taranceAdvice shows nothing. Unlike the
     * panels above, no key listener or outside-touch setting is applied.
     */
    public static void createCommDialog(Context ctx, SleepAdviceVo taranceAdvice, Map<String, String> map) {
        if (taranceAdvice != null) {
            final Dialog dialog = new Dialog(ctx, R.style.FillDialog);

            View v = LayoutInflater.from(ctx).inflate(R.layout.activity_about_deep_sleep, null);

            // 标题
            TextView tv_aboutDeep_title = (TextView) v.findViewById(R.id.tv_aboutDeep_title);
            tv_aboutDeep_title.setText(taranceAdvice.getTitle());

            // 外界因素
            View ll_factor = v.findViewById(R.id.ll_factor);
            RadioButton rb_aboutDeep_factors = (RadioButton) v.findViewById(R.id.rb_aboutDeep_factors);
            WebView tv_aboutDeep_factor = (WebView) v.findViewById(R.id.tv_aboutDeep_factor);
            // A null or empty factor hides its whole row. Otherwise the WebView is made
            // transparent and filled.
            if (TextUtils.isEmpty(taranceAdvice.getFactor())) {
                ll_factor.setVisibility(View.GONE);
            } else {
                tv_aboutDeep_factor.setBackgroundColor(0);
                SleepUtil.setWebviewContent(SleepUtil.setReplaceStr(taranceAdvice.getFactor(), map), Color.WHITE, 50,
                        tv_aboutDeep_factor);
            }

            // 是什么
            View ll_what = v.findViewById(R.id.ll_what);
            RadioButton rb_aboutDeep_what = (RadioButton) v.findViewById(R.id.rb_aboutDeep_what);
            WebView tv_aboutDeep_what = (WebView) v.findViewById(R.id.tv_aboutDeep_what);
            if (TextUtils.isEmpty(taranceAdvice.getWhat())) {
                ll_what.setVisibility(View.GONE);
            } else {
                tv_aboutDeep_what.setBackgroundColor(0);
                SleepUtil.setWebviewContent(SleepUtil.setReplaceStr(taranceAdvice.getWhat(), map), Color.WHITE, 50,
                        tv_aboutDeep_what);
            }

            //数据风险，显示在“是什么”区域中
            View ll_risk = v.findViewById(R.id.ll_risks);
            // The risk row itself is never shown. When risks are present, they are written into
            // the what WebView instead.
            ll_risk.setVisibility(View.GONE);
            // Risks are joined with a blank line between items and none after the last. For
            // example, ["A", "B", "C"] becomes "A\n\nB\n\nC".
            if (taranceAdvice.getRisks() != null && taranceAdvice.getRisks().size() != 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < taranceAdvice.getRisks().size(); i++) {
                    if (i == (taranceAdvice.getRisks().size() - 1)) {
                        sb.append(taranceAdvice.getRisks().get(i));
                    } else {
                        sb.append(taranceAdvice.getRisks().get(i)).append("\n\n");
                    }

                }
                // Forcing the what row visible and overwriting its WebView means a non-empty risk
                // list replaces any what text. It also shows the row even when what was empty.
                ll_what.setVisibility(View.VISIBLE);
                tv_aboutDeep_what.setBackgroundColor(0);
                SleepUtil.setWebviewContent(SleepUtil.setReplaceStr(sb.toString(), map), Color.WHITE, 50,
                        tv_aboutDeep_what);
            } else {
                ll_risk.setVisibility(View.GONE);
            }
            LogUtil.e("wl", "-----createCommDialog------" + ctx.getString(R.string.title_fall_asleep_hard));
            LogUtil.e("wl", "-----createCommDialog------" + taranceAdvice.getTitle());
            LogUtil.e("wl", "-----createCommDialog------" + taranceAdvice.getTitle().length());

            // This check runs after the risk step. For the fall-asleep-hard title, the what row is
            // hidden even if risks were just made visible in it.
            if (ctx.getString(R.string.title_fall_asleep_hard).equals(taranceAdvice.getTitle())) {
                ll_what.setVisibility(View.GONE);
            }
            // 总体建议
            View ll_advice = v.findViewById(R.id.ll_advice);
            WebView tv_aboutDeep_advice = (WebView) v.findViewById(R.id.tv_aboutDeep_advice);
            RadioButton rb_aboutDeep_advice = (RadioButton) v.findViewById(R.id.rb_aboutDeep_advice);
            // Advices are joined the same way as risks. A null or empty list hides the advice row.
            if (taranceAdvice.getAdvices() != null && taranceAdvice.getAdvices().size() != 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < taranceAdvice.getAdvices().size(); i++) {
                    if (i == (taranceAdvice.getAdvices().size() - 1)) {
                        sb.append(taranceAdvice.getAdvices().get(i));
                    } else {
                        sb.append(taranceAdvice.getAdvices().get(i)).append("\n\n");
                    }
                }
                tv_aboutDeep_advice.setBackgroundColor(0);
                SleepUtil.setWebviewContent(SleepUtil.setReplaceStr(sb.toString(), map), Color.WHITE, 50,
                        tv_aboutDeep_advice);
            } else {
                ll_advice.setVisibility(View.GONE);
            }

            Button btn_i_know = (Button) v.findViewById(R.id.btn_i_know);
            btn_i_know.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }

            });
            dialog.setContentView(v);
            dialog.show();
        }
    }

    /**
     * Two-button dialog with a message, a tips line and an underlined, coloured license text. Back
     * and outside touch cannot close it, so one of its three clickable views must. Each view calls
     * the matching listener method, if a listener is given, and then dismisses. license must be
     * non-null because its length sets the span range.
     */
    public static void showLicenseDialog(Context context, final String license, final String msg, final String tips, final String leftBt, final String RightBt, final AlertLicenseDialogListener listener){
        final CommonDialog dialog = new CommonDialog(context, R.style.DateDialog, R.layout.dialog_license_save_not,0.8f);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.unified_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {

            @Override
            public void setView(final CommonDialog dialog, View view) {
                TextView mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
                TextView mTvTips = (TextView)view.findViewById(R.id.tv_tips);
                TextView mTvLicense =(TextView) view.findViewById(R.id.tv_license);
                mTvLicense.setVisibility(View.VISIBLE);
                LogUtil.d("tips==="+tips);
                Button leftButton = (Button) view.findViewById(R.id.bt_left);
                Button rightButton = (Button) view.findViewById(R.id.bt_right);
                mTvMsg.setText(msg);
                mTvTips.setText(tips);
                leftButton.setText(leftBt);
                rightButton.setText(RightBt);
                // Both spans cover the whole license string, from 0 to its length.
                SpannableString span = new SpannableString(license);
                span.setSpan(new UnderlineSpan(), 0, license.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.COLOR_2)), 0, license.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvLicense.setText(span);
                // Tapping the license text is handled by the OnClickListener below, which calls
                // onCheckLicense and closes the dialog.
                mTvLicense.setMovementMethod(LinkMovementMethod.getInstance());
                leftButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(listener != null)listener.leftButton(dialog);
                        dialog.dismiss();
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(listener != null)listener.rightButton(dialog);
                        dialog.dismiss();
                    }
                });
                mTvLicense.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(listener != null)listener.onCheckLicense(dialog);
                        dialog.dismiss();
                    }
                });
            }
        });
        if (dialog != null){
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * One-button alert. The right button is relabelled with the confirm string, and the left
     * button is hidden by passing false. The bean is changed in place, so a reused DialogBean
     * keeps the confirm label. With an AlertDialogListener, the right button ends in onConfirm.
     */
    public static void showAlertDialog(Context context, DialogBean dialogBean, final AlertDialogListener listender) {
        if(dialogBean!=null) dialogBean.setBtnRightName(context.getString(R.string.confirm));
        showUnifiedDialog(context,dialogBean,listender,false);

    }
    /**
     * Two-button form of showUnifiedDialog, with the left button shown.
     */
    public static void showUnifiedDialog(Context context, DialogBean dialogBean, final UnifiedButtonListender listender) {
        showUnifiedDialog(context,dialogBean,listender,true);
    }
    /**
     * Centred, non-cancellable dialog filled from dialogBean, with fallbacks applied in setView.
     * Each button calls the listener, if any, and then dismisses. The listener therefore runs
     * while the dialog is still showing and may dismiss it itself without harm to the flow.
     */
    public static void showUnifiedDialog(Context context, DialogBean dialogBean, final UnifiedButtonListender listender,final boolean showLeftButtion) {
        final CommonDialog dialog = new CommonDialog(context, R.style.DateDialog, R.layout.dialog_unified_tips,0.8f);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.unified_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {

            @Override
            public void setView(final CommonDialog dialog, View view) {
                TextView title = (TextView) view.findViewById(R.id.unified_btn_tv_title);
                TextView infos = (TextView) view.findViewById(R.id.unified_btn_tv_container);
                Button leftButton = (Button) view.findViewById(R.id.unified_btn_left);
                Button rightButton = (Button) view.findViewById(R.id.unified_btn_right);
                if(!showLeftButtion) leftButton.setVisibility(View.GONE);
                // A null title moves the content into the title view and hides the content view.
                // For example, title null and content "Retry?" shows the single line "Retry?".
                if(dialogBean.getTitle()!=null) title.setText(dialogBean.getTitle());
                if(dialogBean.getTitle()==null){
                    infos.setVisibility(View.GONE);
                    title.setText(dialogBean.getContent());
                }else infos.setText(dialogBean.getContent());
                // Null label names fall back to the confirm string on the left and the cancel
                // string on the right.
                if(dialogBean.getBtnLeftName()==null)leftButton.setText(R.string.confirm);else leftButton.setText(dialogBean.getBtnLeftName());
                if(dialogBean.getBtnRightName()==null)rightButton.setText(R.string.cancel);else rightButton.setText(dialogBean.getBtnRightName());
                leftButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(listender != null)listender.leftButton(dialog);
                        dialog.dismiss();
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(listender != null)listender.rightButton(dialog);
                        dialog.dismiss();
                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * Resolves both string resources and delegates to the String overload.
     */
    public static void showErrorMsgDialog(Context ctx, int title, int msg, final OnClickListener helpListener) {
        String sTitle = ctx.getString(title);
        String sMsg = ctx.getString(msg);
        showErrorMsgDialog(ctx, sTitle, sMsg, helpListener);
    }

    /**
     * Shows a cached error dialog, building one only when none is open for the same context and
     * text. Example: a context with hash code 4711, title "Fail" and message "Retry" gives key
     * "4711_Fail_Retry". A second call with those values re-shows that dialog, and its first help
     * listener stays in use.
     */
    public static void showErrorMsgDialog(Context ctx, String title, String msg, final OnClickListener helpListener) {
        String key = ctx.hashCode() + "_" + title + "_" + msg;
        Dialog dialog1 = dialogCache.get(key);
        if (dialog1 == null) {
            dialog1 = createErrorMsgDialog(ctx, title, msg, helpListener, key);
            dialogCache.put(key, dialog1);
        }
        dialog1.show();
    }

    @SuppressWarnings("deprecation")
    public static Dialog createErrorMsgDialog(final Context ctx, final String title, final String msg, final OnClickListener helpListener, final String key) {
        final Dialog dialog = new Dialog(ctx, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_error_msg);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        TextView tvHelp = (TextView) dialog.findViewById(R.id.tv_help);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both views, which are told apart by identity. The cache
                // entry is removed after either branch.
                if (v == btnOk) {
                    dialog.dismiss();
                } else if (v == tvHelp) {
                    if (helpListener != null) {
                        helpListener.onClick(v);
                    }
                    dialog.dismiss();
                }
                dialogCache.remove(key);
            }
        };

        tvTitle.setText(title);
        tvMsg.setText(msg);
        btnOk.setOnClickListener(clickListener);
        tvHelp.setOnClickListener(clickListener);

        Window win = dialog.getWindow();
        LayoutParams lp = win.getAttributes();
        // FILL_PARENT makes the dialog window span the full width of its parent.
        lp.width = LayoutParams.FILL_PARENT;
        win.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                String key = ctx.hashCode() + "_" + title + "_" + msg;
                dialogCache.remove(key);
            }
        });
        return dialog;
    }
    /**
     * Centred, non-cancellable dialog with a message and two labelled buttons. Each button calls
     * the listener, if any, before dismissing. With an AlertDialogListener, the left button does
     * nothing by default and the right button calls onConfirm.
     */
    public static void showSaveAndNetDialog(Context context, final String msg, final String leftBt, final String RightBt, final AlertDialogListener listener){

        final CommonDialog dialog = new CommonDialog(context, R.style.DateDialog, R.layout.dailog_save_and_net,0.8f);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.unified_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {

            @Override
            public void setView(final CommonDialog dialog, View view) {
                TextView mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
                Button leftButton = (Button) view.findViewById(R.id.bt_left);
                Button rightButton = (Button) view.findViewById(R.id.bt_right);
                mTvMsg.setText(msg);
                leftButton.setText(leftBt);
                rightButton.setText(RightBt);
                leftButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(listener != null)listener.leftButton(dialog);
                        dialog.dismiss();
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(listener != null)listener.rightButton(dialog);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * One-button warning dialog. content decides whether msg is shown at all. An empty or null
     * title keeps its view's space but hides it, using INVISIBLE rather than GONE. The button only
     * dismisses.
     */
    public static void showWarningType(Context ctx, String title, String msg, String btStr, boolean content) {
        final Dialog dialog = new Dialog(ctx, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_warn_type);
        TextView warn_tips = (TextView) dialog.findViewById(R.id.warn_tips);
        TextView warn_infos = (TextView) dialog.findViewById(R.id.warn_infos);
        Button warn_bt = (Button) dialog.findViewById(R.id.warn_bt);
        warn_infos.setText(msg);
        if(content) warn_infos.setVisibility(View.VISIBLE);else warn_infos.setVisibility(View.GONE);
        if (TextUtils.isEmpty(title)) warn_tips.setVisibility(View.INVISIBLE);else warn_tips.setText(title);
        warn_bt.setText(btStr);

        OnClickListener mListner = new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        warn_bt.setOnClickListener(mListner);
        //设置宽度为屏幕的百分比
        Window win = dialog.getWindow();
        WindowManager m = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        LayoutParams p = win.getAttributes();  //获取对话框当前的参数值
        // Width example: a display 1080 px wide gives (int) (1080 * 0.8) = 864 px.
        p.width = (int) (d.getWidth() * 0.8);  //宽度设置为屏幕的0.8
        win.setAttributes(p);   //设置生效

        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Single-button tip with no callback.
     */
    public static void showWarningTips(Context ctx, String msg, String btStr) {
        showWarningTips(ctx, msg, btStr, null);
    }

    /**
     * Single-button tip. btStr labels the right button, and the left listener is null, so the left
     * button is hidden.
     */
    public static void showWarningTips(Context ctx, String msg, String btStr, OnClickListener listener) {
        showWarningTips(ctx, msg, null, btStr, null, listener);
    }

    /**
     * Creates and shows a tips dialog with one or two buttons, its width wrapped to the content
     * and not cancellable. The left button appears only when leftBtnListener is non-null, so a
     * left label passed without a listener is not seen.
     */
    private static Dialog createTipsDialog(final Context ctx, final String msg, final String leftBtnStr, final String rightBtnStr,
                                           final OnClickListener leftBtnListener, final OnClickListener rightBtnListener) {
        final Dialog dialog = new Dialog(ctx, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_warn_tips);
        TextView warn_tips = (TextView) dialog.findViewById(R.id.warn_tips);
        Button btn_right = (Button) dialog.findViewById(R.id.warn_bt);
        Button btn_left = (Button) dialog.findViewById(R.id.warn_bt_left);
        warn_tips.setText(msg);

        btn_left.setVisibility(leftBtnListener == null ? View.GONE : View.VISIBLE);
        btn_left.setText(leftBtnStr);
        btn_right.setText(rightBtnStr);
        OnClickListener mListner = new OnClickListener() {
            public void onClick(View v) {

                // Dismiss runs before the callback, so a callback that opens another dialog does
                // so after this one has started closing.
                dialog.dismiss();
                if (rightBtnListener != null) rightBtnListener.onClick(v);
            }
        };
        btn_right.setOnClickListener(mListner);
        btn_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (leftBtnListener != null) leftBtnListener.onClick(v);
            }
        });

        //设置宽度自适应文字
        Window win = dialog.getWindow();
        LayoutParams lp = win.getAttributes();
        lp.width = LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void showWarningTips(Context ctx, String msg, String leftBtnStr, String rightBtnStr,
                                       OnClickListener leftBtnListener, OnClickListener rightBtnListener) {
        // The key here is only context plus message. It is removed when the dialog is dismissed,
        // so until then later calls with the same context and message re-show this same dialog,
        // with its first labels and listeners.
        String key = ctx.hashCode() + "_" + msg;
        Dialog dialog1 = dialogCache.get(key);
        if (dialog1 == null) {
            dialog1 = createTipsDialog(ctx, msg, leftBtnStr, rightBtnStr, leftBtnListener, rightBtnListener);
            // The dismiss listener is attached after creation. The cache entry clears whichever
            // button closes the dialog, and only then can the same message build a fresh one.
            dialog1.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogCache.remove(key);
                }
            });
            dialogCache.put(key, dialog1);
        }
        dialog1.show();
    }

    /**
     * Thin wrappers that build a SuccessDialog with the given arguments and show it at once.
     */
    public static void showSucceDialog(Context ctx, int id, String title, String msg) {
        new SuccessDialog(ctx, id, title, msg).show();
    }

    public static void showSucceDialog(Context ctx, int id, String title, String msg, boolean status, DismissListner listner) {
        new SuccessDialog(ctx, id, title, msg, status, listner).show();
    }

    public static void showSucceDialog(Context ctx, int id, String title, String msg, boolean step, GoogleFitListner listner, DismissListner dismissListner) {
        new SuccessDialog(ctx, id, title, msg, step, listner, dismissListner).show();
    }

    /**
     * Callback for the mobile-data prompt: onConfirm to go ahead, onCancel to stop.
     */
    public interface LiuliangOperation {
        void onConfirm();
        void onCancel();
    }

    /**
     * Picks a device type from the scene returned by SceneUtils.getScene(100) and shows its
     * connection-failure panel. Scene devices are checked in the order 2, 12, 11, and the first
     * one present wins. For example, a scene holding both 12 and 11 gives 12. With none of these,
     * the scene's monitor device type is used; with no scene, the type stays 20000.
     */
    public static void showConnectFailDialog(BaseActivity activity) {
        SceneSleep sceneSleep = (SceneSleep)SceneUtils.getScene(100);
        int deviceType = 20000;
        if(sceneSleep != null){
            if(sceneSleep.hasDevice((short) 2)) {
                deviceType = 2;
            } else if(sceneSleep.hasDevice((short) 12)) {
                deviceType = 12;
            } else if(sceneSleep.hasDevice((short) 11)) {
                deviceType = 11;
            } else {
                deviceType = sceneSleep.getMonitorDeviceType();
            }
        }
        showConnectFailDialg(deviceType, activity);
    }

    /**
     * 显示连接---设备---失败弹框
     */
    public static void showConnectFailDialg(final int deviceType, final Context context) {
        // Title and content depend on deviceType. Some types format the name from
        // SleepUtil.getDeviceTypeName into both strings. The panel goes through
        // showErrorMsgDialog, so a repeat with the same context and strings re-shows the open one.
        // Its help link opens WebViewActivity with a description URL chosen by type.
        String title = null; //标题
        String content = null; //内容
        // Only types 1, 9, 22, 3, 10, 16, 11, 2 and 12 set a title and content. For any other
        // type, such as the default 20000, both stay null: the dialog shows empty text and the
        // cache key reads "<hash>_null_null".
        if (deviceType == DeviceType.PILLOW || deviceType == DeviceType.RESTON_Z1
                || deviceType == DeviceType.RESTON_Z2 || deviceType == DeviceType.RESTON_Z400T) {
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            content = context.getString(R.string.device_m_fail_detail1, SleepUtil.getDeviceTypeName(deviceType));
        } else if (deviceType == DeviceType.SLEEPDOT) {
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            content = context.getString(R.string.sleepdot_connect_fail_desc, SleepUtil.getDeviceTypeName(deviceType));
        } else if (deviceType == DeviceType.SLEEPDOT2) {
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            content = context.getString(R.string.sleepdot_connect_fail_desc, SleepUtil.getDeviceTypeName(deviceType));
        } else if (deviceType == DeviceType.NOX2) {
            title = context.getString(R.string.nox2_connect_fail);
            content = context.getString(R.string.nox2_connect_fail_desc);
        } else if (deviceType == DeviceType.NOX) {
            title = context.getString(R.string.nox1_connect_fail);
            content = context.getString(R.string.nox1_connect_fail_desc);
        } else if (deviceType == DeviceType.NOX2W) {
            title = context.getString(R.string.nox2w_connect_failed);
            content = context.getString(R.string.nox2_wifi_connect_faile_tips);
        }
        showErrorMsgDialog(context, title, content, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                // URL keys are grouped differently from the titles above. RESTON_Z1 and RESTON_Z2
                // share one key, while PILLOW and RESTON_Z400T each get their own. A type matching
                // no branch starts WebViewActivity with no extra_url at all.
                if (deviceType == DeviceType.RESTON_Z1 || deviceType == DeviceType.RESTON_Z2) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("reston_connect_fail"));
                } else if (deviceType == DeviceType.RESTON_Z400T) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("restonz4_connect_fail"));
                } else if (deviceType == DeviceType.PILLOW) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("pillow_connect_fail"));
                } else if (deviceType == DeviceType.SLEEPDOT) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("sleepdot_connect_fail"));
                } else if (deviceType == DeviceType.SLEEPDOT2) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("sleepdot2_connect_fail"));
                } else if (deviceType == DeviceType.NOX2) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2_connect_fail"));
                } else if (deviceType == DeviceType.NOX) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("nox_connect_fail"));
                } else if (deviceType == DeviceType.NOX2W) {
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2w_connect_fail"));
                }
                intent.putExtra("extra_need_host", false);
                intent.putExtra("extra_show", false);
                context.startActivity(intent);

            }
        });
    }

    /**
     * 显示通用性提示框
     */
    public static void showTipsPlayOnlineMusic(final Context context, final LiuliangOperation operation) {
        // operation.onConfirm runs at once unless three conditions hold: the network is mobile,
        // the sleep-help device type for scene 100 is not 12, and
        // GlobalInfo.allowPhoneNetWorkPlayMusic is still false. Only when all three hold is the
        // mobile-data dialog shown.
        if (NetUtils.getNetworkType(context) == NetUtils.NetworkType.NETTYPE_MOBILE && SceneUtils.getSleepHelpDeviceType(100) != 12 && !GlobalInfo.allowPhoneNetWorkPlayMusic) {
            showLiuliangDialog(context, new LiuliangOperation() {
                @Override
                public void onConfirm() {
                    // Confirming sets the global flag before the callback. Later calls skip the
                    // prompt for as long as the flag stays true.
                    GlobalInfo.allowPhoneNetWorkPlayMusic = true;
                    if (operation != null){
                        operation.onConfirm();
                    }
                }

                @Override
                public void onCancel() {
                    if (operation != null){
                        operation.onCancel();
                    }
                }
            });
        } else {
            if (operation != null) {
                operation.onConfirm();
            }
        }
    }

    public static void showLiuLiangDialogIfNeed(final Context context, final LiuliangOperation operation) {

        // Unlike showTipsPlayOnlineMusic, this checks only the network type and keeps no flag.
        // Every call made on mobile data prompts again.
        if (NetUtils.getNetworkType(context) == NetUtils.NetworkType.NETTYPE_MOBILE) {
            showLiuliangDialog(context, operation);
        } else {
            if (operation != null) {
                operation.onConfirm();
            }
        }
    }

    private static void showLiuliangDialog(final Context context, final LiuliangOperation operation) {
        // The left button carries the continue label and leads to operation.onConfirm. The right
        // button carries cancel and leads to operation.onCancel.
        DialogUtil.showSaveAndNetDialog(context, context.getString(R.string.download_music_no_wifi),
                context.getString(R.string.dowload_music_continue), context.getString(R.string.cancel), new DialogUtil.AlertDialogListener() {

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void leftButton(CommonDialog dialog) {
                        // super.leftButton is the empty default. This dismiss comes before the
                        // callback, and showSaveAndNetDialog's click handler dismisses again
                        // afterwards.
                        super.leftButton(dialog);
                        dialog.dismiss();
                        if (operation != null) {
                            operation.onConfirm();
                        }
                    }

                    @Override
                    public void rightButton(CommonDialog dialog) {
                        // super.rightButton calls the empty onConfirm above, so only onCancel
                        // reaches the caller.
                        super.rightButton(dialog);
                        dialog.dismiss();
                        if (operation != null) {
                            operation.onCancel();
                        }
                    }

                });
    }

    /**
     * 底部弹出框
     * @param context
     */
    public static void showBottomOutAlertDialog(final Context context, final String msg, final String alertBtnText, final View.OnClickListener onConfirmListener) {
        // Bottom-anchored dialog with a message, a confirm view and a cancel view. Unlike the
        // centred dialogs, it leaves the cancelable settings unchanged.
        final CommonDialog dialog = new CommonDialog(context, R.style.DateDialog, R.layout.dialog_view_account_exit, 1.0f);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.common_dialog_style);
        dialog.setMethod(new CommonDialog.Method(){
            @Override
            public void setView(final CommonDialog dialog, View view) {
                TextView tvMsg = (TextView)view.findViewById(R.id.dialog_exit_title);
                TextView tvConfirm = (TextView)view.findViewById(R.id.dialog_exit_confirm);
                tvMsg.setText(msg);
                tvConfirm.setText(alertBtnText);
                view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null listener, the confirm view does nothing and the dialog stays
                        // open. Cancel always dismisses.
                        if (onConfirmListener != null) {
                            onConfirmListener.onClick(v);
                            dialog.dismiss();
                        }
                    }
                });
                view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
    /**
     * Resolves both string resources and delegates.
     */
    public static void showBottomOutAlertDialog(final Context context, int msgResId , int alertBtnTextResId, final View.OnClickListener onConfirmListener) {
        showBottomOutAlertDialog(context,context.getString(msgResId),context.getString(alertBtnTextResId),onConfirmListener);
    }

    /**
     * Adapter for the two-button dialogs: the left button is a no-op, and the right button calls
     * onConfirm, which subclasses must implement. A subclass that overrides rightButton without
     * calling super drops onConfirm.
     */
    public abstract static class AlertDialogListener implements UnifiedButtonListender {

        public abstract void onConfirm();

        @Override
        public void leftButton(CommonDialog dialog) {
        }

        @Override
        public void rightButton(CommonDialog dialog) {
            onConfirm();
        }

    }

    /**
     * License-dialog listener. Left and right default to no-ops, and only onCheckLicense, called
     * when the license text is tapped, must be implemented.
     */
    public abstract static class AlertLicenseDialogListener implements UnifiedButtonListender {

        @Override
        public void leftButton(CommonDialog dialog) {
        }

        @Override
        public void rightButton(CommonDialog dialog) {
        }

        public abstract void onCheckLicense(CommonDialog dialog);

    }

    //连接设备，NOX2w,可能出现的提示
    public static enum DeviceConnectType{
        /**
         * Each constant selects one branch of commonNox2WifiConnectExc.
         */
        DEVICE_NO_BLE,
        DEVICE_NOX2_WIFI_CONNECT_FAIL,
        DEVICE_NOX2_WIFI_NO_WIFI,
        DEVICE_NOX2_WIFI_NET_EXC,
        DEVICE_RESTON_CONNECT_FAIL,
        DEVICE_SLEEP_DOT_CONNECT_FAIL,//连接sleep dot 失败
        DEVICE_NOX2_CONNECT_FAIL,//连接NOX2失败
        DEVICE_NOX1_CONNECT_OUT_TIME,//NOX1 wifi 连接超时
        DEVICE_NOX1_CONNECT_FAIL//NOX1 wifi 连接网络失败
    }

    /**
     * Reuses the error-dialog layout with caller labels but gives the views other roles. The OK
     * button runs helpListener and then dismisses. The help link dismisses and opens a
     * single-button warning tip built from the guide strings. This dialog is shown directly,
     * without being put in dialogCache.
     */
    public static void showNewAppUser(final Context context,String title,String msg,String helpStr,String btStr,final View.OnClickListener helpListener){
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_error_msg);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        TextView tvHelp = (TextView) dialog.findViewById(R.id.tv_help);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == btnOk) {
                    if (helpListener != null) {

                        helpListener.onClick(v);
                    }
                    dialog.dismiss();
                } else if (v == tvHelp) {
                    dialog.dismiss();
                    showWarningTips(context,context.getString(R.string.guide_phone_1),context.getString(R.string.guide_ok));

                }
            }
        };


        tvTitle.setText(title);
        tvMsg.setText(msg);
        tvHelp.setText(helpStr);
        btnOk.setText(btStr);
        btnOk.setOnClickListener(clickListener);
        tvHelp.setOnClickListener(clickListener);

        Window win = dialog.getWindow();
        LayoutParams lp = win.getAttributes();
        lp.width = LayoutParams.FILL_PARENT;
        win.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String key = context.hashCode() + "_" + title + "_" + msg;
                dialogCache.remove(key);
            }
        });
        dialog.show();
    }
    /**
     * Maps a DeviceConnectType to its prompt. Types with a device panel pass fixed numbers to
     * showConnectFailDialg: 1 for DEVICE_RESTON_CONNECT_FAIL, 10 for the sleep dot type, 11 for
     * NOX2 and 2 for DEVICE_NOX1_CONNECT_FAIL. listener is used only by DEVICE_NO_BLE and may be
     * null.
     */
    public static void commonNox2WifiConnectExc(final Context context,DeviceConnectType type, final AlertDialogListener listener){
        if(type == DeviceConnectType.DEVICE_NO_BLE){
            DialogBean dialogBean = new DialogBean();
            dialogBean.setTitle(context.getString(R.string.device_connect_fail));
            dialogBean.setContent(context.getString(R.string.open_ble));
            dialogBean.setBtnLeftName(context.getString(R.string.no));
            dialogBean.setBtnRightName(context.getString(R.string.open));
            // The right button (open) forwards to listener.onConfirm, and the left button (no)
            // dismisses. showUnifiedDialog dismisses after either callback anyway.
            DialogUtil.showUnifiedDialog(context, dialogBean, new UnifiedButtonListender() {

                @Override
                public void rightButton(CommonDialog dialog) {
                    if (listener != null)
                        listener.onConfirm();

                }

                @Override
                public void leftButton(CommonDialog dialog) {
                    dialog.dismiss();

                }

            }, true);
        }else if(type == DeviceConnectType.DEVICE_NOX2_WIFI_CONNECT_FAIL){
            // Built with createErrorMsgDialog directly and key "", so it is never stored in
            // dialogCache. Repeated calls open separate dialogs.
            Dialog dialog = DialogUtil.createErrorMsgDialog(context,context.getResources().getString(R.string.nox2w_connect_failed), context.getResources().getString(R.string.noxw_connect_fail_detail), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("extra_describe_url", true);
                    intent.putExtra("extra_url", SleepUtil.getDescUrl("noxw_connect_fail_detail"));
                    intent.putExtra("extra_need_host", false);
                    intent.putExtra("extra_show", false);
                    context.startActivity(intent);

                }
            }, "");
            dialog.show();
        }else if(type == DeviceConnectType.DEVICE_NOX2_WIFI_NO_WIFI){
            // Cancel is the left label and open is the right. The right button's default handling
            // calls onConfirm, which turns Wi-Fi on if it is off.
            DialogUtil.showSaveAndNetDialog(context,context.getResources().getString(R.string.wifi_off),context.getString(R.string.cancel),context.getString(R.string.open),new AlertDialogListener() {
                @Override
                public void onConfirm() {
                    //打开wifi
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                }
            });
        }else if(type == DeviceConnectType.DEVICE_NOX2_WIFI_NET_EXC ){
            // Shows the play-failure title and detail, with the detail text visible.
            showWarningType(context ,context.getString(R.string.music_play_fail_title), context.getString(R.string.music_play_fail_detail), context.getString(R.string.confirm), true);
        }else if(type == DeviceConnectType.DEVICE_RESTON_CONNECT_FAIL){
            showConnectFailDialg(1,context);
        }else if(type == DeviceConnectType.DEVICE_SLEEP_DOT_CONNECT_FAIL){
            showConnectFailDialg(10,context);
        }else if(type == DeviceConnectType.DEVICE_NOX2_CONNECT_FAIL){
            showConnectFailDialg(11,context);
        }else if(type == DeviceConnectType.DEVICE_NOX1_CONNECT_OUT_TIME){
            // A timeout produces only a toast, not a dialog.
            showTips(context,R.string.net_failed_try_layter);
        }else if(type == DeviceConnectType.DEVICE_NOX1_CONNECT_FAIL){
            showConnectFailDialg(2,context);
        }
    }

    /**
     * nox2w 听音乐时，判断是否在同一局域网内的提示
     * @param musicFrom
     * @param context
     * @param wifiSsid
     * @return 是否出现了异常并已提示
     */
    public static boolean nox2WifiPlayJudget(Music.MusicFrom musicFrom,Context context,String wifiSsid){
        // Returns true when it has shown a prompt. If the active network is not Wi-Fi, the
        // turn-on-Wi-Fi dialog is shown. On Wi-Fi, a current SSID different from wifiSsid shows a
        // different-network tip. getWifiSsid strips quotes, so wifiSsid must be unquoted to match.
        // A null wifiSsid always counts as different.
        boolean exc = false;
        if(!isWifi(context)){
            commonNox2WifiConnectExc(context,DeviceConnectType.DEVICE_NOX2_WIFI_NO_WIFI,null);
            exc = true;
        }else {
            if(Music.isXMLYMusic(musicFrom)){
            }
            if(NetUtils.isWifiConnected(context)){
                if(!DialogUtil.getWifiSsid(context).equals(wifiSsid)){
                    exc = true;
                    showWarningTips(context, context.getString(R.string.noxw_different_wifi), context.getString(R.string.confirm));
                }
            }else if(NetUtils.getNetworkType(context)== NetUtils.NetworkType.NETTYPE_MOBILE){
                exc = true;
                showNoWifiTips(context);
            }
        }
        return exc;
    }
    /**
     * True only when an active network exists and its type is TYPE_WIFI. No active network gives
     * false.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
    /**
     * Returns the connected SSID without double quotes, or an empty string when the platform
     * reports null.
     */
    public static String getWifiSsid(Context context){
        String ssid = "";
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if(wifiInfo.getSSID() == null){
            ssid = "";
        }else {
            // Android wraps readable SSIDs in quotes, so "\"HomeNet\"" becomes "HomeNet". Every
            // quote in the name is removed, not only the outer pair.
            ssid = wifiInfo.getSSID().replace("\"", "");
        }
        return ssid;
    }
    /**
     * Same cancel/open dialog as DEVICE_NOX2_WIFI_NO_WIFI, but the Wi-Fi work sits in rightButton
     * after the empty onConfirm. The left button only closes.
     */
    public static void showNoWifiTips(final Context context){
        showSaveAndNetDialog(context,context.getResources().getString(R.string.wifi_off),context.getString(R.string.cancel),context.getString(R.string.open), new AlertDialogListener() {

            @Override
            public void onConfirm() {
            }
            @Override
            public void rightButton(CommonDialog dialog) {
                super.rightButton(dialog);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }

        });

    }

    /** 普通新手引导dialog **/
    public static CommonDialog showNoviceGuide(final Activity context, final NoviceGuideType type, final AlertDialogListener listener){
        // Shows the non-cancellable novice-guide dialog for type and returns it. A null type
        // returns null before anything is built. Frames come from getCurrentPics. A type without
        // frames still gets a dialog, but startOrStopAnimation returns early and nothing animates.
        LogUtil.e(TAG, "showNoviceGuide=================== type:" + type);
        final CommonDialog dialog;
        if(type == null) return null;
        final int[] pics = getCurrentPics(type);

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        float densityDpi = context.getResources().getDisplayMetrics().density;
        int dialogLayOutId;
        int height = display.getHeight();
        int width = display.getWidth();
        float size = 0.92f;

        // Layout choice uses exact density and display size. Density 3.5 at 1440 x 2392 picks the
        // first layout, and density 3.0 at width 1080 picks the second. Everything else gets the
        // third, since the last two branches pick the same layout. The values 3.5, 3.0 and 2.625
        // are exact binary fractions, so == can match them. Example: density 2.75 at 1080 px wide
        // falls to the last layout.
        LogUtil.eThrowable(TAG, "===弹框参数scale==：" + densityDpi + "===width==:" + width + "====高度===：" + height);
        //按屏幕密度和分辨率选择布局
        if(densityDpi== 3.5 && width == 1440 && height == 2392){
            dialogLayOutId = R.layout.dialog_novice_guide_moto;
        }else if(densityDpi== 3.0  && width == 1080){
            dialogLayOutId = R.layout.dialog_novice_guide_mi;
        }else if(densityDpi== 2.625  && width == 1080 && (height == 1920 || height == 2094)){
            dialogLayOutId = R.layout.dialog_novice_guide_sumsung;
        }else {
            dialogLayOutId = R.layout.dialog_novice_guide_sumsung;
        }
       // 0.92f matches the 0.92 share of window width that startOrStopAnimation uses to size the
       // guide image.
       dialog = new CommonDialog(context, R.style.DateDialog, dialogLayOutId,size);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.unified_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {

            @Override
            public void setView(final CommonDialog dialog, View view) {
                TextView tvTile = (TextView)view.findViewById(R.id.tv_notications_title);
                TextView tvTips = (TextView)view.findViewById(R.id.tv_notications_tips);
                Button btSet = (Button)view.findViewById(R.id.bt_set);
                tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());//可滚动
                RelativeLayout rlContainer = (RelativeLayout)view.findViewById(R.id.rl_black_container);
                ImageView ivReplay = (ImageView)view.findViewById(R.id.iv_replay);
                final ImageView raiView = (ImageView)view.findViewById(R.id.fl_container);

                // One Handler, bound to the calling thread's looper, serves both the first run and
                // replays, so all delayed steps queue on it.
                final Handler handler = new Handler();
                // The animation starts as soon as setView fills the view, with a frame time of
                // 200.
                DialogUtil.startOrStopAnimation(context, raiView, rlContainer, true, pics,
                        handler, 200);
                ImageView ivCancel = (ImageView)view.findViewById(R.id.iv_cancel);
                // The close icon is the only way out for every type except NOX2_W_MAIN, whose set
                // button also closes the guide. The close icon calls onConfirm before dismissing.
                ivCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onConfirm();
                        }
                        dialog.dismiss();
                    }
                });
                if(type == NoviceGuideType.NOX2_W_MAIN){
                    btSet.setVisibility(View.VISIBLE);
                    // Opens SwitchAlbumActivity with the user's NOX2W device under "extra_device",
                    // then closes the guide.
                    btSet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle esBundle = new Bundle();
                            esBundle.putSerializable("extra_device", GlobalInfo.user.getNox2W());
                            Intent intent = new Intent(context, SwitchAlbumActivity.class);
                            intent.putExtras(esBundle);
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }
                // Replay restarts the frames and hides the container that startOrStopAnimation
                // reveals when a run ends.
                ivReplay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtil.startOrStopAnimation(context, raiView, rlContainer, true, pics,
                                handler,  200);
                        rlContainer.setVisibility(View.GONE );
                    }
                });

                // Title and text are chosen by type, and several types share strings.
                // NOX1_LIGHT_AND_LIGHTNESS uses the NOX2 light pair, and the three main types
                // share one title.
                if(type == NoviceGuideType.NOX1_MAIN){
                    tvTile.setText(context.getResources().getString(R.string.guide_nox1_1title));
                    tvTips.setText(context.getResources().getString(R.string.guide_nox1_1detail));
                }else if(type == NoviceGuideType.NOX1_LIGHT_AND_LIGHTNESS){
                    tvTile.setText(context.getResources().getString(R.string.guide_nox2_3title));
                    tvTips.setText(context.getResources().getString(R.string.guide_nox2_3detail));
                }else if(type == NoviceGuideType.NOX1_CLOCK){
                    tvTile.setText(context.getResources().getString(R.string.guide_nox1_2title));
                    tvTips.setText(context.getResources().getString(R.string.guide_nox1_2detail));
                }else if(type == NoviceGuideType.NOX2_MAIN){
                    tvTile.setText(context.getResources().getString(R.string.guide_nox1_1title));
                    tvTips.setText(context.getResources().getString(R.string.guide_nox2_1detail));
                }else if(type == NoviceGuideType.NOX2_W_MAIN){
                    tvTile.setText(context.getResources().getString(R.string.guide_nox1_1title));
                    tvTips.setText(context.getResources().getString(R.string.guide_nox2w_1detail));
                }else if(type == NoviceGuideType.NOX2_ADJUST_VOLUME){
                    tvTile.setText(context.getResources().getString(R.string.guide_nox2_2title));
                    tvTips.setText(context.getResources().getString(R.string.guide_nox2_2detail));
                }else if(type == NoviceGuideType.NOX2_LIGHT_AND_LIGHTNESS){
                    tvTile.setText(context.getResources().getString(R.string.guide_nox2_3title));
                    tvTips.setText(context.getResources().getString(R.string.guide_nox2_3detail));
                }else if(type == NoviceGuideType.NOX2_CLOCK_LAZY){
                    tvTile.setText(context.getResources().getString(R.string.guide_nox1_2title));
                    tvTips.setText(context.getResources().getString(R.string.guide_nox2_4detail));
                }
                // The container starts hidden and appears only once a run has ended.
                rlContainer.setVisibility(View.GONE);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Returns the frame drawables for type via initPics, or null when the type has no frames.
     */
    public static int[] getCurrentPics(NoviceGuideType type){
        int[] pics = null;
        pics = initPics(type);
        return pics;
    }

    /**
     * Rebuilds all six frame arrays on each call and returns the one for type. NOX1_MAIN gets 8
     * frames, NOX1_CLOCK 15, NOX2_MAIN and NOX2_W_MAIN share 8, volume gets 5, light 10 and
     * NOX2_CLOCK_LAZY 18. Any other type, NOX1_LIGHT_AND_LIGHTNESS among them, gets null.
     */
    private static int[] initPics(NoviceGuideType type){
        final int[] nox1MainPics = new int[]{
                R.drawable.nox_guide_sleep_pic1,R.drawable.nox_guide_sleep_pic2,
                R.drawable.nox_guide_sleep_pic3,R.drawable.nox_guide_sleep_pic4,
                R.drawable.nox_guide_sleep_pic5,R.drawable.nox_guide_sleep_pic6,
                R.drawable.nox_guide_sleep_pic7,R.drawable.nox_guide_sleep_pic8};
        final int[] nox1ClockPics = new int[]{
                R.drawable.nox_guide_clock_pic1,R.drawable.nox_guide_clock_pic2,
                R.drawable.nox_guide_clock_pic3,R.drawable.nox_guide_clock_pic4,
                R.drawable.nox_guide_clock_pic5,R.drawable.nox_guide_clock_pic6,
                R.drawable.nox_guide_clock_pic7,R.drawable.nox_guide_clock_pic8,
                R.drawable.nox_guide_clock_pic9,R.drawable.nox_guide_clock_pic10,
                R.drawable.nox_guide_clock_pic11,R.drawable.nox_guide_clock_pic12,
                R.drawable.nox_guide_clock_pic13,R.drawable.nox_guide_clock_pic14,
                R.drawable.nox_guide_clock_pic15};
        final int[] nox2MainPics = new int[]{R.drawable.nox2_guide_sleep_pic1,
                R.drawable.nox2_guide_sleep_pic2,R.drawable.nox2_guide_sleep_pic3,
                R.drawable.nox2_guide_sleep_pic4,R.drawable.nox2_guide_sleep_pic5,
                R.drawable.nox2_guide_sleep_pic6,R.drawable.nox2_guide_sleep_pic7,
                R.drawable.nox2_guide_sleep_pic8};
        final int[] nox2AdjustPics = new int[]{R.drawable.nox2_guide_voice_pic1,R.drawable.nox2_guide_voice_pic2,
                R.drawable.nox2_guide_voice_pic3,R.drawable.nox2_guide_voice_pic4,
                R.drawable.nox2_guide_voice_pic5};
        final int[] nox2LightPics = new int[]{R.drawable.nox2_guide_light_pic1,R.drawable.nox2_guide_light_pic2,
                R.drawable.nox2_guide_light_pic3,R.drawable.nox2_guide_light_pic4,
                R.drawable.nox2_guide_light_pic5, R.drawable.nox2_guide_light_pic6,
                R.drawable.nox2_guide_light_pic7,R.drawable.nox2_guide_light_pic8,
                R.drawable.nox2_guide_light_pic9,R.drawable.nox2_guide_light_pic10};
        final int[] nox2ClockPics = new int[]{
                R.drawable.nox2_guide_clock_pic1,R.drawable.nox2_guide_clock_pic2,
                R.drawable.nox2_guide_clock_pic3,R.drawable.nox2_guide_clock_pic4,
                R.drawable.nox2_guide_clock_pic5,R.drawable.nox2_guide_clock_pic6,
                R.drawable.nox2_guide_clock_pic7,R.drawable.nox2_guide_clock_pic8,
                R.drawable.nox2_guide_clock_pic9,R.drawable.nox2_guide_clock_pic10,
                R.drawable.nox2_guide_clock_pic11,R.drawable.nox2_guide_clock_pic12,
                R.drawable.nox2_guide_clock_pic13,R.drawable.nox2_guide_clock_pic14,
                R.drawable.nox2_guide_clock_pic15,R.drawable.nox2_guide_clock_pic16,
                R.drawable.nox2_guide_clock_pic17,R.drawable.nox2_guide_clock_pic18};
        int[] pics = null;
         switch (type){
             case NOX1_MAIN:
                 pics = nox1MainPics;
                 break;
             case NOX1_CLOCK:
                 pics = nox1ClockPics;
                 break;
             case NOX2_MAIN:
             case NOX2_W_MAIN:
                 pics = nox2MainPics;
                 break;
             case NOX2_ADJUST_VOLUME:
                 pics = nox2AdjustPics;
                 break;
             case NOX2_LIGHT_AND_LIGHTNESS:
                 pics = nox2LightPics;
                 break;
             case NOX2_CLOCK_LAZY:
                 pics = nox2ClockPics;
                 break;
             default:
                 pics = null;
                 break;
         }
        return pics;
    }
    /**
     * Leaves both sizes at 0 so they are derived from the first frame, and discards the returned
     * MyAnimation.
     */
    public static void startOrStopAnimation(Activity context, ImageView image, RelativeLayout rlContainer, boolean status, int[] pics, Handler handler,
                                     final int time) {
        startOrStopAnimation(context, image, rlContainer, status, pics, handler, 0, 0, time);

    }

    /**
     * Sets the image's size and builds a MyAnimation over pics, returning it. Returns null when
     * image, container, handler or pics is missing, or when pics is empty. When a run stops, a
     * chain of delayed steps on handler resets the image to the first frame and reveals
     * rlContainer.
     */
    public static MyAnimation startOrStopAnimation(final Activity context, final ImageView image, final RelativeLayout rlContainer, boolean status, final int[] pics, final Handler handler,
                                            int width, int wh, final int time) {

        MyAnimation animation = null;
        if (null == image || rlContainer == null || handler == null || pics == null || pics.length == 0)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 先设置true，此方法不会返回bitmap，但会返回此bitmap的尺寸
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), pics[0], options);

        // The size is derived only when both sizes are 0: width is 92% of the first entry of
        // getWindowsWandH, and height keeps the frame's aspect. Example: an entry of 1080 gives
        // width 993. A 720 x 1280 frame then gives 993 / 720.5 ≈ 1.3782 and height (int) (1280 *
        // 1.3782) = 1764. The 0.5 added to the frame width keeps the divisor above zero.
        if (width == 0 && wh == 0) {
            int h = options.outHeight;
            int w = options.outWidth;
            width = (int) (SleepaceApplication.getInstance().getWindowsWandH(context)[0] * 0.92f);
            double bl = (double) width / (w + 0.5);// 显示宽度与图片宽度之比
            wh = (int) (h * bl);
        }
        // image must already have LayoutParams, as a view inflated from a layout does, and both
        // sizes are written into them.
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.height = wh;
        layoutParams.width = width;
        image.setLayoutParams(layoutParams);
        MyAnimation.AnimationLister animationLister = new MyAnimation.AnimationLister() {
            public void onAnimationStart() {
            }

            public void onAnimationStop() {
                // Every step checks the activity first, because posted runnables can still run
                // after it has finished.
                if (!ActivityUtil.isActivityAlive(context))
                    return;
                if(handler != null) {
                // Timing after a stop: at 10 ms the animation and background are cleared. 500 ms
                // later (510 ms in all) the first frame is set, and 550 ms later (560 ms in all)
                // the container becomes visible. Both inner delays count from the 10 ms step, not
                // from each other.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtil.isActivityAlive(context))
                            return;
                        image.clearAnimation();
                        image.setBackground(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ActivityUtil.isActivityAlive(context))
                                    return;
                                image.setImageResource(pics[0]);
                            }
                        }, 500);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ActivityUtil.isActivityAlive(context))
                                    return;
                                rlContainer.setVisibility(View.VISIBLE);
                            }
                        }, 550);
                    }
                }, 10);
                }
            }
        };

        // status and time go to MyAnimation as given, along with the image, the frames and the
        // stop listener.
        animation = new MyAnimation(image, pics, time, status, animationLister);

        return animation;
    }
}
