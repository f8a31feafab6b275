/*
 * Stores per-member sleep analysis rows through an ORMLite Dao obtained from the application's
 * database helper. Rows are identified by member id plus start time: create looks up that pair and
 * either inserts or updates in place, after stamping calendar fields derived from the start time.
 * Week and month lookups match the stored calendar columns. Deletes remove rows by the same key
 * pair, or remove every other member's rows. SQL errors are printed and turned into null, -1 or
 * no-op results rather than thrown, except in create.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.utils.TimeUtill;

import java.sql.SQLException;
import java.util.List;

public class AnalysisDao {
    private Dao<Analysis, String> dao;
    
    public AnalysisDao() {
        try {
            // If getDao throws, dao stays null for the life of this instance.
            dao = SleepaceApplication.getInstance().getDBHelper().getDao(Analysis.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    //调用此方法则表示自已控制事务
    public void setAutoCommit(boolean isAutoCommit) {
        // With false, statements on the read-write connection are not committed until the caller
        // commits them, so a batch of writes can be grouped into one transaction.
        try {
            dao.setAutoCommit(dao.getConnectionSource().getReadWriteConnection(), isAutoCommit);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public void create(Analysis analysis, float zmin) throws SQLException {
        Analysis analy = queryData(analysis.getMemberId(), analysis.getStartTime());
        // Calendar fields come from the returned array: element 0 is stored as year, 1 as month, 2
        // as week and 4 as weekYear, and element 3 is not used here. zmin is passed straight
        // through to that calculation.
        short[] times = TimeUtill.getSleepTimeInfo(analysis.getStartTime(), zmin);
        analysis.setYear(times[0]);
        analysis.setMonth((byte)times[1]);
        analysis.setWeek((byte)times[2]);
        analysis.setWeekYear(times[4]);
        
        if (analy == null) {
            dao.create(analysis);
        }else{
            // Reusing the existing row's id turns this into an update of that record instead of a
            // second row with the same member and start time.
            analysis.setId(analy.getId());
            dao.update(analysis);
        }
    }
    
    /**
     * 按成员和开始时间删除数据
     * @param analysis
     * @return
     */
    public int delete(Analysis analysis){
      // Result codes are the number of rows deleted on success, -1 on SQLException and -100 when
      // analysis is null.
      int ss = 0;
      if (analysis != null) {
          try
          {
              DeleteBuilder<Analysis, String> d = dao.deleteBuilder();
              d.where().eq("memberId", analysis.getMemberId()).and().eq("startTime", analysis.getStartTime());
              ss =d.delete();//删除成功返货销毁的数量，失败-1
          }
          catch (SQLException e) {
              e.printStackTrace();
              ss = -1;
          }
      }else {
    	  ss =-100;
      }
      
      return ss;
  }
    
    /**
     * 查找某一天是否有数据
     * @param memberNo
     * @param startTime
     * @return
     */
    public Analysis queryData(int memberNo, int startTime) {
        Analysis result = null;
        List<Analysis> re = null;
        try {
            re = dao.queryBuilder().where().eq("memberId", memberNo).and().eq("startTime", startTime).query();
            // If several rows share the member and start time, only the first one returned is
            // used.
            int a = re!=null?re.size():0;
            if(a>0){
            	result = re.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
    
    
    /**
     * 分析数据查询
     * @param weekyear
     * @param week
     * @param memberId
     * @return
     */
    public List<Analysis> queryWeekData(int weekyear, int week, int memberId) {
        // Returns null on SQLException, otherwise a list that may be empty.
        List<Analysis> re = null;
        try {
            re = dao.queryBuilder().where().eq("memberId", memberId).and().eq("weekYear", weekyear).and().eq("week", week).query();
            
        } catch (SQLException e) {
            e.printStackTrace();
            re = null;
        }
        return re;
    }
    
    public List<Analysis> queryMonthData(int year, int month, int memberId) {
        List<Analysis> re = null;
        try {
            re = dao.queryBuilder().where().eq("memberId", memberId).and().eq("year", year).and().eq("month", month).query();
            
        } catch (SQLException e) {
            e.printStackTrace();
            re = null;
            
        }
        return re;
    }
    
    /**
     * 清除好友相关数据
     */
    public void deleteFriendData(int memberId)
    {
        try {
            DeleteBuilder<Analysis, String> d = dao.deleteBuilder();
            // ne keeps only the given member's rows and deletes the rows of all other members.
            d.where().ne("memberId", memberId);
            d.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
