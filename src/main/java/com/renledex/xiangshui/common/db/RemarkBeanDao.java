/*
 * Saves and reads sleep remarks per member and start time through ORMLite. insert stamps the
 * member id on the bean, then updates the matching row or creates a new one. queryByStartTime
 * always returns a bean, filling in only the start time when no row exists, and it scopes the
 * lookup to the application's current user.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.dao.Dao;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.RemarkBean;

import java.sql.SQLException;
import java.util.List;

public class RemarkBeanDao {
    private Dao<RemarkBean, String> dao;

    public RemarkBeanDao() {
        try {
            dao = SleepaceApplication.getInstance().getDBHelper().getDao(RemarkBean.class);
        } catch (SQLException e) {
            // dao becomes null when getDao fails, and the SQLException is not printed here.
            dao = null;
        }
    }

    /**
     * The bean is saved with memberId, and the lookup matches the same memberId.
     */
    public void insert(RemarkBean bean, int memberId) {
        bean.setMemberId(memberId);
        try {
            List<RemarkBean> rb = dao.queryBuilder().where().eq("startTime", bean.getStartTime())
                    .and().eq("memberId", memberId).query();
            // When several rows match, the first is used and only its id is copied onto the bean.
            RemarkBean re = (rb != null && rb.size() > 0) ? rb.get(0) : new RemarkBean();
            // re is never null; a null remark is taken to mean no stored row
            // exists.
            if (re.getRemark() == null) {
                dao.create(bean);
            } else {
                bean.setId(re.getId());
                dao.update(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
    
    public List<RemarkBean> queryByState(byte state){
        List<RemarkBean> re = null;
        try {
            // Only state is filtered, so rows of every member are returned.
            re = dao.queryBuilder().where().eq("state", state).query();

        } catch (SQLException e) {
            e.printStackTrace();
            re = null;

        }
        return re;
    }

    public RemarkBean queryByStartTime(int startTime) {
        RemarkBean re = null;
        try {
            List<RemarkBean> rb = dao
                    .queryBuilder()
                    .where()
                    .eq("startTime", startTime)
                    .and()
                    .eq("memberId", SleepaceApplication.getInstance().getCurrentUserMemberID())
                    .query();
            
            if (rb != null && rb.size() > 0) {
                re = rb.get(0);
            } else {
                // Both a missing row and an SQLException yield a new bean whose only set field is
                // startTime, so callers never get null.
                re = new RemarkBean();
                re.setStartTime(startTime);
            }
        } catch (SQLException e) {
            re = new RemarkBean();
            re.setStartTime(startTime);
        }
        return re;
    }

}
