/*
 * Drives a score card that reveals a list of point deductions one row at a time and then expands a
 * comment panel. The constructor binds the views, fills the list through the inner adapter, paints
 * the score and level artwork, and leaves the list invisible. startAnim(true) fades the list in,
 * and the end of the fade posts handler message 0 with index 0. Each message 0 slides the list
 * down by one row height and tags the list with that index; the slide's end listener reads the tag
 * and posts the next index 200 ms later, until the index reaches the list size and the comment
 * panel expands. The list view's tag is shared by this chain and by the item click guard, and
 * setScoreViewGone clears it, drops queued steps and hides every view.
 */
package com.renledex.xiangshui.reports.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;
import com.renledex.xiangshui.common.server.impl.AnalysisServerImpi;
import com.renledex.xiangshui.reports.bean.DeductScoreItemAndAdvice;
import com.renledex.xiangshui.reports.bean.PointBean;
import com.renledex.xiangshui.reports.view.ViewWrapper;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DaySummaryScorePoint {

	private static final String TAG = DaySummaryScorePoint.class
			.getSimpleName();
	/**
	 * Final score passed to the constructor; currentScore is set back to it before each repaint.
	 */
	private int resultScore;
	private View simpleComm;
	private ListView listview;
	private ImageButton selfComm;
	private Context context;
	private DisplayImageOptions options;

	/**
	 * listviewHeight is the list height set from its children and itemHeight is one measured row;
	 * together they give every slide's offsets.
	 */
	private int listviewHeight;
	private int itemHeight;
	private int currentScore;
	private boolean notCanBack;// 动画过程不可点击back
	/**
	 * Static, so one flag is shared by every instance: startAnim(true) sets it and
	 * setScoreViewGone clears it.
	 */
	public static boolean ScorePointShowing = false;
	private Animation.AnimationListener listAnimLis = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
			if (currentScore == 100) {
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Only an Integer tag continues the chain; a null tag (cleared by setScoreViewGone or
			// after the last step) or a String tag from an item click stops it here.
			if (listview.getTag() instanceof Integer) {
				int index = (Integer) listview.getTag();
				currentScore = resultScore;
				// Posts the next row index; message 0 ends the reveal once that index reaches the
				// list size.
				Message msg = handler.obtainMessage(0, index + 1);
				handler.sendMessageDelayed(msg, 200);
				updateUIByScore();
			}

		}
	};
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_points, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.img_item_point);
				holder.label = (TextView) convertView
						.findViewById(R.id.tv_item_point_label);
				holder.score = (TextView) convertView
						.findViewById(R.id.tv_item_point_score);
				holder.space = convertView
						.findViewById(R.id.item_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PointBean bean = pointList.get(position);
			SleepAdviceVo advice = bean.advice;
			String adviceTitle = "";
			String adviceIconUrl = null;
			String adviceName = null;
			if (advice != null) {
				adviceTitle = advice.getTitle();
				adviceIconUrl = advice.getIconUrl();
				adviceName = advice.getName();
			}
			holder.label.setText(adviceTitle);
			// Shows the deduction with a minus sign, e.g. point 5 shows "-5".
			holder.score.setText("-" + bean.point);

			// Hides the divider under the last row only.
			if (position == getCount() - 1) {
				holder.space.setVisibility(View.INVISIBLE);
			} else {
				holder.space.setVisibility(View.VISIBLE);
			}
			
			// A URL icon wins over the name-based resource; with neither, the icon keeps its
			// previous image, which for a recycled row is the earlier row's.
			if (!TextUtils.isEmpty(adviceIconUrl)) {
				ImageLoader.getInstance().displayImage(adviceIconUrl,
						holder.icon, options);
			}else if(!TextUtils.isEmpty(adviceName)){
				int resId = AnalysisServerImpi.getAdviceResId(adviceName);
				holder.icon.setImageResource(resId);
			}
			return convertView;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the PointBean.
			return arg0;
		}

		@Override
		public int getCount() {
			return pointList == null ? 0 : pointList.size();
		}
	};
	private List<PointBean> pointList;
	private TextView tv_score;
	private TextView simpleConnText;
	private ImageView bg_level;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The row to slide next; each step's index is one more than the one before.
				int index = (Integer) msg.obj;

				// End of the reveal: every row has slid in, or there is no list at all.
				if (pointList == null || index >= pointList.size()) {
					simpleComm.setVisibility(View.GONE);
					listview.setEnabled(true);
					if (main.getFriendReportIndex() == -1) {
						selfComm.setVisibility(View.VISIBLE);
					}

					startSimpleCommAnim();
					// With no list no slide ever ended, so nothing repainted the score; it is
					// painted here instead.
					if (pointList == null) {
						currentScore = resultScore;
						updateUIByScore();
					}

					listview.setTag(null);
				} else {
					// The list starts shifted up by its full height and each step moves it down by
					// one row. Example: listviewHeight 300 and itemHeight 100 give index 0 from
					// -300 to -200, index 1 from -200 to -100, index 2 from -100 to 0, so three
					// rows end at rest when the heights agree.
					int start = -listviewHeight + itemHeight * index;
					int end = start + itemHeight;
					startTranslateAnim(start, end, index);
				}

				break;
			case 1:
				
				// Sent 800 ms after an item click; clearing the tag lets the same row open its
				// dialog again.
				listview.setTag(null);
				break;
			// Sent by setScoreViewGone; hides the list, the level image and both comment views.
			case 3:
				listview.setVisibility(View.GONE);
				bg_level.setVisibility(View.GONE);
				simpleComm.setVisibility(View.GONE);
				selfComm.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	private MainActivity main;

	public DaySummaryScorePoint(View view, Context context,
			DeductScoreItemAndAdvice deductAndAdvice, int result,
			MainActivity main) {
		this.main = main;
		bg_level = (ImageView) view
				.findViewById(R.id.img_anysis);
		resultScore = result;
		simpleComm = view.findViewById(R.id.ll_score_anysis_tips);
		simpleComm.setVisibility(View.GONE);

		simpleConnText = (TextView) view.findViewById(R.id.ll_score_anysis_comm);
		listview = (ListView) view.findViewById(R.id.list_Points);
		selfComm = (ImageButton) view.findViewById(R.id.btn_score_self_comm);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		this.context = context;
		pointList = deductAndAdvice.adviceVos;
		LogUtil.showMsg(TAG + " DaySummaryScorePoint commStr:"
				+ deductAndAdvice.commentStr + ",resultScore:" + resultScore);
		// An empty or null comment falls back to a fixed string resource.
		if (TextUtils.isEmpty(deductAndAdvice.commentStr)) {
			simpleConnText.setText(R.string.label_no_points);
		} else {
			simpleConnText.setText(deductAndAdvice.commentStr);
		}
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItem);
		setListViewHeight();
		currentScore = resultScore;
		updateUIByScore();
		View v = LayoutInflater.from(context)
				.inflate(R.layout.item_points, null);
		// A zero spec is MeasureSpec.UNSPECIFIED, so the row takes its natural height.
		v.measure(0, 0);
		// 计算一个item的高度
		itemHeight = v.getMeasuredHeight();
		// Stays invisible until the fade-in starts in startAnim(true).
		listview.setVisibility(View.INVISIBLE);
		listview.setFocusable(false);
		// The default score icon is shown while loading, for an empty URL and on failure; images
		// are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_score_default)
				.showImageForEmptyUri(R.drawable.icon_score_default)
				.showImageOnFail(R.drawable.icon_score_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public void setScoreViewGone() {
		// The tag is cleared before clearAnimation so that any end callback that still runs finds
		// no Integer and posts no further step; removeMessages(0) drops a step already queued.
		listview.setTag(null);
		listview.clearAnimation();
		handler.removeMessages(0);
		listview.setAdapter(null);
		listview.invalidate();
		handler.sendEmptyMessageDelayed(3, 0);
		ScorePointShowing = false;
	}

	private void anim_Alpha() {
		AlphaAnimation animM = new AlphaAnimation(0.0f, 1.0f);
		animM.setDuration(1000);
		animM.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				listview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Starts the row chain at index 0.
				handler.obtainMessage(0, 0).sendToTarget();
			}
		});
		listview.startAnimation(animM);
	}

	/**
	 * Acts only when isOnCreate is true. The fade-in plays first and its end starts the first step
	 * (index 0).
	 */
	public void startAnim(boolean isOnCreate) {
		if (isOnCreate) {
			anim_Alpha();
			ScorePointShowing = true;
			if (main.getFriendReportIndex() == -1) {
				selfComm.setVisibility(View.VISIBLE);
			}
		}
	}

	private void startTranslateAnim(float fromY, float toY, int index) {
		TranslateAnimation trana = new TranslateAnimation(0, 0, fromY, toY);
		trana.setDuration(300);
		// Fill-after keeps the list at toY once the 300 ms slide ends, so the next step starts
		// where this one stopped.
		trana.setFillAfter(true);
		trana.setAnimationListener(listAnimLis);
		listview.startAnimation(trana);
		// The end listener reads this index to post index + 1.
		listview.setTag(index);
	}

	private void setListViewHeight() {
		int height = ActivityUtil.getListViewHeightBasedOnChildren(listview);
		ViewGroup.LayoutParams parms = listview.getLayoutParams();
		parms.height = height;
		listview.setLayoutParams(parms);
		listviewHeight = height;
	}

	private void startSimpleCommAnim() {
		// The panel is collapsed to 0 before measuring, then the animator raises the wrapper's
		// height to the measured full height over 1000 ms.
		ViewGroup.LayoutParams params = simpleComm.getLayoutParams();
		params.height = 0;
		simpleComm.setLayoutParams(params);
		ActivityUtil.measureView(simpleComm);
		ViewWrapper viewWrapper = new ViewWrapper(simpleComm);
		ObjectAnimator anim = ObjectAnimator.ofInt(viewWrapper, "height",
				new int[] { simpleComm.getMeasuredHeight() }).setDuration(1000);
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// notCanBack stays true for the whole expansion; isNotCanBack exposes it.
				notCanBack = true;
				simpleComm.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				if (main.getFriendReportIndex() == -1) {
					SharedPreferences preferences = context
							.getSharedPreferences("app", Context.MODE_PRIVATE);
					preferences.getBoolean("scoreDetailGuide", true);
				}

				notCanBack = false;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		anim.start();
	}

	private AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The list's tag holds the last clicked position as a String, so a second click on the
			// same row before message 1 clears it (800 ms) opens no dialog, while a click on
			// another row opens one at once.
			if (arg0.getTag() == null
					|| !arg0.getTag().toString().equals(String.valueOf(arg2))) {
				arg0.setTag(String.valueOf(arg2));
				DialogUtil.createCommDialog(context, pointList.get(arg2).advice,
						pointList.get(arg2).map);
				handler.sendEmptyMessageDelayed(1, 800);
			}
		}
	};

	class ViewHolder {
		ImageView icon;
		TextView label;
		TextView score;
		View space;
	}

	/**
	 * Repaints from currentScore; SleepUtil.getSleepLevel maps it to levels 1 to 4, and any other
	 * level leaves the previous images in place.
	 */
	private void updateUIByScore() {
		tv_score.setText(String.valueOf(currentScore));
		int level = SleepUtil.getSleepLevel(currentScore);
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

	public boolean isNotCanBack() {
		return notCanBack;
	}
}
