/*
 * Lets the user turn the bedtime reminder on or off and pick its time on hour, minute and AM/PM
 * wheels. The wheel listeners write straight into the shared record
 * GlobalInfo.sleepConfig.sleepRemind, and setTime moves the stored hour by 12 when AM/PM changes.
 * init copies the stored flag and time into the switch and wheels. Leaving always goes through
 * finish: the first call runs checkBeforeExit, which on a change saves through saveConfig and
 * otherwise closes. mNoNeedCheck lets the next finish call really close.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepRemindHelper;
import com.renledex.xiangshui.utils.TimeUtill;

public class SleepRemindActivity extends BaseNetActivity {
	@InjectView(R.id.sleep_remind_sb_switch)
	SlipButton sb_switch;
	@InjectView(R.id.sleep_remind_sb_wv_hour)
	WheelView wv_hour;
	@InjectView(R.id.sleep_remind_sb_wv_min)
	WheelView wv_min;
	@InjectView(R.id.sleep_remind_sb_wv_am)
	WheelView wv_am;
	@InjectView(R.id.sleep_remind_rl_wheel)
	RelativeLayout rl_wheels;
	private String[] mHourItems;
	private String[] mMinItems = new String[60];
	/**
	 * Hour last taken from the hour wheel; set from the stored hour in initWheelView and from the
	 * wheel index in the hour listener.
	 */
	private int lastPosition = 0;
	/**
	 * mMin and mHour are copies of the stored time, taken in initWheelView and again in
	 * getCurSleepRemindConfig, and compared against the record in isModify.
	 */
	private int mMin;
	private int mHour;
	private boolean mSwitchState;
	/**
	 * True when the system uses a 24-hour clock; picks the hour wheel range and whether hours are
	 * converted through AM/PM.
	 */
	private boolean is24; 
	private int mAm;
	private int mInitAm;
	/**
	 * Set before the exit check runs, so that the finish call made afterwards goes to super.finish
	 * instead of checking again.
	 */
	private boolean mNoNeedCheck;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_sleep_remind);
		ButterKnife.inject(this);
		sb_switch.SetOnChangedListener(sbBtnOnCheckedChangedListener);
	
		// A stored flag of 1 means the reminder is on.
		mSwitchState = GlobalInfo.sleepConfig.sleepRemind.flag==1;
		sb_switch.setChecked(mSwitchState);
		initWheelView();
	}

	private void initWheelView() {
		int hour = GlobalInfo.sleepConfig.sleepRemind.startHour;
		lastPosition = hour;
		int minute = GlobalInfo.sleepConfig.sleepRemind.startMinute;

		mHour = GlobalInfo.sleepConfig.sleepRemind.startHour;
		mMin = GlobalInfo.sleepConfig.sleepRemind.startMinute;
		// Hours 0 to 11 select AM item 0; 12 and above select PM item 1, for example 9 gives 0 and
		// 12 gives 1.
		if (hour <= 12 && hour != 12) {
			newItem = 0;
		} else {
			newItem = 1;
		}
		hour = hour % 24;// 24小时转换
		is24 = TimeUtill.HourIs24();
		if (!is24) {
			// The 12-hour wheel shows 1 to 12 at positions 0 to 11, so 0 and 12 land on position
			// 11 (label 12). Hours 1 to 11 land on hour-1, and 13 to 23 on hour-13, for example 15
			// gives position 2, label 3.
			if (hour == 0 || hour == 12 || hour == 24) {
				wv_hour.setCurrentItem(11);
			} else {
				if (hour < 12)
					wv_hour.setCurrentItem(hour - 1);
				else
					wv_hour.setCurrentItem(hour - 13);
			}
		} else {
			// In 24-hour mode the wheel position equals the hour.
			wv_hour.setCurrentItem(hour);
		}

		wv_hour.setTextSize(20);
		wv_hour.setCyclic(true);
		wv_hour.setOnItemSelectedListener(onHourItemSelectedListener);
		wv_min.setCurrentItem(minute);
		wv_min.setAdapter(new NumericWheelAdapter(0, 59));
		wv_min.setTextSize(20);
		wv_min.setCyclic(true);
		wv_min.setOnItemSelectedListener(onMiniteItemSelectedListener);
		wv_am.setCurrentItem(newItem);
		// The AM/PM wheel's entries come from SleepaceApplication.getAPM.
		int[] index = SleepaceApplication.getAPM();
		wv_am.setAdapter(new NumericWheelAdapter(index, 0));
		wv_am.setTextSize(20);
		wv_am.setCyclic(false);
		wv_am.setOnItemSelectedListener(onAmPmItemSelectedListener);

		// A 24-hour clock uses a 0-23 hour wheel and hides AM/PM; a 12-hour clock uses 1-12 and
		// shows the AM/PM wheel.
		if (is24) {
			wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hour.setRate(1.25f);
			wv_min.setRate(0.5f);
			wv_am.setVisibility(View.GONE);
		} else {
			wv_hour.setAdapter(new NumericWheelAdapter(1, 12));
			wv_hour.setRate(1.5f);
			wv_min.setRate(1f);
			wv_am.setRate(0.5f);
			wv_am.setVisibility(View.VISIBLE);
		}

	}
	@Override
	public void finish(){
		// Every close, including back navigation that calls finish, first passes through the
		// change check once.
		if(!mNoNeedCheck){
			checkBeforeExit();
		}else{
			super.finish();
		}
	}

	private void checkBeforeExit() {
		// Set first so that both the direct finish below and the one in the save callback close
		// the screen rather than loop back here.
		mNoNeedCheck = true;
		if (isModify()) {
			// 保存退出
			saveAndExit();
		} else {
			// 直接退出
			finish();
		}
	}

	private boolean isModify() {
		// Counts as a change when the switch differs from the stored flag, or when the reminder is
		// on and the hour, minute or AM value differs. The wheel listeners update the record live,
		// so the time is compared with the copies made in initWheelView.
		boolean modify = mSwitchState != (GlobalInfo.sleepConfig.sleepRemind.flag==1)
					|| (mSwitchState && (mHour != GlobalInfo.sleepConfig.sleepRemind.startHour
					|| mMin != GlobalInfo.sleepConfig.sleepRemind.startMinute || mAm != mInitAm));
		return modify;
	}

	private void saveAndExit() {
		if (isModify()) {
			saveConfig();
		} else {
			finish();
		}
	}

	/**
	 * Rereads the stored start time into mHour/mMin and builds a new record from it and the switch
	 * state, with weekday always 127.
	 */
	private AutoStartClock getCurSleepRemindConfig() {
		AutoStartClock value = new AutoStartClock();
		mHour = GlobalInfo.sleepConfig.sleepRemind.startHour;
		mMin = GlobalInfo.sleepConfig.sleepRemind.startMinute;
		value.flag = (byte) (mSwitchState ? 1 : 0);
		value.startHour = (byte) mHour;
		value.startMinute = (byte) mMin;
		value.weekday = 127;
		return value;
	}

	private void saveConfig() {
		// Pushes the wheel positions into the stored record first, so the config built next
		// reflects what the wheels show.
		moveToTarget();

		AutoStartClock config = getCurSleepRemindConfig();
		// The record is replaced globally and registered locally before the server upload starts.
		GlobalInfo.sleepConfig.sleepRemind = config;
		SleepRemindHelper.setRemind(mContext, config);

		showLoading();
		SleepRemindHelper.saveConfig2Server(config, new SleepCallBack() {
			@Override
			public void sleepCallBack(int state, Object info) {
				// Runs for any callback state: hides the loading view, shows the saved tip and
				// closes, since mNoNeedCheck is already true.
				hideLoading();
				DialogUtil.showTips(SleepRemindActivity.this,
						R.string.save_data_success);
				finish();
			}
		});
	}
	/**
	 * newItem holds the AM/PM choice (0 AM, 1 PM) that the hour listener uses to convert a 12-hour
	 * index.
	 */
	int newItem, item;

	private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			// Only an index equal to SleepaceApplication.AM counts as AM; any other index is
			// treated as PM.
			boolean am = index == SleepaceApplication.AM;
			setTime(am);
		}
	};

	private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			// Does nothing when the index already equals the stored hour.
			if (GlobalInfo.sleepConfig.sleepRemind.startHour != index) {

				if (is24 == true) {
					GlobalInfo.sleepConfig.sleepRemind.startHour = index;
				} else {
					GlobalInfo.sleepConfig.sleepRemind.startHour = index;
					// In 12-hour mode PM adds 12 except for 12 itself, and AM turns 12 into 0. For
					// example, PM with index 3 gives 15, and AM with index 12 gives 0.
					if (newItem == 1) {
						if (index == 12) {
							GlobalInfo.sleepConfig.sleepRemind.startHour = index;
						} else {
							GlobalInfo.sleepConfig.sleepRemind.startHour = index + 12;
						}
					}
					if (newItem == 0) {
						if (index == 12) {
							GlobalInfo.sleepConfig.sleepRemind.startHour = 0;
						} else {
							GlobalInfo.sleepConfig.sleepRemind.startHour = index;
						}
					}
				lastPosition = index;
				// Keeps the hour in 0-23; for example PM with index 12 stays 12.
				GlobalInfo.sleepConfig.sleepRemind.startHour = GlobalInfo.sleepConfig.sleepRemind.startHour % 24;
				}
			}
		}
	};
	private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			// Minute wheel positions 0-59 are stored as the minute itself.
			if (GlobalInfo.sleepConfig.sleepRemind.startMinute != index) {
				GlobalInfo.sleepConfig.sleepRemind.startMinute = index;
			}
		}
	};

	private void setTime(boolean am) {
		// Switching to PM adds 12 to hours below 12 (3 becomes 15). Switching to AM subtracts 12
		// from hours above 12 (15 becomes 3) and turns 12 into 0. newItem is updated so later hour
		// picks convert with the new half of the day.
		if (am == false) {
			if (GlobalInfo.sleepConfig.sleepRemind.startHour < 12) {
				GlobalInfo.sleepConfig.sleepRemind.startHour += 12;
			}
			newItem = 1;
		} else {
			if (GlobalInfo.sleepConfig.sleepRemind.startHour > 12) {
				GlobalInfo.sleepConfig.sleepRemind.startHour -= 12;
			} else if (GlobalInfo.sleepConfig.sleepRemind.startHour == 12) {
				GlobalInfo.sleepConfig.sleepRemind.startHour = 0;
			}
			newItem = 0;
		}
	}

	//点击事件处理
	private SlipButton.OnCheckChangedListener sbBtnOnCheckedChangedListener = new SlipButton.OnCheckChangedListener() {
		@Override
		public void onCheckChanged(SlipButton btn, boolean CheckState) {
			// mSwitchState feeds isModify and the saved flag; the wheels are only shown while the
			// reminder is on.
			if (btn == sb_switch) {
				mSwitchState = CheckState;
				if (mSwitchState) {
					rl_wheels.setVisibility(View.VISIBLE);
				} else {
					rl_wheels.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	@OnClick({ R.id.sleep_remind_sb_switch })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sleep_remind_sb_switch:
				// A tap flips the switch's checked state.
				sb_switch.setChecked(!sb_switch.isChecked());
				break;
		}
	}


	/**
	 * The save result arrives through SleepCallBack in saveConfig, so no HTTP response is handled
	 * here.
	 */
	@Override
	protected void onHttpCallback(int requestCode, BaseBean model) {
		
	}

	/**
	 * Re-sets each wheel to its current position and feeds that position to its listener, so the
	 * stored record matches the wheels before saving. In 12-hour mode the hour wheel's position is
	 * first moved back by one.
	 */
	private void moveToTarget() {
		if (wv_min != null) {
			wv_min.setCurrentItem(wv_min.getCurrentItem());
			onMiniteItemSelectedListener.onItemSelected(wv_min.getCurrentItem());
			wv_min.clearAnimation();
		}
		if (wv_hour != null) {
			wv_hour.clearAnimation();
			if (is24) {
				wv_hour.setCurrentItem(wv_hour.getCurrentItem());
			} else {
				wv_hour.setCurrentItem(wv_hour.getCurrentItem() - 1);
			}
			onHourItemSelectedListener.onItemSelected(wv_hour.getCurrentItem());
		}
		if (wv_am != null) {
			if (!is24) {
				// Normalises the AM/PM wheel to 0 for AM and 1 otherwise, then applies setTime for
				// that choice.
				if (wv_am.getCurrentItem() == SleepaceApplication.AM) {
					wv_am.setCurrentItem(0);
				} else {
					wv_am.setCurrentItem(1);
				}
				onAmPmItemSelectedListener.onItemSelected(wv_am.getCurrentItem());
				wv_am.clearAnimation();
			}
		}
	}

}
