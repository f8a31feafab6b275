/*
 * Shows a friend's sleep reports as swipeable pages, one per day, week or month, with a title tap
 * that switches between the three report types. init makes the friend the app's current member and
 * opens the day view. changeReport starts a worker thread that loads summaries or period start
 * times and posts them to the handler, which builds the matching pager adapter and moves to the
 * last page or a requested day. Each page selection updates the date label and the previous and
 * next arrows, and tells that page's fragment to load. The back key and the back arrow both
 * restore GlobalInfo.user's ID and sex on the app before finishing.
 */
package com.renledex.xiangshui.reports.activitys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.interfs.IReportData;
import com.renledex.xiangshui.common.server.WeekServer;
import com.renledex.xiangshui.common.views.CustomViewPager;
import com.renledex.xiangshui.mine.activitys.FriendDetailActivity;
import com.renledex.xiangshui.reports.fragments.BaseReportFragment;
import com.renledex.xiangshui.reports.fragments.DayNightReportFragment;
import com.renledex.xiangshui.reports.fragments.DaySmallReportFragment;
import com.renledex.xiangshui.reports.fragments.MonthReportFragment;
import com.renledex.xiangshui.reports.fragments.NoReportFragment;
import com.renledex.xiangshui.reports.fragments.WeekReportFragment;
import com.renledex.xiangshui.reports.view.DateDialog;
import com.renledex.xiangshui.reports.view.ReportTypeDialog;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.List;

