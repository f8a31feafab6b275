/*
 * Stores per-member sleep detail rows whose payload lives in a JSON string column, keyed by member
 * id plus start time like the analysis table. Reads parse that JSON back into Detail objects
 * through parseJson, and queryWeekData also copies the key and calendar columns onto each parsed
 * result through Detail2Detail. Single-row lookups retry up to three times with 200 ms pauses.
 * create stamps the calendar fields first, then inserts or updates depending on whether a row
 * already exists.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.utils.TimeUtill;

import java.sql.SQLException;
import java.util.List;

public class DetailDao {
	private Dao<Detail, String> dao;

	public DetailDao() {
		try {
			dao = SleepaceApplication.getInstance().getDBHelper().getDao(Detail.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	// 调用此方法则表示自已控制事务
	public void setAutoCommit(boolean isAutoCommit) {
		try {
			dao.setAutoCommit(dao.getConnectionSource().getReadWriteConnection(), isAutoCommit);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void create(Detail detail, float zmin) throws SQLException {
		short[] times = TimeUtill.getSleepTimeInfo(detail.getStartTime(), zmin);
		detail.setYear(times[0]);
		detail.setMonth((byte) times[1]);
		detail.setWeek((byte) times[2]);
		detail.setWeekYear(times[4]);

		Detail de = queryData(detail.getMemberId(), detail.getStartTime());
		if (de == null) {
			dao.create(detail);
		} else {
			detail.setId(de.getId());
			dao.update(detail);
		}
	}

	public int delete(Detail detail) {
		// Returns -100 for a null argument, -1 on SQLException, otherwise the number of rows
		// deleted.
		int ss = 0;
		if (detail != null) {
			try {
				DeleteBuilder<Detail, String> d = dao.deleteBuilder();
				d.where().eq("memberId", detail.getMemberId()).and().eq("startTime", detail.getStartTime());
				ss = d.delete();// 删除成功返货销毁的数量，失败-1
			} catch (SQLException e) {
				e.printStackTrace();
				ss = -1;
			}
		} else {
			ss = -100;
		}
		return ss;
	}

	/**
	 * 获取手机本地的某一天的某一个用户的数据，最多查询3次
	 * 
	 * @param memberNo
	 * @param startTime
	 * @return
	 */
	public Detail queryData(int memberNo, int startTime) {
		Detail result = null;
		// A miss and an SQLException both cause a retry. When nothing is found, all three passes
		// run and each is followed by a 200 ms sleep, so the calling thread blocks for about 600
		// ms.
		for (int i = 0; i < 3; i++) {
			try {
				List<Detail> re = dao.queryBuilder().where().eq("memberId", memberNo).and().eq("startTime", startTime).query();
				if (re != null && re.size() > 0) {
					Detail detail = re.get(0);
					String json = detail.getSaveInfo();
					// The object returned is the one built from the JSON payload, not the raw row
					// read from the table.
					result = detail.parseJson(json);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (result != null) {
				break;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**分析数据查询*/
	public List<Detail> queryWeekData(int weekyear, int week, int memberId) {
		List<Detail> re = null;
		try {
			re = dao.queryBuilder().where().eq("weekYear", weekyear).and().eq("week", week).and().eq("memberId", memberId).query();
			if (re != null) {
				for (int i = 0; i < re.size(); i++) {
					Detail d = re.get(i);
					d = Detail2Detail(d);
					// Each element is replaced in place, so callers receive parsed objects in the
					// original query order.
					re.set(i, d);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			re = null;
		}
		return re;
	}
	
	/**Detail重新封装*/
	public Detail Detail2Detail(Detail detail){
		// The object is built from the JSON payload, and the lines below copy id, member id, start
		// time and calendar columns onto it from the stored row.
		Detail d = detail.parseJson(detail.getSaveInfo());
		d.setId(detail.getId());
		d.setMemberId(detail.getMemberId());
		d.setMonth(detail.getMonth());
		d.setWeek(detail.getWeek());
		d.setStartTime(detail.getStartTime());
		d.setYear(detail.getYear());
		d.setWeekYear(detail.getWeekYear());
		return d;
	}
	/**
	 * 清除好友相关数据
	 */
	public void deleteFriendData(int memberId) {
		try {
			DeleteBuilder<Detail, String> d = dao.deleteBuilder();
			d.where().ne("memberId", memberId);
			d.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
