/*
 * Shows the breakdown of one sleep score: init reads a start time, the score and a serialized
 * comment object from the launching Intent, then fills the score text, the comment and a list of
 * deducted-point rows, and picks level images from the score. Tapping a row opens a dialog with
 * that item's advice, and the edit button opens RemarkActivity with the start time. On each
 * resume, for the logged-in member, up to two one-time guide dialogs are chained, each gated by a
 * SharedPreferences flag. An AsyncTask copies a database file to external storage through
 * copyFile.
 */
package com.renledex.xiangshui.reports.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;
import com.renledex.xiangshui.common.server.impl.AnalysisServerImpi;
import com.renledex.xiangshui.reports.bean.DeductScoreItemAndAdvice;
import com.renledex.xiangshui.reports.bean.PointBean;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.GuideDialogUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 *睡眠评分详情
 */
public class ScoreDetailActivity extends BaseActivity {
	private ListView listview;
	private int startTime;//对应的report startTime
	private int sleepScore;//睡眠评分
	private DeductScoreItemAndAdvice comm;//点评
	private List<PointBean> pointList;//扣分项列表
	private TextView simpleConnText;//点评内容
	private TextView tv_score;
	private ImageButton ibEdit, selfComm;//编辑按钮，及根据级别改变背景的点评图标
	private ImageView bg_level;//根据级别改变背景图片
	private DisplayImageOptions options; 	
	
	@Override
	public void init(Bundle savedInstanceState){
		setContentView(R.layout.activity_score_detail);
		ButterKnife.inject(this);
		Intent intent = getIntent();
		// Missing extras default to 0, so sleepScore 0 flows into updateUIByScore and startTime 0
		// into RemarkActivity.
		startTime = intent.getIntExtra("startTime", 0);
		sleepScore = intent.getIntExtra("sleepScore", 0);
		
		// The "scoreDetail" extra must be present: comm is dereferenced here and in the log below
		// without a null check, while a null adviceVos list is tolerated by getCount and the click
		// listener.
		comm = (DeductScoreItemAndAdvice)intent.getSerializableExtra("scoreDetail");
		pointList = comm.adviceVos;

		bg_level = (ImageView)findViewById(R.id.img_anysis);
		ibEdit = (ImageButton)findViewById(R.id.btn_score_self_comm);
		simpleConnText = (TextView)findViewById(R.id.ll_score_anysis_comm);
		// 扣分项列表
		listview = (ListView)findViewById(R.id.list_Points);
		// Uses the same view id as ibEdit, so selfComm and ibEdit are the same button, and the
		// level background set in updateUIByScore lands on the edit button.
		selfComm = (ImageButton)findViewById(R.id.btn_score_self_comm);
		//睡眠评分
		tv_score = (TextView)findViewById(R.id.tv_score);
		mHeaderView.setRightImgVisible(false);
		ibEdit.setOnClickListener(this);

		// The edit button appears only when the current member id equals the logged-in user's id;
		// onResume uses the same comparison to decide on the guide dialogs.
		if(SleepaceApplication.getInstance().getCurrentUserMemberID() == GlobalInfo.user.getUserId()){
			ibEdit.setVisibility(View.VISIBLE);
		}else {
			ibEdit.setVisibility(View.GONE);
		}
		
		LogUtil.showMsg(TAG + " commStr:" + comm.commentStr + ",sleepScore:" + sleepScore);
		//点评为空时，显示“没有点评”
		if(TextUtils.isEmpty(comm.commentStr)){
			simpleConnText.setText(R.string.label_no_points);
		}else{
			simpleConnText.setText(comm.commentStr);
		}

		// Shared by every adapter row: the default score icon shows while loading, for an empty
		// URI and on a failed load, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_score_default)
		.showImageForEmptyUri(R.drawable.icon_score_default)
		.showImageOnFail(R.drawable.icon_score_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		MyAdapter adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItem);
		updateUIByScore();
	}

	private void updateUIByScore(){
		//睡眠评分图片根据评分高低调整
		tv_score.setText(String.valueOf(sleepScore));
		// Only levels 1 to 4 have a case; any other value falls through the switch and leaves the
		// layout's own drawables in place.
		int level = SleepUtil.getSleepLevel(sleepScore);
		switch (level) {
		case 1:
			bg_level.setImageResource(R.drawable.bg_score_bad);
			selfComm.setBackgroundResource(R.drawable.btn_evaluate_bad);
			break;
		case 2:
			bg_level.setImageResource(R.drawable.bg_score_average);
			selfComm.setBackgroundResource(R.drawable.btn_evaluate_average);
			break;
		case 3:
			bg_level.setImageResource(R.drawable.bg_score_good);
			selfComm.setBackgroundResource(R.drawable.btn_evaluate_good);
			break;
		case 4:
			bg_level.setImageResource(R.drawable.bg_score_superb);
			selfComm.setBackgroundResource(R.drawable.btn_evaluate_superb);
			break;
		}

	}
	
