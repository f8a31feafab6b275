/*
 * Appends one comma-separated line per action/status pair to a .log file under LOG_DIR, and later
 * uploads and removes those files. LogAction does the write under the class lock, and
 * ThreadRemarkAction runs it on a new thread so callers do not wait on file I/O. On a TraceLog
 * instance, UpTranceLog starts a background thread that reads every .log file in the directory and
 * posts it in chunks through upAction2Server. A file is deleted only after every post for it got a
 * non-null response. The directory is the only shared state: writers append to it and the uploader
 * consumes it.
 */
package com.renledex.xiangshui.utils;

import android.os.Environment;

import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class TraceLog {
	public final static String LOG_DIR = Environment
			.getExternalStorageDirectory() + "/medica/" + "TraceLog" + "/";

	/**
	 * Small values overlap across the groups below. For example, Err and START_SCAN_BLE are both
	 * 0, and Success and SCAN_BLE_SUCCESS are both 1, so a number in the log alone does not tell
	 * which constant was written.
	 */
	public final static short SCAN_BLE_SUCCESS = 1;
	public final static short SCAN_BLE_TIMEOUT_ADDRESS = 2;
	public final static short SCAN_BLE_TIMEOUT_NOADDRESS = 3;
	public final static short CONNECT_BLE_SUCCESS = 4;
	public final static short CONNECT_BLE_FAIL = 5;
	public final static short LOGIN_BLE_SUCCESS = 6;
	public final static short LOGIN_BLE_FAIL = 7;
	public final static short BLE_DISCONNECT = 8;

	public static final short START_SCAN_BLE = 0;
	public static final short NoConn = 2;
	public static final short Success = 1;
	public static final short Err = 0;
	public static final short ConnBleSuccess = 1000;
	public static final short OpenApp = 1001;
	public static final short NetIsOpen = 1002;
	public static final short FindBLE = 1003;
	public static final short Turn2RealTime = 1004;
	public static final short RLState = 1005;
	public static final short AutoBleConn = 1006;
	public static final short StartSleep = 1007;
	public static final short ConnBle = 1008;
	public static final short ReConnBle = 1009;
	public static final short ExitApp = 999;
	public static final short LoginDevice = 1011;
	public static final short GetRLState = 1012;
	public static final short BeginRealTime = 1014;
	public static final short Go2Back = 1016;
	public static final short BackBreakBle = 1017;
	public static final short RangState = 1026;
	public static final short FindNum = 1027;
	public static final short SummQuery = 1028;
	public static final short StartTime = 1029;
	public static final short HistorySize = 1030;
	public static final short AynState = 1031;
	public static final short AnalyData = 1032;
	public static final short Save2Sqlite = 1034;
	public static final short upData2Web = 1036;
	public static final short AynByAynBtn = 1037;
	public static final short StopSleep = 1024;
	public static final short StopSleepSuccess = 1025;
	public static final short RetryAyn = 1044;
	public static final short DetailDown = 1045;
	public static final short UpdateApp = 1042;
	public static final short UpdataDev = 1043;
    public static final  short BeginSleepHelper=2001 ;
	public static final  short EndSleepHelper=2002 ;
	public static final  short AlarmBeginRing=2003 ;
	public static final  short SomeMemeryDistory=2004 ;

	//Mainacitiy销毁
	public static final  short MainActivityDistory=2005;

	public static final short DaySmallSleepFragmetBreak = 2006;
	//设备起床报警
	public static final short GetUpSuccess = 2007;
	//开始从设备下载历史类型
	public static final short DownHistoryBegin = 2008;
	//从设备下载历史类型结束
	public static final short DownHistoryEnd = 2009;

	/**
	 * Both this pair and the clock pair reuse the values 0 and 1.
	 */
	public static final int SLEEPHELPER_NORMAL_STOP = 0;
	public static final int SLEEPHELPER_SMART_STOP = 1;

	public static final int CLOCK_NORMAL_RANG = 0;
	public static final int CLOCK_SMART_RANG = 1;


	/**
	 * Each line has the form user id, empty, version code, empty, action, status, time. For
	 * example, user 42 on version 15 logging ConnBle with Success gives "42,,15,,1008,1," followed
	 * by the formatted time. With no logged-in user the line starts with a comma.
	 */
	public static synchronized void LogAction(short Action, int Status) {

		Date date = new Date();
		// The same Date names the file and stamps the line, so a line always lands in the file
		// matching its own timestamp's formatted value.
		String LogName = StringUtil.SIMPLE_DATE_FORMAT.format(date) + ".log";

		// When external storage is unavailable, the entry is dropped without any error.
		if (FileUtil.isSDCardAvailable()) {
			File LogPath = new File(LOG_DIR);
			if (!LogPath.exists()) {
				// The result of mkdirs is not checked; if the directory still cannot be made, the
				// FileWriter below throws and the entry is lost in the catch.
				LogPath.mkdirs();
			}

			String filepaths = LOG_DIR + LogName;
			File myFile = new File(filepaths);

			FileWriter mywrite = null;
			try {
				String phone = "" ;
				String id = "" ;
				String restonVer = "" ;
				if(GlobalInfo.user != null)
				{
					phone = phone + GlobalInfo.user.getUserId();
				}
				StringBuffer ActionSb = new StringBuffer(phone + ",");
				ActionSb.append(id + ",");
				ActionSb.append(GlobalInfo.appVerInfo.curVerCode + ",");
				ActionSb.append(restonVer + ",");
				ActionSb.append(Action + ",");
				ActionSb.append(Status + ",");
				ActionSb.append(StringUtil.DATE_FORMAT.format(date));
				// Opened in append mode, so earlier entries in the same file are kept.
				mywrite = new FileWriter(myFile, true);
				mywrite.append(ActionSb.toString());
				mywrite.append("\n");
				mywrite.flush();
				mywrite.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Each call starts its own thread. Concurrent calls are serialized by LogAction's lock, but
	 * their lines may be written in any order.
	 */
	public static void ThreadRemarkAction(final short Action, final int Status) {

		new Thread() {
			public void run() {
				LogAction(Action, Status);
			};
		}.start();
	}
	 public  void UpTranceLog(){
		 new Thread(run).start();
	 }


	private FilenameFilter filter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.endsWith(".log");
		}
	};

	private Runnable run = new Runnable() {
		@Override
		public void run() {
			findActionLog();
		}
	};

	/**
	 * Does nothing if LOG_DIR is missing or not a directory. listFiles returns null on an I/O
	 * error, which is also skipped.
	 */
	private void findActionLog() {

		File logPath = new File(LOG_DIR);
		if (logPath.isDirectory()) {

			File[] targetFile = logPath.listFiles(filter);
			if (targetFile != null) {

				for (int i = 0; i < targetFile.length; i++) {

					File SelectFile = targetFile[i];
					FileReader read;
					try {
						read = new FileReader(SelectFile);
						BufferedReader br = new BufferedReader(read);
						StringBuffer sb = new StringBuffer();
						// Starts true, so an empty file with nothing to send is still deleted.
						boolean ret = true;
						while (true) {
							String isOk = br.readLine();
							if (isOk == null) {
								break;
							}
							sb.append(isOk);
							sb.append("\n");
							// Once the buffer passes 512 characters, that part (through the line
							// that crossed the limit) is sent and reading goes on with the next.
							// The file is deleted only when every part was sent.
							if (sb.length() > 512) {
								ret = upAction2Server(sb.toString());
								if (!ret) {
									break;
								}
								sb.setLength(0);
							}
						}
						// Sends whatever is left under the threshold. For example, with
						// 100-character lines, chunks of 606 characters (6 lines of 101) go out in
						// the loop, and any remaining lines go out here.
						if (ret && sb.length() > 0) {
							ret = upAction2Server(sb.toString());
						}
						// The readers are closed before the delete so the file is no longer held
						// open.
						br.close();
						read.close();
						// If any post fails or an exception interrupts the file, it stays on disk.
						// The next run then sends it again from the start, including chunks
						// already accepted.
						if (ret) {
							SelectFile.delete();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The parameter carries the text chunk, not a file name; it is posted under the key "op".
	 */
	public boolean upAction2Server(String filename) {

		String url = "http://203.0.113.100:8060/log-service/z1/log-op.do";
		// When SERVER_HOST is either of the two listed hosts, the log service host is used instead
		// of the fixed IP address. A LogUrl test setting (WebUrlConfig.LOG_HOST) takes the place of both.
		if (WebUrlConfig.SERVER_HOST_CHINA.equals(WebUrlConfig.SERVER_HOST)|| "https://webapi2.vendor.example".equals(WebUrlConfig.SERVER_HOST)) {
			url = "http://logstats.vendor.example/log-service/z1/log-op.do";
		}
		if (WebUrlConfig.LOG_HOST != null) {
			url = WebUrlConfig.LOG_HOST + "/log-service/z1/log-op.do";
		}
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("op", filename);
		String res = NetUtils.post(url, args, true);
		// Only a null response counts as failure; any non-null reply, whatever its content, is
		// taken as success.
		if (res == null) {
			return false;
		}
		return true;
	}
}
