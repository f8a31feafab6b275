package com.renledex.xiangshui.reports.bean;

import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SleepInfo{
	private static final String TAG = SleepInfo.class.getSimpleName();
	public static final String TABLENAME = "sleepinfo";
	private int id;
	private int level;
	private int startTime;
	private int beginTime;
	private int endTime;
	private float beginAngle;
	// 用于画弧的角度
	private float angle; 
	private int memberId;
	private int status;
	
	
	
	/**
	 * Call before getEndAngle: it sets angle from the duration, then beginAngle from the clock
	 * time of beginTime.
	 */
	public void dispose(boolean isMore12, float timezone, int DST_OFF){
		getAngleUtil(isMore12);
		beginAngle = getStartAngle(isMore12, timezone, DST_OFF);
	}
	
	
	/**
	 * Maps the clock time of currentTime to dial degrees. 12-hour dial: 720 minutes / 2 = 360, so
	 * 15:30 gives (3*60+30)/2 = 105. 24-hour dial: 1440 / 4 = 360, so 15:30 gives 930/4 = 232
	 * (integer division).
	 */
	private int Time2Angle(int currentTime,boolean isMore12, float timezone, int DST_OFF) {
		int hours = 0, min = 0;
		int temp = 0, ret = 0;
		
		Calendar ca= TimeUtill.getCalendar((int) timezone);
		ca.clear();
		ca.setTimeInMillis(TimeUtill.second2Millis(currentTime) + TimeUtill.getDst(timezone));
		ca.set(Calendar.DST_OFFSET, DST_OFF);
		hours=ca.get(Calendar.HOUR_OF_DAY);
		min=ca.get(Calendar.MINUTE);
		
		if(!isMore12){
			if (hours >= 12) {
				hours = hours % 12;
			}

			temp = (hours * 60 + min)/2;
		}
		else{
			temp = (hours * 60 + min)/4;
		}

		ret = temp;
		return ret;
	}
	
	public void getAngleUtil(boolean isMore12) {

		// Seconds to degrees: 43200 s / 360 = 120 s per degree on a 12-hour dial, halved for 24
		// hours. For example, 3 h = 10800 s gives 90 or 45; integer division drops remainders.
		int value = (endTime-beginTime)/120;
		if(isMore12){
			angle = value/2;
		}
		else
			angle = value;
	}

	public float getStartAngle(boolean isMore12, float timezone, int dst_off) {
		// A -90 offset, so a time at the dial's zero gives -90.
		return Time2Angle(beginTime,isMore12, timezone, dst_off) - 90;

	}

	public float getEndAngle() {
		return beginAngle + getAngle();
	}

	public int getSleepTime() {
			// Whole minutes, truncated.
			return (endTime-beginTime)/60;	
	}
	
	/**
	 * beginAngle<br>
	 */
	public float getBeginAngle() {
		return beginAngle;
	}
	/**
	 * beginAngle<br>
	 *  @param beginAngle the beginAngle to set<br>
	 */
	public void setBeginAngle(float beginAngle) {
		this.beginAngle = beginAngle;
	}
	/**
	 * angle<br>
	 *  @param angle the angle to set<br>
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}
	/**
	 * angle<br>
	 * @return angle<br>
	 *         the angle to get<br>
	 */
	public float getAngle() {
		return angle;
	}
	/**
	 * level<br>
	 * @return level<br>
	 *         the level to get<br>
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * level<br>
	 *  @param level the level to set<br>
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * startTime<br>
	 * @return startTime<br>
	 *         the startTime to get<br>
	 */
	public int getStartTime() {
		return startTime;
	}
	/**
	 * startTime<br>
	 *  @param startTime the startTime to set<br>
	 */
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	/**
	 * endTime<br>
	 * @return endTime<br>
	 *         the endTime to get<br>
	 */
	public int getEndTime() {
		return endTime;
	}
	/**
	 * endTime<br>
	 *  @param endTime the endTime to set<br>
	 */
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	/**
	 * id<br>
	 * @return id<br>
	 *         the id to get<br>
	 */
	public int getId() {
		return id;
	}
	/**
	 * id<br>
	 *  @param id the id to set<br>
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	
	/**
	 * beginTime<br>
	 */
	public int getBeginTime() {
		return beginTime;
	}
	/**
	 * beginTime<br>
	 *  @param beginTime the beginTime to set<br>
	 */
	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}
	
	
	/**
	 * Splits sleepState into runs of equal level, one SleepInfo per run, ending where the next
	 * begins. Example: states [1,1,2,2], step 60, start 0 give levels 1 [0,120) and 2 [120,240).
	 * The last sample only closes the open run, extended to length*timeStep, even if its state
	 * differs. Length 0 or 1 gives an empty list; any exception gives null.
	 */
	public static List<SleepInfo> his2SleepInfos(Detail his, int timeStep, int startTime){
		List<SleepInfo> list = null;
		try {
			list = new ArrayList<SleepInfo>();
			SleepInfo info = null;
			// Makes index 0 open a run unless its state is -1.
			int temp = -1;
			for(int i = 0; i < his.getSleepState().length; i++){
				if(his.getSleepState()[i] != temp || i == his.getSleepState().length - 1){// 状态改变
					if(info != null){
						if(i == his.getSleepState().length - 1){
							info.setEndTime((i + 1) * timeStep + startTime);
						}else{
							info.setEndTime(timeStep * i + startTime);
						}
						list.add(info);
					}
					if(i != his.getSleepState().length - 1){
						info = new SleepInfo();
						info.setStartTime(startTime);
						info.setBeginTime(timeStep * i + startTime);
						info.setLevel(his.getSleepState()[i]);
						info.setStatus(his.getStatus()[i]);
						temp = his.getSleepState()[i];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * memberId<br>
	 * @return memberId<br>
	 *         the memberId to get<br>
	 */
	public int getMemberId() {
		return memberId;
	}
	/**
	 * memberId<br>
	 *  @param memberId the memberId to set<br>
	 */
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}
}
