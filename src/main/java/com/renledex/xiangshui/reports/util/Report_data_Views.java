/*
 * Binds one sleep-report Analysis and a list of environment readings onto a report layout, and
 * answers taps on its tiles with explanation dialogs. The constructor finds the views and records
 * the layout's default heart, breath and fall-asleep icons and labels. updateViewsValues then
 * rewrites those tiles according to the calibration source, leaving the source and any high/low
 * rating word as view tags. onClick reads those tags back, so updateViewsValues must have run for
 * a tap to get the source- or rating-specific text.
 */
package com.renledex.xiangshui.reports.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.reports.bean.EnvironBean;
import com.renledex.xiangshui.utils.DialogUtil;

import java.util.ArrayList;

/**
 * Holds the views found under one root view and serves as the click listener for each tile wired
 * in initViews.
 */
public class Report_data_Views  implements View.OnClickListener{
	private static final String TAG=Report_data_Views.class.getSimpleName();
	private View child;
	private Activity activity;
	/**
	 * Set true when the last updateViewsValues call received a non-empty environment list, false
	 * when it got null or an empty one.
	 */
	private boolean needEnrion=true;
	private boolean ll_item_data_is_opened=false; // ll_Item_data 视图打开标识，false ：关闭，true：打开
	/**
	 * 温度
	 */
	private View roomTemp;
	/**
	 * 噪音
	 */
	private View noise;
	/**
	 * 光照
	 */
	private View light;
	/**
	 * 湿度
	 */
	private View roomWet;
	/**
	 * 一日数据 视图
	 */
	private View ll_Item_data;
	/**
	 * 异常视图
	 */
	private View ll_exception;
	/**
	 * 异常视图 下划线
	 */
	private View exceptionLine;
	/**
	 * 异常视图 心跳暂停 
	 */
	private TextView exceptionHeart;
	/**
	 * 异常视图 呼吸暂停
	 */
	private TextView exceptionBreath;
	/**
	 * 异常提示（LOGO"!"）
	 */
	private TextView labelException;
	private ImageView img_report_icon_fallAsleep;
	private View ll_aSleepTime;
	private View ll_avgBreath;
	private View ll_avgHeart;
	private TextView avgHeart;
	private TextView heartUnit;
	private ImageView icon_heart;
	private TextView label_report_fallAsleep;
	private TextView avgBreath;
	private TextView breathUnit;
	private ImageView icon_breath;
	private TextView label_heart;
	private TextView label_breath;
	private TextView aSleep;
	private TextView fallAsleep_unit;
	/**
	 * These defaults come from the inflated layout in initViews, so the non-dot branches of
	 * updateViewsValues can restore icons and labels after a dot source has replaced them.
	 */
	private Drawable icon_heart_default;
	private Drawable icon_breath_default;
	private CharSequence label_heart_default;
	private CharSequence label_breath_default;
	private Drawable icon_fallAsleep_default;
	private CharSequence label_fallAsleep_default;
	/**
	 * 提示是否有异常的标志
	 */
	private ImageView hasExceptionState;
	/**
	 * 提示呼吸值是否正常的图标
	 */
	private ImageView img_avgBreath_state;
	/**
	 * setResultState compares its ImageView argument by identity against these state icons to
	 * decide which value TextView gets the rating tag.
	 */
	private ImageView img_avgHeart_state;
	private ImageView img_aSleepTime_state;
	public Report_data_Views(Activity activty, View rootView) {
		child=rootView;
		this.activity = activty;
		initViews(rootView);
	}
	/**
	 * true: id 为猩睡app 或者粘贴
	 * @param id
	 * @return
	 */
	private boolean isAppOrBuckleSource(Object id){
		// The tag is compared as a string, so an Integer tag of -1 matches "-1"; a null tag
		// returns false before toString is called.
		return id!=null && 
				(id.toString().equals(String.valueOf(-1))|| isBuckleSource(id));
		
	}
	/**
	 * true : id为粘贴
	 * @param id
	 * @return
	 */
	private boolean isBuckleSource(Object id){
		// A null id leaves the empty string, which matches neither code, so null yields false.
		String idStr="";
		if(id!=null){
			idStr=id.toString();
		}
		return (idStr.equals(String.valueOf(10))
				|| idStr.equals(String.valueOf(16)));
	}
	/**
	 * Clears the rating tag of the matching value view first, so a rating from an earlier update
	 * cannot leak into the next dialog, then picks the state drawable and may set a new tag.
	 */
	private void setResultState(ImageView img,int value,int min,int max) {
		int resId;
		if (img == img_avgHeart_state) {
			avgHeart.setTag(null);
		}else if(img==img_avgBreath_state){
			avgBreath.setTag(null);
		}else if(img==img_aSleepTime_state){
			aSleep.setTag(null);
		}
		// The max test comes before the negative test, then min; e.g. heart 110 with range 50..100
		// gives report_high and tag Label_Higher, 40 gives report_low and Label_Lower, 70 gives
		// report_good with no tag.
		if (value > max) {
			resId = R.drawable.report_high;
			if (img == img_avgHeart_state) {
				avgHeart.setTag(activity.getString(R.string.Label_Higher));
			}else if(img==img_avgBreath_state){
				avgBreath.setTag(activity.getString(R.string.Label_Higher));
			}else if(img==img_aSleepTime_state){
				aSleep.setTag(activity.getString(R.string.Label_Higher));;
			}
		}else if(value<0){
			resId=R.drawable.report_empty;
		} else if (value >= min) {
			resId = R.drawable.report_good;
		}else{
			resId= R.drawable.report_low;
			if (img == img_avgHeart_state) {
				avgHeart.setTag(activity.getString(R.string.Label_Lower));
			}else if(img==img_avgBreath_state){
				avgBreath.setTag(activity.getString(R.string.Label_Lower));
			}
		}
		img.setImageResource(resId);
	}
	private void setTextView(TextView view, int value){
		// Negative values mean no reading, shown as "--" instead of the number.
		if (value < 0) {
			view.setText("--");
		} else {
			view.setText(String.valueOf(value));
		}
	}
	/**
	 * 获取体动等级描述
	 * 
	 * @param bodyMoveLevel
	 * @return
	 */
	private String getBodyMoveLevel(int bodyMoveLevel) {
		String str;
		switch (bodyMoveLevel) {
		case 0:
			str = activity.getString(R.string.BodyMoveLevel_2);
			break;
		case 1:
		case 5:
			str = activity.getString(R.string.BodyMoveLevel_3);
			break;
		case 2:
		case 10:
			str = activity.getString(R.string.BodyMoveLevel_4);
			break;
		case -1:
		case -5:
			str = activity.getString(R.string.BodyMoveLevel_1);
			break;
		case -2:
		case -10:
			str = activity.getString(R.string.BodyMoveLevel_0);
			break;

		default:
			if (bodyMoveLevel > 0) {
				str = activity.getString(R.string.BodyMoveLevel_3);
			} else if (bodyMoveLevel < 0) {
				str = activity.getString(R.string.BodyMoveLevel_1);
			} else {
				str = activity.getString(R.string.BodyMoveLevel_2);
			}
			break;
		}
		return str;
	}
	/**
	 * Must be called on the UI thread after construction; the first branch chooses what the heart
	 * and breath tiles mean, the second what the fall-asleep tile means, then the exception labels
	 * and environment tiles are filled.
	 */
	public void updateViewsValues(int calibrateSource,Analysis anr,ArrayList<EnvironBean> environs){
		// For source -1 or a sleep-dot source the heart tile shows sleep efficiency and the breath
		// tile shows body movement; the source is stored as tag so onClick can pick the matching
		// explanation.
		if (calibrateSource == -1 || DeviceType.isSleepDot(calibrateSource)) {
			ll_avgBreath.setTag(calibrateSource);
			ll_avgHeart.setTag(calibrateSource);
			this.avgHeart.setText(anr.getSleepEfficient() + "%");
			this.icon_heart.setImageResource(R.drawable.report_rate);
			this.label_heart.setText(R.string.Label_sleep_efficient);
			this.heartUnit.setVisibility(View.GONE);
			this.avgBreath.setText(getBodyMoveLevel(anr.getBodyMoveLevel()));
			this.icon_breath.setImageResource(R.drawable.report_movement);
			this.label_breath.setText(R.string.Label_TurnOver);
			this.breathUnit.setVisibility(View.GONE);
			// Efficiency is rated against 80..120, e.g. 85% gives report_good and 70% report_low;
			// the breath state is forced to -1 so it always shows report_empty.
			setResultState(img_avgHeart_state, anr.getSleepEfficient(), 80, 120);
			setResultState(img_avgBreath_state, -1, 80, 120);
		} else {
			// Clears the source tags so onClick falls back to the heart and breath explanations,
			// and restores the defaults captured in initViews.
			ll_avgBreath.setTag(null);
			ll_avgHeart.setTag(null);
			this.icon_heart.setImageDrawable(icon_heart_default);
			this.label_heart.setText(label_heart_default);
			this.heartUnit.setVisibility(View.VISIBLE);
			this.icon_breath.setImageDrawable(icon_breath_default);
			this.label_breath.setText(label_breath_default);
			this.breathUnit.setVisibility(View.VISIBLE);
			this.setTextView(avgBreath, anr.getAvgBreathRate());
			this.setTextView(avgHeart, anr.getAvgHeartRate());
			// A rate of 255 is treated as no reading and passed as -1, giving report_empty; breath
			// 15 lies in 12..20 and gives report_good.
			setResultState(img_avgBreath_state, anr.getAvgBreathRate()==255?-1:anr.getAvgBreathRate(), 12, 20);
			setResultState(img_avgHeart_state, anr.getAvgHeartRate()==255?-1:anr.getAvgHeartRate(), 50, 100);
			
		}
		// For a sleep-dot source the fall-asleep tile shows deep-sleep percentage and its state
		// icon is hidden, so no rating is computed for it.
		if(DeviceType.isSleepDot(calibrateSource)){
			ll_aSleepTime.setTag(calibrateSource);
			this.aSleep.setText(anr.getMdDeepSleepPerc()+"%");
			this.img_report_icon_fallAsleep.setImageResource(R.drawable.report_deepsleep);
			this.label_report_fallAsleep.setText(R.string.Label_sleep_deepsleepefficient);
			this.fallAsleep_unit.setVisibility(View.GONE);
			img_aSleepTime_state.setVisibility(View.GONE);
		}else{
			ll_aSleepTime.setTag(null);
			this.img_report_icon_fallAsleep.setImageDrawable(icon_fallAsleep_default);
			this.label_report_fallAsleep.setText(label_fallAsleep_default);
			this.fallAsleep_unit.setVisibility(View.VISIBLE);
			setTextView(aSleep, anr.getAsleepTime());
			img_aSleepTime_state.setVisibility(View.VISIBLE);
			// With min -1, every value from 0 to 30 rates good; above 30 is high and tagged,
			// negative is empty.
			setResultState(img_aSleepTime_state, anr.getAsleepTime(), -1, 30);
		}
		// A zero or negative count blanks the label and removes its compound drawables; a positive
		// count is kept as the tag that the click handler formats into its message.
		if (anr.getHeartbeatPauseCount() <= 0) {
			this.exceptionHeart.setText("");
			this.exceptionHeart.setCompoundDrawables(null, null, null, null);
		} else {
			this.exceptionHeart.setTag(anr.getHeartbeatPauseCount());
			this.exceptionHeart.setText(R.string.label_excep_heart);
		}
		if (anr.getApneaCount() <= 0) {
			this.exceptionBreath.setText("");
			this.exceptionBreath.setCompoundDrawables(null, null, null, null);
		} else {
			this.exceptionBreath.setText(R.string.label_excep_breath);
			this.exceptionBreath.setTag(anr.getApneaCount());
		}
		// Each bean is routed to its tile by its icon resource id, and that same id is then set as
		// the tile's icon.
		if (environs != null && environs.size() != 0) {

			needEnrion=true;
			for(int i=0;i<environs.size();i++){
				View v=null;
				switch(environs.get(i).resId){
				case R.drawable.monitor_humidity:
					v= roomWet;
					break;
				case R.drawable.monitor_light:
					v= light;
					break;
				case R.drawable.monitor_noise:
					v= noise;
					break;
				case R.drawable.monitor_temperature:
					v= roomTemp;
					break;
				}
				this.setEnvronBean(environs.get(i), v);
			}
		} else {
			needEnrion=false;
		}

	}
	
