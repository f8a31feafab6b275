/*
 * Stores JSON strings per member as UpHistorysErr rows through an ORMLite Dao. create inserts a
 * new row on every call without checking for an equal one, delete removes rows by the id column,
 * and the query returns all rows for a member.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.UpHistorysErr;

import java.sql.SQLException;
import java.util.List;

public class UpHistoryErrDao{
	private Dao<UpHistorysErr, String> dao;
	
	public UpHistoryErrDao() {
		try {
			dao = SleepaceApplication.getInstance().getDBHelper().getDao(UpHistorysErr.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void create(String jsonStr,int memberId){
		UpHistorysErr upHistoryError = new UpHistorysErr();
		upHistoryError.setMemberId(memberId);
		upHistoryError.setHistoryJson(jsonStr);
		try {
			dao.create(upHistoryError);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(int id){
		try {
			DeleteBuilder<UpHistorysErr, String> bulder = dao.deleteBuilder();
			bulder.where().eq("id", id);
			bulder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	public List<UpHistorysErr> queryDataByMemeberId(int memberId){
		List<UpHistorysErr> upHistorys = null;
		try {
			upHistorys = dao.queryForEq("memberId", memberId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return upHistorys;
	}
}
