/*
 * Reads and writes Summary rows through one ORMLite Dao, where a row is identified by memberId
 * plus startTime. Insertion skips duplicates and fills the calendar fields (year, month, week,
 * day, weekYear) only for rows that SleepUtil.judgeNight accepts on recordCount*60. The navigation
 * queries, week and month lookups and the report builder then filter or group on those fields.
 * Week and month values are encoded as year*100 plus the week or month number, so they compare and
 * sort as single integers. Most methods print SQLException and return null, false, an empty list
 * or a sentinel instead of throwing.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SummaryDao {
    private Dao<Summary, String> dao;

    public SummaryDao() {
        try {
            dao = SleepaceApplication.getInstance().getDBHelper().getDao(Summary.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes auto-commit on the read-write connection taken from the dao's connection source.
     */
    public void setAutoCommit(boolean set) {
        try {
            dao.setAutoCommit(dao.getConnectionSource().getReadWriteConnection(), set);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * A row already stored for the same memberId and startTime makes this a no-op, so repeated
     * imports do not duplicate it. Calendar fields come from TimeUtill.getSleepTimeInfo indexes
     * 0–4 and are set only when judgeNight accepts the row. The night branch of queryLastData
     * relies on year > 0 to pick these rows.
     */
    public void create(Summary summary) {
        if (summary != null) {
            Summary lastSumm = queryData(summary.getMemberId(), summary.getStartTime());
            if (lastSumm != null) {
                return;
            }
            if (SleepUtil.judgeNight(summary.getRecordCount() * 60)) {
                short[] timeinfo = TimeUtill.getSleepTimeInfo(summary.getStartTime(), summary.getTimezone());
                summary.setYear(timeinfo[0]);
                summary.setMonth((byte) timeinfo[1]);
                summary.setWeek((byte) timeinfo[2]);
                summary.setDay((byte) timeinfo[3]);
                summary.setWeekYear(timeinfo[4]);
            }
        }

        try {
            dao.create(summary);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns -100 for a null summary and -1 when the delete fails; otherwise it returns the
     * number of rows removed that match memberId and startTime.
     */
    public int delete(Summary summary) {
        int lines = -100;
        if (summary != null) {
            try {
                DeleteBuilder<Summary, String> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("memberId", summary.getMemberId())
                        .and().eq("startTime", summary.getStartTime());
                lines = deleteBuilder.delete();
            } catch (SQLException e) {
                lines = -1;
                e.printStackTrace();
            }
        }

        return lines;
    }


    /**
     * Returns the first row with this memberId and startTime, or null when none exists or the
     * query fails.
     */
    public Summary queryData(int memberId, int startTime) {
        try {
            List<Summary> list = dao.queryBuilder().where().eq("memberId", memberId).and().eq("startTime", startTime).query();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches rows strictly before startTime, newest first, so the first hit is the nearest
     * earlier row. With isNight it loads all earlier rows and returns the nearest one that
     * judgeNight accepts.
     */
    public Summary queryLastDataByStartTime(int memberId, int startTime, boolean isNight) {
        try {
            if(!isNight) {
                return dao.queryBuilder().orderBy("startTime", false).where().lt("startTime", startTime).and().eq("memberId", memberId).queryForFirst();
            } else {
                List<Summary> list = dao.queryBuilder().orderBy("startTime", false).where().lt("startTime", startTime).and().eq("memberId", memberId).query();
                if (list != null) {
                    for (Summary summary : list) {
                        if (SleepUtil.judgeNight(summary.getRecordCount() * 60)) {
                            return summary;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rows strictly after startTime are sorted newest first, so the result is the latest later row
     * that judgeNight accepts, not the nearest one. queryNextDataByStartTime with isNight returns
     * the nearest.
     */
    public Summary querySummary(int memberId, int startTime) {
        try {
            List<Summary> list = dao.queryBuilder().orderBy("startTime", false).where().gt("startTime", startTime).and().eq("memberId", memberId).query();
            if (list != null) {
                for (Summary summary : list) {
                    if (SleepUtil.judgeNight(summary.getRecordCount() * 60)) {
                        return summary;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param isNight if need to filter night data. true, need; false, not need
     */
    public Summary queryNextDataByStartTime(int memberId, int startTime, boolean isNight) {
        // Ascending order over rows strictly after startTime makes the first hit the nearest later
        // row; the night branch walks the rows until judgeNight accepts one.
        try {
            if (!isNight) {
                return dao.queryBuilder().orderBy("startTime", true).where().gt("startTime", startTime).and().eq("memberId", memberId).queryForFirst();
            } else {
                List<Summary> list = dao.queryBuilder().orderBy("startTime", true).where().gt("startTime", startTime).and().eq("memberId", memberId).query();
                for (Summary summary : list) {
                    if (SleepUtil.judgeNight(summary.getRecordCount() * 60)) {
                        return summary;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param isNight there are two type.
     *                <p>
     *                true , lastNight
     *                <p>
     *                false, lastData
     */
    public Summary queryLastData(int memberId, boolean isNight) {
        // The night variant keeps only rows with year > 0, which are the rows that create() gave
        // calendar fields. Both variants return the member's newest row by startTime, or null when
        // the member has none.
        try {
            Summary result;
            if (isNight)
                result = dao.queryBuilder().orderBy("startTime", false).where().eq("memberId", memberId).and().gt("year", 0).queryForFirst();
            else
                result = dao.queryBuilder().orderBy("startTime", false).where().eq("memberId", memberId).queryForFirst();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据传入的year和week 查询数据库中的所有对应的数据，并结果根据startTime升序排序
     */
    public List<Summary> getSummarysByYearAndWeek(int year, int week, int memberId) {
        List<Summary> list = null;
        try {
            QueryBuilder<Summary, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("weekYear", year).and().eq("week", week).and().eq("memberId", memberId);
            queryBuilder.orderBy("startTime", true);
            list = queryBuilder.query();

            //delete duplicated summary
            for (int i = 0; i < list.size(); i++) {
                Summary first = list.get(i);
                if(first == null) {
                    continue;
                }
                for (int j = i + 1; j < list.size(); j++) {
                    Summary second = list.get(j);
                    if(second == null) {
                        continue;
                    }
                    // if the day is same, the data is duplicated.
                    if (first.getDay() == second.getDay()) {
                        if (first.getRecordCount() > second.getRecordCount()) {
                            list.set(j, null);
                        } else {
                            list.set(i, null);
                        }
                    }
                }
            }

            // Removing an element shifts the next one into index i, so i is decremented to recheck
            // that slot.
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i) == null) {
                    list.remove(i);
                    i--;
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query returns null rather than a partial list.
            list = null;
        }
        return list;
    }

    /**
     * 从Summary数据表中查询出所有具备对应的年有睡眠数据的星期周数
     *
     * @param year
     * @return
     */
    public List<Integer> getWeekWithData(int year, int memberId) {
        List<Integer> weeks = new ArrayList<Integer>();
        try {
            // Each distinct week becomes weekYear*100+week; for example, week 7 of year Y gives
            // Y*100+7, the same encoding queryExitDataOfDate uses.
            GenericRawResults<String[]> rawResults = dao.queryRaw("select distinct week from " + Summary.class.getSimpleName() + " where weekYear = " + year + " and memberId = " + memberId);
            List<String[]> list = rawResults.getResults();
            for(int i = 0; i < list.size(); i++) {
                String week[] = list.get(i);
                for (String weekStr : week) {
                    int weekData = Integer.parseInt(weekStr);
                    weeks.add(year * 100 + weekData);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return weeks;
    }

    /**
     * 从Summary数据表中查询出所有具备对应的年有睡眠数据的月份
     *
     * @param year
     * @return
     */
    public List<Integer> getMonthWithData(int year, int memberId) {
        List<Integer> months = new ArrayList<Integer>();
        try {
            // Months are encoded the same way, as year*100+month, using the calendar year column
            // rather than weekYear.
            GenericRawResults<String[]> rawResults = dao.queryRaw("select distinct month from " + Summary.class.getSimpleName() + " where year = " + year + " and memberId = " + memberId);
            List<String[]> list = rawResults.getResults();
            for(int i = 0; i < list.size(); i++) {
                String month[] = list.get(i);
                for (String monthStr : month) {
                    int monthData = Integer.parseInt(monthStr);
                    months.add(year * 100 + monthData);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return months;
    }

    /**
     * 找出数据库里最后一个月的数据
     *
     * @return
     */
    public List<Integer> getLastMonthData(int memberId) {
        List<Integer> dataArray = new ArrayList<Integer>();
        GenericRawResults<String[]> rawResults;
        try {
            // Sorting by year and then month, both descending, puts the most recent month first;
            // only that row is read.
            String sql = "SELECT distinct year,month FROM summary where memberId = " + memberId + " ORDER BY year DESC, month DESC ";
            rawResults = dao.queryRaw(sql);

            List<String[]> results = null;
            if (rawResults != null) {
                results = rawResults.getResults();
            }
            int size = results == null ? 0 : results.size();
            if (size > 0) {
                String[] string = results.get(0);
                // Each column of that row is added when positive, so a typical result is [year,
                // month]; an empty table yields an empty list.
                for (String str : string) {
                    int month = Integer.valueOf(str);
                    if (month > 0)
                        dataArray.add(month);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return dataArray;
    }

    /**
     * 获得指定年月的夜间睡眠数据
     *
     * @param year
     * @param month
     * @return
     */
    public List<DataBean> getDataBean(int year, int month, int memberId) {
        // Returns an empty list when the dao is null, when no rows match, or when the query fails.
        List<DataBean> datas = new ArrayList<DataBean>();
        if (dao != null) {
            try {
                List<Summary> summs = dao.queryBuilder().orderBy("startTime", true).where().eq("year", year).and().eq("month", month).and().eq("memberId", memberId).query();

                if (summs != null && summs.size() > 0) {
                    DataBean dataBean = null;
                    Analysis analysis = null;
                    AnalysisDao analysisDao = new AnalysisDao();
                    for (Summary summ : summs) {
                        //confirm whether the sleepData is night
                        if (SleepUtil.judgeNight(summ.getRecordCount() * 60)) {
                            dataBean = new DataBean();
                            // Overwrites the in-memory id of each returned summary with its day of
                            // month; the row is not saved here.
                            summ.setId(summ.getDay());
                            dataBean.setSumm(summ);
                            // Each night summary is paired with the analysis stored under the same
                            // memberId and startTime.
                            analysis = analysisDao.queryData(memberId, summ.getStartTime());
                            dataBean.setAnaly(analysis);
                            datas.add(dataBean);
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * @param containDemoData if search demo data . true, search; false, not search.
     */
    public List<Summary> getAllSummary(int memberId, boolean containDemoData) {
        // With containDemoData false, the row whose startTime equals the constant 973955349 is
        // excluded. On failure the method returns null.
        List<Summary> summs = null;
        try {
            if (containDemoData)
                summs = dao.queryBuilder().orderBy("startTime", true).where().eq("memberId", memberId).query();
            else
                summs = dao.queryBuilder().orderBy("startTime", true).where().eq("memberId", memberId).and().ne("startTime", 973955349).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return summs;
    }

    /**
     * Counts the member's rows whose weekYear*100+week lies strictly between the two arguments,
     * with the first argument as the lower bound. For example, 1503 and 1507 match weeks 4 to 6 of
     * year 15. Returns true only for a positive count.
     */
    public boolean queryWeekBetweenArgs(int exitMaxValue, int existMinValue, int memberId) {
        String sql = "select count(*) from Summary as a where a.[weekYear]*100+a.[week] > " + exitMaxValue + " and a.[weekYear]*100+a.[week]< " + existMinValue + " and memberId=" + memberId;
        List<String[]> result = null;
        GenericRawResults<String[]> results = null;
        try {
            results = dao.queryRaw(sql);
            if (results != null)
                result = results.getResults();
            int size = result == null ? 0 : result.size();
            if (size > 0) {
                int num = Integer.parseInt(result.get(0)[0]);
                if (num > 0)
                    return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the same strict-range test to year*100+month; failures and empty results return
     * false.
     */
    public boolean queryMonthBetweenArgs(int exitMaxValue, int existMinValue, int memberId) {
        String sql = "select count(*) from Summary as a where a.[year]*100+a.[month] > " + exitMaxValue + " and a.[year]*100+a.[month]< " + existMinValue + " and a.memberId=" + memberId;
        List<String[]> result = null;
        GenericRawResults<String[]> results = null;
        try {
            results = dao.queryRaw(sql);
            if (results != null)
                result = results.getResults();
            int size = result == null ? 0 : result.size();
            if (size > 0) {
                int num = Integer.parseInt(result.get(0)[0]);
                if (num > 0)
                    return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns each distinct year*100+week key (isWeek) or year*100+month key in ascending order,
     * skipping values of zero or less. The startTime filter works the same way as in
     * getAllSummary.
     */
    public List<Integer> queryExitDataOfDate(int memberId, boolean isWeek, boolean containDemoData) {
        List<String[]> result = null;
        List<Integer> dataArray = new ArrayList<Integer>();
        GenericRawResults<String[]> results = null;
        try {
            String sql;
            if (isWeek) {
                sql = "select distinct  weekYear*100+week from " + Summary.class.getSimpleName() + " where memberId = " + memberId;
                if (!containDemoData)
                    sql += " and startTime != 973955349";
                sql += " order by weekYear*100+ week";
            } else {
                sql = "select distinct  year*100+month from " + Summary.class.getSimpleName() + " where memberId = " + memberId;
                if (!containDemoData)
                    sql += " and startTime != 973955349";
                sql += " order by year*100+ month";
            }
            results = dao.queryRaw(sql);
            if (results != null)
                result = results.getResults();
            int size = result == null ? 0 : result.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String[] str = result.get(i);
                    int date = Integer.valueOf(str[0]);
                    if (date > 0)
                        dataArray.add(date);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataArray;
    }


    public void deleteFriendData(int userid) { // delete the data of every member whose id is not userid.
        try {
            DeleteBuilder<Summary, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().ne("memberId", userid);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
