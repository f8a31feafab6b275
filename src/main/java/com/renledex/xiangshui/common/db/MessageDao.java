/*
 * Stores and reads Message rows through ORMLite, keyed by the message id. create upserts on that
 * id. One queryData overload fetches a single message by id and the other fetches a page by offset
 * and count. Both reads loop up to three times with 200 ms sleeps between attempts.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.dao.Dao;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Message;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    private Dao<Message, String> dao;
    
    public MessageDao() {
        try {
            dao = SleepaceApplication.getInstance().getDBHelper().getDao(Message.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    //调用此方法则表示自已控制事务
    public void setAutoCommit(boolean isAutoCommit) {
        try {
            dao.setAutoCommit(dao.getConnectionSource().getReadWriteConnection(), isAutoCommit);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public void create(Message message) throws SQLException {
        // An existing row with the same id is updated; otherwise a new row is inserted.
        Message de = queryData(message.getId());
        if (de == null) {
            dao.create(message);
        }else{
            message.setId(de.getId());
            dao.update(message);
        }
    }
    
    /**
     * 按id查询消息，最多查询3次
     * @param messageId
     * @return
     */
    public Message queryData(int messageId) {
    	Message result = null;
    	List<Message> re = null;
    	for (int i = 0; i < 3; i++) {
    		try {
    			// A missing message and an SQLException both count as a failed attempt, so an
    			// unknown id costs three queries and about 600 ms of sleeping.
    			re = dao.queryBuilder().where().eq("id", messageId).query();
    			if (re != null && re.size() > 0) {
    				result = re.get(0);
    			} else {
    				result = null;
    			}
    		} catch (SQLException e) {
    			e.printStackTrace();
    			result = null;
    		}
    		if(result != null){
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
    
    public List<Message> queryData(long offset, long count) {
    	List<Message> result = new ArrayList<Message>();
    	for(int i = 0; i < 3; i++) {
	        try {
	        	// offset rows are skipped and at most count rows are returned, with no explicit
	        	// ordering applied.
	        	result = dao.queryBuilder().offset(offset).limit(count).query();
	            
	        } catch (SQLException e) {
	            e.printStackTrace();
	        }
    		// result starts as a non-null empty list, and an exception leaves it unchanged. The
    		// loop therefore ends after the first pass, and an error yields an empty list.
    		if(result != null){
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
    
}
