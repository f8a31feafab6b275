/*
 * Keeps the sleep-advice comment text and its version number in a private SharedPreferences file.
 * When the text is empty on read, it is refilled from bundled assets through ReadAssetAdvice.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

/**智能睡眠评语存储*/
public class AdviceCommentDao {
	private SharedPreferences sharedP;
	
	private final String Name = "AdviceCommentDao";
	private final String VersionName = "Version";
	
	public AdviceCommentDao() {
		sharedP = SleepaceApplication.getInstance().getSharedPreferences(Name, Context.MODE_PRIVATE);
	}
	
	/**获取版本号 比较*/
	public int  getVersion(){
		// Returns 0 when no version has been saved yet.
		return sharedP.getInt(VersionName, 0);
	}
	/**设置SharePrefrence的数据*/
	public void setComment(String result, int version){
		Editor editor = sharedP.edit();
		// The comment text is stored under the same key as the preferences file name. Text and
		// version are written in one commit so the pair is saved together.
		editor.putString(Name,result);
		editor.putInt(VersionName, version);
		editor.commit();
	}
	/**获取相应的评语*/
	public String getComment(){
		String str = sharedP.getString(Name,"");
		if(TextUtils.isEmpty(str)){
			LogUtil.logTemp("    SharePrefrence里面的建议字典是空的，从预置内初始化");
			ReadAssetAdvice.readAdvice();
			// The value is read a second time after readAdvice; if it is still empty, the empty
			// string is returned.
			str = sharedP.getString(Name,"");
		}
		return str;
	}
	
}
