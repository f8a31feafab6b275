/*
 * Creates and upgrades the app's SQLite database through ORMLite, with one table each for
 * summaries, details, analyses, remarks, upload errors and messages. On first creation it builds
 * all six tables and then loads the bundled advice comments. Any version change drops every table,
 * clears the remark-time, sleep-data remark and report-seen stores, and rebuilds from scratch, so
 * no local data is migrated.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Message;
import com.renledex.xiangshui.common.bean.RemarkBean;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.UpHistorysErr;

import java.io.File;
import java.sql.SQLException;

public class SleepDBHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = SleepDBHelper.class.getSimpleName();
	/**
	 * Raising this number makes the platform call onUpgrade on existing installs, which wipes and
	 * recreates all tables.
	 */
	public static final int versoncode = 26;

	public SleepDBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory) {
		super(context, databaseName, factory, versoncode);
	}

	public SleepDBHelper(Context context) {
		this(context,"sleep2.db", null);
	}

	public static String getDBPath() {
		// Builds a path to a folder named medica on external storage, ending with a separator.
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "medica" + File.separator;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// If one createTable throws, the tables after it and the advice load are skipped.
		try {
			TableUtils.createTable(connectionSource, Summary.class);
			TableUtils.createTable(connectionSource, Detail.class);
			TableUtils.createTable(connectionSource, Analysis.class);
			TableUtils.createTable(connectionSource, RemarkBean.class);
			TableUtils.createTable(connectionSource, UpHistorysErr.class);
			TableUtils.createTable(connectionSource, Message.class);

            ReadAssetAdvice.readAdvice();//  添加数据库自带智能评语
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Every version jump is handled the same way: tables are dropped outright rather than
		// altered.
		db.execSQL("DROP TABLE IF EXISTS summary");
		db.execSQL("DROP TABLE IF EXISTS detail");
		db.execSQL("DROP TABLE IF EXISTS analysis");
		db.execSQL("DROP TABLE IF EXISTS remark");
        db.execSQL("DROP TABLE IF EXISTS UpHistorysErr");
        db.execSQL("DROP TABLE IF EXISTS message");

		
		/** 清空上次睡眠状态保存 */
		RemarkTimePreference remarkPf = new RemarkTimePreference(SleepaceApplication.getInstance());
		remarkPf.clearData();
		
		/** 清空备注保存 */
		SleepDataRemarkDao remark = new SleepDataRemarkDao();
		remark.clearData();
		
		/** 清空报告保存时间*/
		ReportNewUtils newUtils = new ReportNewUtils(SleepaceApplication.getInstance());
		newUtils.clearData();
		
		// onCreate runs after the stores are cleared, recreating the tables and running the advice
		// load again.
		onCreate(db, connectionSource);
	}
}