public class FriendReportActivity extends BaseActivity implements
		IReportData {

	/**
	 * Intent key under which the caller passes the friend's User; init dereferences it without a
	 * null check, so it has to be present.
	 */
	public static final String EXTRA_USER = "extra_user";
	
	@InjectView(R.id.report_header)
	RelativeLayout headerView;
	@InjectView(R.id.iv_back)
	ImageView ivBack;
	@InjectView(R.id.tv_title)
	TextView tvTitle;
	@InjectView(R.id.iv_more)
	ImageView ivMore;
	// report day
	@InjectView(R.id.iv_calendar)
	ImageView ivCalendar;
	@InjectView(R.id.iv_pre)
	ImageView ivPre;
	@InjectView(R.id.tv_date)
	TextView tvDate;
	@InjectView(R.id.iv_next)
	ImageView ivNext;
	
	@InjectView(R.id.viewpage)
	CustomViewPager viewPager;

	private User mUser;
	/**
	 * 1 = day, 2 = week, 3 = month, as changeReport and the adapters use it; -1 means nothing
	 * loaded yet, which lets the first changeReport call pass its inequality check.
	 */
	private int reportType = -1;

	private ReportTypeDialog reportTypeDialog;
	private DateDialog dateDialog;
	private FragmentStatePagerAdapter adapter;
	/**
	 * Start times of the weeks or months that have data, one per page of WeekOrMonthAdapter; the
	 * handler replaces it on each week or month load.
	 */
	private List<Integer> list;
	/**
	 * Day summaries, one per page of DayAdapter in the order the DAO returned them; the handler
	 * replaces it on each day load.
	 */
	private List<Summary> summs;
	/**
	 * Day start time given through setStarttime; when positive, the handler opens the page whose
	 * summary starts at exactly this time. Week and month loads reset it to 0.
	 */
	private int starttime;
	/**
	 * Held 21600 seconds before the summary's start, the same shift setReportDate applies, and
	 * handed to the calendar dialog.
	 */
	private int curVisibleReportStarttime; // 当前可见日报表的开始时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	void toFriendDetail() {
		Intent intent = new Intent(this, FriendDetailActivity.class);
		intent.putExtra("extra_friend", mUser);
		// Request code 1014 is matched in onActivityResult, which takes back the returned friend
		// and redraws the title.
		startActivity4Result(intent, 1014);
	}
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friend_report);

		ButterKnife.inject(this);

		mUser = (User) getIntent().getSerializableExtra(EXTRA_USER);
		// The friend replaces the app's current member and sex here; goBack puts GlobalInfo.user's
		// values back.
		mApp.setCurrentUserMemberID(mUser.getUserId());
		mApp.setCurrentUserSex(mUser.gender);
		// changeReport ignores a type equal to reportType, so a type already set is cleared to -1
		// and reloaded; with no type yet the day report (1) is the default.
		int tempType = reportType;
		if (tempType == -1) {
			tempType = 1;
		} else {
			reportType = -1;
		}
		changeReport(tempType);
	}
	
	@Override
	@OnClick({ R.id.iv_back, R.id.tv_title, R.id.iv_more, R.id.iv_calendar,
			R.id.iv_pre, R.id.iv_next })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		case R.id.tv_title:
			// The arrow points up while the type dialog is open; dismissListener turns it back
			// down.
			Drawable repDrawable = getResources().getDrawable(R.drawable.report_nav_btn_dropup);
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, repDrawable, null);
			
			// Created once and reused, placed just under the header: y is the header's top in the
			// window plus its height, e.g. top 50 and height 120 give 170.
			if (reportTypeDialog == null) {
				int[] location = new int[2];
				headerView.getLocationInWindow(location);
				int yPos = location[1] + headerView.getHeight();
				reportTypeDialog = new ReportTypeDialog(this, yPos);
				reportTypeDialog
						.setReportTypeChangedListener(reportTypeChangedListener);
				reportTypeDialog.setOnDismissListener(dismissListener);
			}
			reportTypeDialog.show(reportType);
			break;
		case R.id.iv_more:
			toFriendDetail();
			break;
		case R.id.iv_calendar:
			// 显示日报表可用日历对话框
			int[] location = new int[2];
			viewPager.getLocationInWindow(location);
			// A new dialog each time, placed at the pager's top and opened on the visible day's
			// shifted start time; the icon is only made visible for day reports.
			dateDialog = new DateDialog(this, location[1], curVisibleReportStarttime);
			dateDialog.setDateSelectListener(dateSelectListener);
			dateDialog.show();
			break;
		case R.id.iv_pre:
			LogUtil.showMsg(TAG + " pre----------");
			// adapter stays null until the first load reaches the handler; the bounds checks keep
			// the index within 0..count-1, so the arrows stop at either end.
			if(adapter != null) {
				int idx = viewPager.getCurrentItem() - 1;
				if(idx >= 0) {
					viewPager.setCurrentItem(idx, true);
				}
			}
			break;
		case R.id.iv_next:
			LogUtil.showMsg(TAG + " next----------");
			if(adapter != null) {
				int count = adapter.getCount();
				int idx = viewPager.getCurrentItem() + 1;
				if(idx < count) {
					viewPager.setCurrentItem(idx, true);
				}
			}
			break;
		default:
			break;
		}
	}

	private void goBack() {
		// Restores the member ID and sex that init set to the friend's before closing.
		mApp.setCurrentUserMemberID(GlobalInfo.user.getUserId());
		mApp.setCurrentUserSex(GlobalInfo.user.gender);
		this.finish();
	}
	
	@Override
	public void changeReport(int reportType) {
		if (this.reportType != reportType) {// 类型不同，才进行相应的处理
			// Stored before loading so the handler can drop results posted for an earlier type by
			// comparing msg.arg1 with it.
			this.reportType = reportType;
			switch (reportType) {
			case 1:
				setTitle(getString(R.string.ReportDayTitle));
				ivCalendar.setVisibility(View.VISIBLE);
				// update ui and data
				findDayData(SleepaceApplication.getInstance().getCurrentUserMemberID());
				break;
			case 2:
				// Week and month pages have no day to jump to, so any requested day start time is
				// dropped.
				starttime = 0;
				setTitle(getString(R.string.ReportWeekTitle));
				ivCalendar.setVisibility(View.GONE);
				findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(), true);
				break;
			case 3:
				starttime = 0;
				setTitle(getString(R.string.ReportMonthTitle));
				ivCalendar.setVisibility(View.GONE);
				findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(), false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void setStarttime(int starttime) {
		this.starttime = starttime;
		LogUtil.showMsg(TAG + " setStarttime stime:" + starttime);
	}

	/**
	 * Builds a two-line title: the friend's remark name, or the nickname when that is empty, above
	 * the report title. When StringUtil.checkChineseStr accepts the name the limit is 6
	 * characters, otherwise 12; e.g. a 15-character name the check rejects keeps its first 12
	 * characters plus "...".
	 */
	private void setTitle(String title) {
		String name = mUser.remarkName;
		if(TextUtils.isEmpty(name)) {
			name = mUser.nickname;
		}
		if(name == null) {
			name = "";
		}
		int maxLen = 12; // 含中文时最多6个字符，否则12个
		if (StringUtil.checkChineseStr(name)) {
			maxLen = 6;
		}
		if(name.length() > maxLen) {
			name = name.substring(0, maxLen) + "...";
		}
		SpannableString span = new SpannableString(name + "\n" + title);
		// Both spans start at name.length(), after any cut, so only the newline and the report
		// title are drawn at 0.6 size in the white_50 color.
		span.setSpan(new RelativeSizeSpan(0.6f), name.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white_50)), name.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTitle.setText(span);
	}
	
	/**
	 * Shows or hides the arrows for page idx of count. With count 3, idx 0 hides previous and
	 * shows next, and idx 2 shows previous and hides next. With one page, next is hidden and
	 * previous is left as it was.
	 */
	private void updatePreNextIcon(int idx, int count) {
		if(count > 1) {
			if(idx <= 0) {
				ivPre.setVisibility(View.INVISIBLE);
			} else {
				ivPre.setVisibility(View.VISIBLE);
			}
		}
		
		if(idx >= (count - 1)) {
			ivNext.setVisibility(View.INVISIBLE);
		} else if(idx < count) {
			ivNext.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setReportDate(int reportTitleTime, float timezone) {
		// Day start times are moved back 21600 seconds (six hours) before formatting with the
		// summary's timezone; week and month dates use the start time as given.
		if (reportType == 1) {
			tvDate.setText(TimeUtill.getDayDate(reportTitleTime - 21600, timezone));
		} else if (reportType == 2) {
			tvDate.setText(TimeUtill.getWeekDate(this, reportTitleTime));
		} else if (reportType == 3) {
			tvDate.setText(TimeUtill.getMonthDate(this, reportTitleTime));
		}
	}

	@Override
	public int getReportType() {
		return reportType;
	}

	//====================DATA UTILS=========================
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the injected views; a load that finishes after this finds viewPager null in the
		// handler and is dropped.
		ButterKnife.reset(this);
		LogUtil.showMsg(TAG + " onDestroyView------------");
	}
	
	/**
	 * Reads all of the member's summaries off the main thread and posts them as message 1 with
	 * arg1 1 (day). A null list is posted as is, and DayAdapter treats it as no data.
	 */
	private void findDayData(final int memberId) {
		new Thread() {
			public void run() {
				super.run();
				SummaryDao summDao = new SummaryDao();
				List<Summary> summs = summDao.getAllSummary(memberId, false);
				int size = summs != null ? summs.size() : 0;
				String log = TAG + " findData memId:" + memberId + ",size:" + size;
				LogUtil.showMsg(log);
				handler.obtainMessage(1, 1, 0, summs).sendToTarget();
			};
		}.start();
	}

	/**
	 * @param isWeek true为周，false为月
	 * 
	 * */
	private void findWeekOrMonthData(final int memberId, final boolean isWeek) {
		new Thread() {
			public void run() {
				super.run();
				WeekServer server = new WeekServer();
				List<Integer> starttimes = server.queryExitDataOfDate(memberId, isWeek, false);
				handler.obtainMessage(1, isWeek ? 2 : 3, 0, starttimes).sendToTarget();
			};
		}.start();
	}
	
	private ReportTypeDialog.ReportTypeChangedListener reportTypeChangedListener = new ReportTypeDialog.ReportTypeChangedListener() {

		@Override
		public void onTypeChanged(int type) {
			changeReport(type);
		}
	};

	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			Drawable repDrawable = getResources().getDrawable(R.drawable.report_nav_btn_dropdown);
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, repDrawable, null);
		}
	};
	
	private DateDialog.DateSelectListener dateSelectListener = new DateDialog.DateSelectListener() {
		
		@Override
		public void onDateSelected(int starttime) {
			int size = summs == null ? 0 : summs.size();
			for(int i = 0; i < size; i++) {
				Summary summ = summs.get(i);
				if(summ.getStartTime() == starttime) {
					LogUtil.showMsg(TAG + " select idx:" + i);
					viewPager.setCurrentItem(i, true);
					break;
				}
			}
		}

		@Override
		public void backToday() {
			int idx = adapter.getCount() - 2; //今天之前
			// Clamped for short lists: 5 pages select index 3, while 1 page would give -1 and
			// selects 0.
			if(idx < 0) {
				idx = 0;
			}
			viewPager.setCurrentItem(idx, true);
		}
	};
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Results come from worker threads, so one can arrive after the type changed or
				// the views were reset; such results are discarded.
				if (viewPager == null || msg.arg1 != reportType) {
					break;
				}
				if(reportType == 1) {
					// update list of summary, update using summary list
					summs = (List<Summary>) msg.obj;
					// A fresh adapter per load. The listener is removed before it is added, so
					// reloads never register it twice.
					adapter = new DayAdapter(getFragmentManager());
					viewPager.removeOnPageChangeListener(onPageChange);
					viewPager.addOnPageChangeListener(onPageChange);
					viewPager.setAdapter(adapter);
					
					int count = adapter.getCount(); //可能是1或者有数据日子个数,使用NoReportFragment
					int idx = count - 1; //默认表示最新的，只有一个也是取第0个
					// The loop stops at the first summary with exactly the requested start time;
					// with no match, idx stays at the last page.
					if(starttime > 0) { //选择了日期进入的
						for(int i = 0; i < count; i++) {
							Summary summ = summs.get(i);
							if(summ.getStartTime() == starttime) {
								idx = i;
								break;
							}
						}
					}
					
					viewPager.setCurrentItem(idx, true);
					
					LogUtil.showMsg(TAG + " handle day count:" + adapter.getCount() + ",stime:" + starttime + ",idx:" + idx);
				} else {
					list = (List<Integer>) msg.obj;
					adapter = new WeekOrMonthAdapter(getFragmentManager());
					viewPager.removeOnPageChangeListener(onPageChange);
					viewPager.addOnPageChangeListener(onPageChange);
					viewPager.setAdapter(adapter);
					
					int count = adapter.getCount();
					int idx = count - 1; //默认表示最新的，只有一个也是取第0个
					viewPager.setCurrentItem(idx, true);
					
					LogUtil.showMsg(TAG + " handler weekOrMonth count:" + adapter.getCount());
				}
				break;

			}
		};
	};

	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// For the selected page, this updates the arrows and the date label, hands the start
			// time and timezone to that page's fragment, and asks the fragment to load when it is
			// already attached. instantiateItem returns the fragment the adapter already holds for
			// that position.
			updatePreNextIcon(position, adapter.getCount());
			if (reportType == 1) {
				int size = summs != null ? summs.size() : 0; //summary
				if (size > 0) {
					Summary summ = summs.get(position);
					setReportDate(summ.getStartTime(), summ.getTimezone());
					BaseReportFragment fragment = (BaseReportFragment) adapter.instantiateItem(viewPager, position);
					fragment.setReportTitleTime(summ.getStartTime(), summ.getTimezone());
					// Same 21600-second shift as setReportDate, so the calendar dialog opens on
					// the day shown.
					curVisibleReportStarttime = summ.getStartTime() - 21600;
					if (fragment.isAdded()) {
						fragment.findData();
					}
					LogUtil.showMsg(TAG + " onPageSelected pos:" + position + ",time:" + summ.getStartTime() + ",frag:" + fragment + ",add:" + fragment.isAdded());
				}
			} else {
				int size = list == null ? 0 : list.size(); //weeks or months
				if (size > 0) {
					Integer starttime = list.get(position);
					// Week and month dates carry no timezone, so 0 is passed.
					setReportDate(starttime, 0);
					BaseReportFragment fragment = (BaseReportFragment) adapter.instantiateItem(viewPager, position);
					fragment.setReportTitleTime(starttime, 0);
					if (fragment.isAdded()) {
						fragment.findData();
					}
					LogUtil.showMsg(TAG + " onpageSelect pos:" + position
							+ ",time:" + starttime + ",frag:" + fragment + ",add:" + fragment.isAdded());
				}
			}
			
		}
	};

	//daily 使用的ViewPager
	private class DayAdapter extends FragmentStatePagerAdapter {

		public DayAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (isNoData()) {
				updatePreNextIcon(position, getCount());
				fragment = new NoReportFragment();
			} else {
				Summary summ = summs.get(position);
				BaseReportFragment reportFragment;
				if (SleepUtil.judgeNight(summ.getDuration())) {   //夜间睡眠
					reportFragment = new DayNightReportFragment();
				} else {
					reportFragment = new DaySmallReportFragment();
				}
				fragment = reportFragment; 
				
				// 兼顾只有一个的情况
				if(getCount() == 1) {
					// With one page, setCurrentItem(0) lands on the adapter's starting index, so
					// onPageSelected does not fire; the date, arrows and fragment title are set
					// here instead.
					updatePreNextIcon(position, getCount());
					setReportDate(summ.getStartTime(), summ.getTimezone());
					reportFragment.setReportTitleTime(summ.getStartTime(), summ.getTimezone());
				}
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
			// reports a data change.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Never zero: a null or empty list still yields one no-data page.
			return isNoData() ? 1 : summs.size();
		}
		
		private boolean isNoData() {
			return summs == null || summs.size() == 0;
		}
	}

	//weekly or monthly 使用的ViewPager
	private class WeekOrMonthAdapter extends FragmentStatePagerAdapter {
		public WeekOrMonthAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (isNoData()) {
				updatePreNextIcon(position, getCount());
				fragment = new NoReportFragment();
			} else {
				BaseReportFragment reportFragment = null;
				if (reportType == 2) { //周
					reportFragment = new WeekReportFragment();
				} else { //月
					reportFragment = new MonthReportFragment();
				}
				fragment = reportFragment;
				
				// 兼顾只有一个的情况
				if(getCount() == 1) {
					updatePreNextIcon(position, getCount());
					Integer starttime = list.get(0);
					setReportDate(starttime, 0);
					reportFragment.setReportTitleTime(starttime, 0);
				}
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return isNoData() ? 1 : list.size();
		}
		
		private boolean isNoData() {
			return list == null || list.size() == 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDeal = false;
		// Back is consumed here so it goes through goBack and restores the current member before
		// finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			isDeal = true;
		} else {
			isDeal = super.onKeyDown(keyCode, event);
		}
		return isDeal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.showMsg(TAG + " onActivityResult req:" + requestCode + ",res:" + resultCode + ",data:" + data);
		// Only a successful return from the friend detail screen replaces mUser. The title is
		// rebuilt for the current type, and any type other than 1 or 2 is titled as month.
		if(requestCode == 1014 && resultCode == RESULT_OK) {
			mUser = (User)data.getSerializableExtra("extra_friend");
			String str = null;
			if(reportType == 1) {
				str = getString(R.string.ReportDayTitle);
			} else if(reportType == 2) {
				str = getString(R.string.ReportWeekTitle);
			} else {
				str = getString(R.string.ReportMonthTitle);
			}
			setTitle(str);
		}
	}
	
}