	@Override
	public void onClick(View v){
		// Only ibEdit registers this listener; the start time goes out under the key "StartTime",
		// with a capital S unlike the key read in init.
		if(v == ibEdit) {
			Intent in = new Intent(this, RemarkActivity.class);
			in.putExtra("StartTime", startTime);
			startActivity4I(in);
		}
	}
	
	private AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Position indexes pointList directly, which holds because getCount reports
			// pointList's size, so each row maps to the entry at the same index.
			if(pointList != null && pointList.size() > 0){
				DialogUtil.createCommDialog(ScoreDetailActivity.this, pointList.get(position).advice, 
						pointList.get(position).map);
			}
			
		}
		
	};
	
	/**
	 * 根据子项重新设置ListView高度
	 */
	private void setListViewHeight(){
		// Writes the height computed from the list's children into its layout params;
		// setLayoutParams makes the new height take effect.
		int height = ActivityUtil.getListViewHeightBasedOnChildren(listview);
		ViewGroup.LayoutParams parms = listview.getLayoutParams();
		parms.height = height;
		listview.setLayoutParams(parms);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		//新用户进入扣分项详情页显示图解弹窗
		if(SleepaceApplication.getInstance().getCurrentUserMemberID() == GlobalInfo.user.getUserId()){
			showGuideDialog();
		}
	}
	
	/**
	 * 新用户进入扣分项详情页显示图解弹窗
	 */
	private void showGuideDialog() {
		// The flag defaults to true when the key is absent, so the first visit on a fresh install
		// shows the first guide.
		boolean isFirstScoreSleepFeel = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SCORE_SLEEP_FEELING, true);
		if(isFirstScoreSleepFeel) {
			GuideDialogUtils guideDialog = new GuideDialogUtils(mContext, new GuideDialogUtils.Callback() {
				
				@Override
				public void OnTouchCallback() {
					// Runs when the first guide is touched; it clears the first flag again, then
					// chains the second guide only if its own flag is still true.
					SharedPreferences.Editor editor = mSp.edit();
					editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SCORE_SLEEP_FEELING, false);
					editor.commit();
					//首次进入时接着显示扣分项图解弹窗
					boolean isFirstInSubtractScore = mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SUBTRACT_SCORE, true);
					if(isFirstInSubtractScore) {
						GuideDialogUtils guideDialog = new GuideDialogUtils(mContext, new GuideDialogUtils.Callback() {
							
							@Override
							public void OnTouchCallback() {
								mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SUBTRACT_SCORE, false).commit();
							}
						});
						// The second flag is cleared before the dialog is shown, so that guide
						// will not reappear even if it is never touched.
						mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SUBTRACT_SCORE, false).commit();
						guideDialog.showDialog(mContext, 
								mContext.getWindowManager().getDefaultDisplay().getWidth() / 3, 
								mContext.getWindowManager().getDefaultDisplay().getHeight() / 3, 
								getResources().getString(R.string.guide_app_8), 
								R.drawable.device_pic_guideline_up, 2);
					}
				}
			});
			// Cleared before showing, so leaving the screen without touching the first guide also
			// means the second guide, which is only started from the touch callback, is never
			// shown from here.
			mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_SCORE_SLEEP_FEELING, false).commit();
			guideDialog.showDialog(mContext, 
					mContext.getWindowManager().getDefaultDisplay().getWidth() / 3, 
					0, 
					getResources().getString(R.string.guide_app_7), 
					R.drawable.device_pic_guideline_up, 2);
		}
	}
	
	/**
	 * Holds a row's subviews in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		ImageView icon;
		TextView label;
		TextView score;
		View space;
	}
	
	private class MyAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		
		MyAdapter(Context context){
			inflater = LayoutInflater.from(ScoreDetailActivity.this);
			// Initializes the shared ImageLoader singleton with its default configuration each
			// time an adapter is built.
			imageLoader.init(ImageLoaderConfiguration.createDefault(ScoreDetailActivity.this));
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_points, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.img_item_point);
				holder.label = (TextView)convertView.findViewById(R.id.tv_item_point_label);
				holder.score = (TextView)convertView.findViewById(R.id.tv_item_point_score);
				holder.space = convertView.findViewById(R.id.item_line);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			PointBean bean = pointList.get(position);

			SleepAdviceVo advice = bean.advice;

			// An empty title makes a row with null advice show a blank label, and with both the
			// URL and the name null it reaches the placeholder branch below.
			String adviceTitle = "";//建议的标题
			String adviceIconUrl = null;	//圆形大图标地址
			String adviceName = null;	//建议的图标名字，用于加载本地图标

			if(advice != null) {
				adviceTitle = advice.getTitle();
				adviceIconUrl = advice.getIconUrl();
				adviceName = advice.getName();
			}

			holder.label.setText(adviceTitle);
			// The deduction is shown with a leading minus, e.g. a point of 5 displays as "-5".
			holder.score.setText("-" + bean.point);
			// The divider is hidden on the last row only, e.g. with three items position 2 is
			// hidden; INVISIBLE keeps its space in the layout.
			if(position == getCount() - 1){
				holder.space.setVisibility(View.INVISIBLE);
			}else{
				holder.space.setVisibility(View.VISIBLE);
			}

			//当有在线图标地址时，使用ImageLoader用地址加载图片
			//当没有在线图标地址时，根据图标名字加载本地图片
			//adviceIconUrl,adviceName都可能为null
			if(!TextUtils.isEmpty(adviceIconUrl)) {
				imageLoader.displayImage(adviceIconUrl, holder.icon, options);
			}else {
				if(!TextUtils.isEmpty(adviceName)) {
					int resId = AnalysisServerImpi.getAdviceResId(adviceName);
					holder.icon.setImageResource(resId);
				}else {
					// A null URI makes ImageLoader show the empty-URI default icon from options,
					// which also replaces any image left in a recycled row.
					imageLoader.displayImage(null, holder.icon, options);
				}
			}
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public int getCount() {
			// A null list yields zero rows instead of a NullPointerException.
			return pointList == null ? 0 : pointList.size();
		}

	}

	/**
	 * The progress dialog is shown on the UI thread, the copy runs on a worker thread, and the
	 * result message comes back to onPostExecute as a toast.
	 */
	class ExportDatabaseTask extends AsyncTask<Void, Void, String> {
        private final ProgressDialog dialog = new ProgressDialog(mContext);
        // can use UI thread here
        protected void onPreExecute() {
			dialog.setMessage("正在导出数据库文件至SD卡，请稍候...");
			dialog.show();
		}

		// automatically done on worker thread (separate from UI thread)
		protected String doInBackground(final Void... args) {
			String result = "";
			String sdState = android.os.Environment.getExternalStorageState();
			// Unmounted external storage returns the "no SD card" message without touching any
			// files.
			if(!android.os.Environment.MEDIA_MOUNTED.equals(sdState))  {
				result = "未找到SD卡";
			}else{
			    File data = Environment.getDataDirectory();
			    String pp = "/data/com.renledex.xiangshui/databases/sleep2.db";
			    // The source path is the fixed database path appended to the system data
			    // directory.
			    File dbFile = new File(data + pp);
			    File file = new File(Environment.getExternalStorageDirectory(), "sleep2bak.db");
			    LogUtil.eThrowable(TAG, "xxxxxxxxxxxx file.path:" + file.getAbsolutePath());
			    try {
			    	// Preset to the failure text so an IOException, which is caught silently,
			    	// still yields a message; only a completed copy replaces it with the success
			    	// text.
			    	result = "导出失败!";
					// createNewFile returns false when the backup already exists; the copy then
					// overwrites it because FileOutputStream truncates the target.
					file.createNewFile();
					copyFile(dbFile, file);
					result = "成功导出数据库文件至SD卡!";
				} catch (IOException e) {
				}

		    }
			return result;
		}

		// can use UI thread here
		protected void onPostExecute(final String msg) {
			// The dialog is dismissed only if it is still showing before the toast is raised.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
    
	public static void copyFile(File src, File dst) throws IOException {
        // The source is opened before the try, so a missing source file throws
        // FileNotFoundException straight to the caller, where doInBackground catches it as an
        // IOException.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
         try
        {
           outChannel = new FileOutputStream(dst).getChannel();
           // Copies bytes from offset 0 up to the source's current size into the destination
           // channel, and both channels are closed in the finally block.
           inChannel.transferTo(0, inChannel.size(),outChannel);
        }
         finally
        {
             if (inChannel != null)
               inChannel.close();
             if (outChannel != null)
               outChannel.close();
        }
    }

}
