/*
 * Full-screen, non-cancelable result dialog that shows an optional top image, a title and a
 * message. It has an OK image that closes it and an optional extra button whose action depends on
 * which constructor built it. Constructors record a mode in type: -1 for the plain ones, 0 when
 * the button should open SwitchAlbumActivity for the user's device, and 1 when it should hand off
 * to a GoogleFitListner. onCreate binds the views from these fields, so they must be set before
 * the dialog is first shown. The shared clickListener then routes taps on ivOk and btSet.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.activitys.SwitchAlbumActivity;
import com.renledex.xiangshui.utils.BitmapFillet;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.GlobalInfo;

public class SuccessDialog extends Dialog {
    private ImageView ivTop;
    private TextView tvTitle, tvTips;
    private ImageView ivOk;
    private Context mContext;
    private int IvId;
    private String title;
    private String msg;
    private boolean showBt = false;
    private Button btSet;
    private Device nox2W;
    /**
     * Stays -1 unless a listener constructor sets it; clickListener uses 0 and 1 to choose the
     * btSet action, and any other value makes btSet do nothing.
     */
    private int type = -1;
    private DismissListner listner;
    private GoogleFitListner googleFitListner;

    public SuccessDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public SuccessDialog(Context context, int IvId, String title, String msg) {
        super(context, R.style.Dialog_FullScreen);
        this.mContext = context;
        this.IvId = IvId;
        this.title = title;
        this.msg = msg;
    }

    public SuccessDialog(Context context, int IvId, String title, String msg, boolean showBt, DismissListner listner) {
        super(context, R.style.Dialog_FullScreen);
        this.mContext = context;
        this.IvId = IvId;
        this.title = title;
        this.msg = msg;
        this.showBt = showBt;
        // Read once here from GlobalInfo.user, so a type-0 button later passes the device that was
        // current when the dialog was built.
        this.nox2W = GlobalInfo.user.getNox2W();
        type = 0;
        this.listner = listner;
    }

    public SuccessDialog(Context context, int IvId, String title, String msg, boolean showBt, GoogleFitListner googleFitListner, DismissListner listner) {
        super(context, R.style.Dialog_FullScreen);
        this.mContext = context;
        this.IvId = IvId;
        this.title = title;
        this.msg = msg;
        this.showBt = showBt;
        type = 1;
        this.googleFitListner = googleFitListner;
        this.listner = listner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_sleeptime);
        // With the back key and outside taps disabled, only ivOk and btSet close the dialog, and
        // of these only ivOk calls listner.onDismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ivTop = (ImageView) findViewById(R.id.iv_dialog_top);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTips = (TextView) findViewById(R.id.tv_msg);
        ivOk = (ImageView) findViewById(R.id.iv_ok);
        btSet = (Button) findViewById(R.id.bt_set);
        btSet.setVisibility(showBt ? View.VISIBLE : View.GONE);

        // IvId is 0 when the theme constructor was used, and then no top image is shown.
        if (IvId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), IvId);
            // Scaling comes before BitmapFillet.fillet, so the TOP cut is applied to the bitmap at
            // its screen-fitted size.
            Bitmap bmW = zoomImage(bitmap);
            Bitmap bm = BitmapFillet.fillet(BitmapFillet.ImageCutType.TOP, bmW, 10);
            ivTop.setImageBitmap(bm);
        }
        tvTitle.setText(title);
        tvTips.setText(msg);
        ivOk.setOnClickListener(clickListener);
        btSet.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivOk) {
                if (listner != null) {
                    listner.onDismiss();
                }
                dismiss();

            } else if (v == btSet) {
                if (type == 0) {
                    Bundle esBundle = new Bundle();
                    esBundle.putSerializable("extra_device", nox2W);
                    Intent intent = new Intent(mContext, SwitchAlbumActivity.class);
                    intent.putExtras(esBundle);
                    mContext.startActivity(intent);
                    dismiss();
                } else if (type == 1) {
                    // There is no null check here, so a type-1 dialog built with showBt true needs
                    // a non-null googleFitListner.
                    googleFitListner.go2Connect();
                    dismiss();
                }
            }
        }
    };

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public Bitmap zoomImage(Bitmap bgimage) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int phoneW = manager.getDefaultDisplay().getWidth();
        int px = DensityUtil.dp2px(34);
        // 创建操作图片用的matrix对象
        float scale = (phoneW - px) / (width + 0.5f);
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) (width), (int) (height), matrix, true);
    }

    public interface DismissListner{
        public void onDismiss();
    }

    public interface GoogleFitListner{
        public void go2Connect();
    }
}