	/**
	 * Looks up the same child ids inside whichever tile is passed, so all four environment tiles
	 * must share these child ids.
	 */
	private void setEnvronBean(EnvironBean environ,View v){
		ImageView icon = (ImageView) v
				.findViewById(R.id.report_icon_item);
		TextView tv_labelIcon = (TextView) v
				.findViewById(R.id.label_report_item);
		TextView rangTxt = (TextView) v
				.findViewById(R.id.value_avg_item);
		TextView unit = (TextView) v.findViewById(R.id.unit_item);
		icon.setImageResource(environ.resId);
		tv_labelIcon.setText(environ.labelId);
		rangTxt.setText(truncateRange(environ.range));

		unit.setText(environ.unitId);

	}
	//截断以"W"结尾的范围值中的小数部分
	private String truncateRange(String str){
		if(str.length()>5 && str.endsWith("W")){
			
			String[]  strings=str.split("~");
			if(strings.length==2){
				if(strings[0].contains(".")){
					// Cutting at the first dot also drops the left part's "W", so it is appended
					// again here.
					str=strings[0].split("\\.")[0]+"W~";
				}else{
					str=strings[0]+"~";
				}
				if(strings[1].contains(".")){
					str+=strings[1].split("\\.")[0]+"W";
				}else{
					str+=strings[1];
				}
			}
			
		}
		return str;
	}
	/**
	 * 初始化视图
	 *@param FatherView
	 */
	private void initViews(View FatherView) {
		roomTemp = FatherView.findViewById(R.id.item_temp);
		roomTemp.setOnClickListener(this);
		 roomWet = FatherView.findViewById(R.id.item_wet);
		roomWet.setOnClickListener(this);
		 noise = FatherView.findViewById(R.id.item_noise);
		noise.setOnClickListener(this);
		 light = FatherView.findViewById(R.id.item_light);
		light.setOnClickListener(this);
		ll_Item_data=FatherView.findViewById(R.id.ll_item_report_day);
		ll_exception=FatherView.findViewById(R.id.ll_report_except);
		exceptionHeart=(TextView) FatherView.findViewById(R.id.tv_report_except_heart);
		exceptionHeart.setOnClickListener(this);
		exceptionBreath=(TextView) FatherView.findViewById(R.id.tv_report_except_breath);
		exceptionBreath.setOnClickListener(this);
		labelException=(TextView)FatherView.findViewById(R.id.tv_label_exception);
		exceptionLine=FatherView.findViewById(R.id.line_exception);
		ll_aSleepTime=FatherView.findViewById(R.id.ll_report_fallASleep);
		ll_aSleepTime.setOnClickListener(this);
		ll_avgBreath=FatherView.findViewById(R.id.ll_report_avgBreath);
		ll_avgBreath.setOnClickListener(this);
		ll_avgHeart=FatherView.findViewById(R.id.ll_report_avgHeart);
		ll_avgHeart.setOnClickListener(this);
		avgHeart=(TextView)FatherView.findViewById(R.id.value_avg_heart);
		icon_heart=(ImageView)FatherView.findViewById(R.id.report_icon_heart);
		label_heart=(TextView)FatherView.findViewById(R.id.label_report_heart);
		heartUnit=(TextView)FatherView.findViewById(R.id.tv_heartUnit);
		avgBreath=(TextView)FatherView.findViewById(R.id.value_avg_breath);
		icon_breath=(ImageView)FatherView.findViewById(R.id.report_icon_breath);
		label_breath=(TextView)FatherView.findViewById(R.id.label_report_breath);
		breathUnit=(TextView)FatherView.findViewById(R.id.tv_breahtUnit);
		icon_heart_default=icon_heart.getDrawable();
		icon_breath_default=icon_breath.getDrawable();
		label_heart_default=label_heart.getText();
		label_breath_default=label_breath.getText();
		aSleep=(TextView)FatherView.findViewById(R.id.value_avg_fallASleep);
		hasExceptionState=(ImageView)FatherView.findViewById(R.id.img_report_has_exception);
		img_avgBreath_state=(ImageView)FatherView.findViewById(R.id.report_icon_good_breath);
		img_avgHeart_state=(ImageView)FatherView.findViewById(R.id.report_icon_good_heart);
		img_aSleepTime_state=(ImageView)FatherView.findViewById(R.id.report_icon_good_fallAsleep);
		img_report_icon_fallAsleep=(ImageView)FatherView.findViewById(R.id.report_icon_fallAsleep);
		label_report_fallAsleep=(TextView)FatherView.findViewById(R.id.label_report_fallAsleep);
		fallAsleep_unit=(TextView)FatherView.findViewById(R.id.fallAsleep_unit);
		icon_fallAsleep_default=img_report_icon_fallAsleep.getDrawable();
		label_fallAsleep_default=label_report_fallAsleep.getText();
	}
	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
		case R.id.ll_report_avgHeart:
				//来源为app或粘贴时显示睡眠效率说明
				if(isAppOrBuckleSource(mView.getTag())){
					DialogUtil.showExplinDialog(R.string.Intro_Sleep_Efficient,
							R.string.Label_sleep_efficient,
							activity, mView);
					
				}else{				
					// A null tag means the last rating was good or empty, so the plain intro is
					// shown without a prefix.
					if(this.avgHeart.getTag()==null)
					DialogUtil.showExplinDialog(R.string.heartRate_intro,
							R.string.avg_heart, activity, mView);
					else
					DialogUtil.showExplinDialog(
							activity.getString(R.string.AvgHeart_Intro_begin,this.avgHeart.getTag().toString())+
							activity.getString(R.string.heartRate_intro),
							activity.getString(R.string.avg_heart),
							activity, mView);
					
				}
			break;
		case R.id.ll_report_avgBreath:
				//来源为app或粘贴时显示体动说明
				if(isAppOrBuckleSource(mView.getTag())){
					DialogUtil.showExplinDialog(R.string.Intro_BodyMove,
							R.string.Label_TurnOver,
							activity, mView);
					
				}else{
					if(this.avgBreath.getTag()==null)
					DialogUtil.showExplinDialog(R.string.AvgBreath_Intro,
							R.string.avg_breath, activity, mView);
					else
					DialogUtil.showExplinDialog(
							activity.getString(R.string.AvgBreath_Intro_begin,this.avgBreath.getTag().toString())+
							activity.getString(R.string.AvgBreath_Intro),
							activity.getString(R.string.avg_breath),
							activity, mView);
				}
			break;
		case R.id.ll_report_fallASleep:

