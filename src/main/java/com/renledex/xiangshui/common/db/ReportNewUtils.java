/*
 * Tracks, per member, the latest day, week and month report the user has seen, in a private
 * SharedPreferences file. It compares those marks with stored summaries to decide whether a new
 * report is waiting. Week and month keys are built as element 0 of the current time info times
 * 100, plus element 2 for weeks or element 1 for months. Setters only move a mark forward, and the
 * week and month setters also clamp it below the current period. lookOver marks everything up to
 * the previous week and previous month as seen.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.utils.TimeUtill;

/**云报告和周，月报告查看*/
public class ReportNewUtils {
	
	public String  WeekReportRemark = "WeekReportRemark";
	public String  MonthReportRemark = "MonthReportRemark";
	public String DayReportRemark = "DayReportRemark";
	private SharedPreferences sp;
	
	public ReportNewUtils(Context context) {
		sp = context.getSharedPreferences("ReportNewUtils", Context.MODE_PRIVATE);
	}
	
	public void clearData(){
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	/**设置上次查看周的报告值*/
	public void setLookWeekReportRemark(int memberId, int time){
		int startTime = getLookWeekReportRemark(memberId);
		short[]  infos =TimeUtill.getCurrentTimeInfo();
		// Example: for week 5 the current key is Y*100+5, so a time of Y*100+5 or later is stored
		// as Y*100+4.
		int currentTime =infos[0]*100+infos[2];
		if(time>=currentTime) {//最多只能记到上个星期
			time =currentTime-1;
		}
		// The stored mark only increases; a smaller or equal time is ignored.
		if(startTime<time){
			Editor editor = sp.edit();
			editor.putInt(WeekReportRemark+memberId, time);
			editor.commit();
		}
	}
	/**设置上次查看报告值*/
	public void setLookMonthReportRemark(int memberId, int time){
		int startTime = getLookMonthReportRemark(memberId);
		short[]  infos =TimeUtill.getCurrentTimeInfo();
		int currentTime =infos[0]*100+infos[1];
		if(time>=currentTime) {//最多只能记到上个月
			time =currentTime-1;
		}
		if(startTime<time){
			Editor editor = sp.edit();
			editor.putInt(MonthReportRemark+memberId, time);
			editor.commit();
		}
	}
	/**设置上次查看报告值*/
	public void setLookDayReportRemark(int memberId, int time){
		int startTime = getLookDayReportRemark(memberId);
		if(startTime<time){
			Editor editor = sp.edit();
			editor.putInt(DayReportRemark+memberId, time);
			editor.commit();
		}
	}
	/**获取上次查看报告值*/
	public int getLookDayReportRemark(int memberId){
		return sp.getInt(DayReportRemark+memberId, 0);
	}
	/**获取上次查看报告值*/
	public int getLookWeekReportRemark(int memberId){
		return sp.getInt(WeekReportRemark+memberId, 0);
	}
	/**获取上次查看报告值*/
	public int getLookMonthReportRemark(int memberId){
		return sp.getInt(MonthReportRemark+memberId, 0);
	}
	/**判断最新的日报告是否还没有查看*/
    public boolean judgeDayNew(int memberId){
        SummaryDao dao =new SummaryDao();
        Summary summ =dao.queryLastData(memberId, false);
        boolean  boo = false;
        if(summ !=null){
            int i = getLookDayReportRemark(memberId);
            // A new day report exists only when the newest summary returned for this member starts
            // later than the stored day mark; with no summary the result is false.
            if(i<summ.getStartTime()){
                boo =true;
            }
        }
        return boo;
    }
	
	/**判断是否有新的报告 总的判断是否有新的报告*/
	public boolean judgeNew(int memberId){
		boolean weekBoolean = judgeWeekNew(memberId);
		boolean monthBoolean =judgeMonthNew(memberId);
		return weekBoolean||monthBoolean;
	}
	
	
	/**判断是否上周有，自己没有查看*/
	public boolean judgeWeekNew(int memberId){
		short[]  infos =TimeUtill.getCurrentTimeInfo();
		int currentWeek =infos[0]*100+infos[2];
		SummaryDao dao = new SummaryDao();
		// The check covers the range from the stored week mark up to the current week key, and is
		// done by SummaryDao.
		return dao.queryWeekBetweenArgs(getLookWeekReportRemark(memberId),currentWeek,memberId);
	}
	/**判断上个月有没有，而且没有被查看*/
	public boolean judgeMonthNew(int memberId){
		short[]  infos =TimeUtill.getCurrentTimeInfo();
		int currentMonth =infos[0]*100+infos[1];
		SummaryDao dao = new SummaryDao();
		return dao.queryMonthBetweenArgs(getLookMonthReportRemark(memberId),currentMonth,memberId);
	}
	
	
	public void lookOver(int memberId){
		short[]  infos =TimeUtill.getCurrentTimeInfo();
		//查看上一篇报告
		if(infos[2]==1){
			// Week 1 rolls back to week 60 of the previous year, giving (Y-1)*100+60 as the week
			// key.
			infos[2]=60;
			// The week rollback also moves the year back and sets month to 12. The month step
			// below starts again from the current date, so it is not affected by this rollback.
			infos[0]--;
			infos[1]=12;
		}else{
			infos[2]--;
		}
		int currentWeek =infos[0]*100+infos[2];
		infos =TimeUtill.getCurrentTimeInfo();
		//查看上一篇报告
		if(infos[1]==1){
			infos[0]--;
			infos[1]=12;
		}else{
			infos[1]--;
		}
		int currentMonth =infos[0]*100+infos[1];
		// Both keys go through the setters, so they only take effect if they move the stored marks
		// forward.
		setLookMonthReportRemark(memberId, currentMonth);
		setLookWeekReportRemark(memberId, currentWeek);
		
	}
	
	public void lookOver(int memberId,int lookTime,boolean isWeek){
		// Records a given week or month key as seen, with the same forward-only and clamping rules
		// as the setters.
		if(isWeek){
			setLookWeekReportRemark(memberId, lookTime);
			
		}else{
			
			setLookMonthReportRemark(memberId, lookTime);
		}
		
	}
}
