/*
 * Holds per-member time marks and a last-sleep-state flag in a private SharedPreferences file.
 * Time marks are keyed as name, underscore, member id, and they only increase until clearData
 * wipes the whole file.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**用来存放备注时间的SharePrefrence*/
public class RemarkTimePreference {
	private SharedPreferences sp;
	/**备注保存时间*/
	public final String RemarkTime = "RemarkTime";
	private String name = "RemarkTimePreference";
	private String LastSleepBegin = "LastSleepBegin";
	
	public RemarkTimePreference(Context context) {
		this.sp = context.getSharedPreferences(name,Context.MODE_PRIVATE);
	}
	
	/**保存上次睡眠状态*/
	public void saveLastSleepState(boolean isSleep){
		Editor editor = sp.edit();
		editor.putBoolean(LastSleepBegin, isSleep);//保存睡眠状态，如果是未开始睡眠为false,睡眠中为true
		editor.commit();
	}
	/**返回上一个睡眠状态*/
	public boolean getLastSleepState(){
		// Defaults to true when no state has been saved, including after clearData.
		return sp.getBoolean(LastSleepBegin, true);
	}
	
	public int getInt(String name ,int memberId) {
		return sp.getInt(name+"_"+memberId, 0);
	}
	
	public void setInt(String name,int time,int memberId){
		int a = getInt(name,memberId);
		// Keeps each mark monotonic: with 100 stored, setInt(name, 90, id) leaves 100, while 120
		// replaces it.
		if(time>a){
			Editor editor = sp.edit();
			editor.putInt(name+"_"+memberId, time);
			editor.commit();
		}
	}
	
	public void clearData(){
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