			// Only sources 10 and 16 get the deep-sleep text here; source -1 falls through to the
			// fall-asleep explanation.
			Object obj=mView.getTag();
			//深睡效率
			if(obj!=null && isBuckleSource(mView.getTag())){
				// The marker text in the resource string is turned into an HTML line break before
				// the dialog shows it.
				String str=activity.getString(R.string.Intro_sleep_deepsleepefficient).replace("666666", "<br>");
				DialogUtil.showExplinDialog(str,
						activity.getString(R.string.Label_sleep_deepsleepefficient), activity, mView);
			}else{
				if(this.aSleep.getTag()==null)
					DialogUtil.showExplinDialog(R.string.aSleeptimeIntro,
							R.string.aSleepTime, activity, mView);
					else
					DialogUtil.showExplinDialog(
							activity.getString(R.string.aSleeptimeIntro_begin,this.aSleep.getTag().toString())+
							activity.getString(R.string.aSleeptimeIntro),
							activity.getString(R.string.aSleepTime),
							activity, mView);
			}
			
			
			break;
		case R.id.tv_report_except_heart:
			// The tag holds the pause count set in updateViewsValues, which fills the placeholder
			// of the intro string.
			DialogUtil.showExplinDialog(activity.getString(R.string.intro_heartbeatPause,mView.getTag().toString()),
					activity.getString(R.string.label_excep_heart), activity, mView);
			break;
		case R.id.tv_report_except_breath:
			DialogUtil.showExplinDialog(activity.getString(R.string.intro_breathPause,mView.getTag().toString()),activity.getString(R.string.label_excep_breath), activity, mView);
			break;

		case R.id.item_noise:
			// The tile is disabled only for the duration of the showExplinDialog call and is
			// enabled again as soon as that call returns.
			mView.setEnabled(false);
			DialogUtil.showExplinDialog(R.string.roomNoise_intro,
					R.string.roomNoise, activity, mView);
			mView.setEnabled(true);
			break;
		case R.id.item_light:
			mView.setEnabled(false);
			DialogUtil.showExplinDialog(R.string.roomLight_intro,
					R.string.roomLight, activity, mView);
			mView.setEnabled(true);
			break;
		case R.id.item_temp:
			mView.setEnabled(false);
			DialogUtil.showExplinDialog(R.string.roomTemp_Intro,
					R.string.roomTemp, activity, mView);
			mView.setEnabled(true);
			break;
		case R.id.item_wet:
			mView.setEnabled(false);
			DialogUtil.showExplinDialog(R.string.roomWet_Intro,
					R.string.roomWet, activity, mView);
			mView.setEnabled(true);
			break;
		default:
			break;

		}
	
	}

}
