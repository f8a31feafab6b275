/*
 * Turns one night of monitor data into stored sleep records and uploads them. There are three
 * entry points. analyzeDataAndSave2Server runs raw rate and status arrays through the native
 * reston algorithm via AnalyzeData. analyzeAppRealData takes phone algorithm output that is
 * already computed. milkyAnalysDataAndUpdate2Server runs feature arrays through the sleepdot
 * algorithm. Each builds a Detail, an Analysis and a Summary, gets comment text from
 * AnalysisServer using the advice JSON held by AdviceCommentDao, saves detail, analysis and
 * summary in that order, and calls update2Server only for the logged-in user. A failed upload
 * stores its JSON in UpHistoryErrDao, and uploadErrHistory later retries those rows on a
 * background thread.
 */
package com.renledex.xiangshui.devicemanager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.renledex.xiangshui.common.advice.AdviceComment;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.HistoryDwon_Data_bean;
import com.renledex.xiangshui.common.bean.HttpResult;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.UpHistorysErr;
import com.renledex.xiangshui.common.db.AdviceCommentDao;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.DetailDao;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.db.UpHistoryErrDao;
import com.renledex.xiangshui.common.server.AnalysisServer;
import com.renledex.xiangshui.common.server.impl.AnalysisServerImpi;
import com.renledex.xiangshui.jni.AlgorithmUtils;
import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;
import com.renledex.xiangshui.reports.bean.MySleepScortPoint;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.TraceLog;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线报告 手机端调用算法，上传服务器
 */
public class ClientAnalyzeData {

	/**
	 * Used only as a log prefix in milkyAnalysDataAndUpdate2Server.
	 */
	private static final String TAG = ClientAnalyzeData.class.getSimpleName();

	/**
	 * 算法分析数据
	 */
	private Analysis AnalyzeData(int startTime, float TimeZone, byte sex, byte offset, byte[] breathRateAry, byte[] heartRateAry, byte[] statusAry, byte[] statusValueAry, int memberId, int source) {
		// 时区转成秒
		int timeZone = (int) (TimeZone * 60 * 60);
		// Stays null only when reston throws, and the method then returns null at once, so callers
		// must treat null as "nothing to save".
		RestonAlgorithmOut sleepanalysis = null;
		try {
			// The local timeZone is the hour offset in seconds, truncated by the cast: 8 gives
			// 28800 and 5.5 gives 19800. breathRateAry's length is passed as the record count for
			// all four arrays.
			sleepanalysis = AlgorithmUtils.reston(startTime, timeZone, sex, offset, breathRateAry.length, breathRateAry, heartRateAry, statusAry, statusValueAry, (byte) source);
			LogUtil.logTemp("Reston 算法结果：" + sleepanalysis);
		} catch (Exception e) {
			// Any exception from the native call is logged under trace action 1032 with result 0.
			// The method returns null, so analyzeDataAndSave2Server saves and uploads nothing.
			e.printStackTrace();
			// 埋点
			TraceLog.LogAction((short) 1032, 0);
			return null;
		}
		// 将算法结果转换成分析bean
		Analysis analysis = new Analysis();
		// Each part is cast to int so it is appended as a number; parts 2, 1 and 0 give "2.1.0".
		analysis.setAnalyVersion((int) sleepanalysis.getMajor() + "." + (int) sleepanalysis.getMinor() + "." + (int) sleepanalysis.getMinor_2());
		analysis.setApneaCount(sleepanalysis.MdBreathStopCnt);
		analysis.setApneaDuration(sleepanalysis.MdBreathStopAllTime);
		analysis.setAsleepTime(sleepanalysis.MdFallasleepTime);
		analysis.setAvgBreathRate(sleepanalysis.MdAverBreathRate);
		analysis.setAvgHeartRate(sleepanalysis.MdAverHeartRate);
		analysis.setBodyMoveCount(sleepanalysis.MdBodyMoveCnt);
		analysis.setBradycardiaDuration(sleepanalysis.MdHeartRateLowAllTime);
		analysis.setBradypneaDuration(sleepanalysis.MdBreathRateLowAllTime);
		analysis.setDeepSleepDuration(sleepanalysis.MdDeepAllTime);
		analysis.setDuration(sleepanalysis.mdSleepAllTime);
		analysis.setHeartbeatPauseCount(sleepanalysis.MdHeartStopCnt);
		analysis.setHeartbeatPauseDuration(sleepanalysis.MdHeartStopAllTime);
		analysis.setLightSleepDuration(sleepanalysis.MdLightAllTime);
		analysis.setMaxBreathRate(sleepanalysis.MdBreathRateMax);
		analysis.setMaxHeartRate(sleepanalysis.MdHeartRateMax);
		analysis.setMdDeepSleepPerc(sleepanalysis.MdDeepSleepPerc);
		analysis.setMdLightSleepPerc(sleepanalysis.MdLightSleepPerc);
		analysis.setMdRemSleepPerc(sleepanalysis.MdRemSleepPerc);
		analysis.setMdWakeSleepPerc(sleepanalysis.MdWakeSleepPerc);
		analysis.setMdWakeUpTime(sleepanalysis.MdWakeUpTime);
		analysis.setMemberId(memberId);
		analysis.setMinBreathRate(sleepanalysis.MdBreathRateMin);
		analysis.setMinHeartRate(sleepanalysis.MdHeartRateMin);
		// 获取睡眠日期信息
		short[] info = TimeUtill.getSleepTimeInfo(startTime, TimeZone);
		// As used here, info holds the year at index 0, the month at 1 and the week at 2; month
		// and week are narrowed to byte.
		analysis.setMonth((byte) info[1]);
		analysis.setOutOfBedCount(sleepanalysis.MdLeaveBedCnt);
		analysis.setOutOfBedDuration(sleepanalysis.MdLeaveBedAllTime);
		analysis.setRemSleepDuration(sleepanalysis.MdRemAllTime);
		analysis.setScale(sleepanalysis.sleepScore);
		analysis.setSleepState(sleepanalysis.SleepStages);
		analysis.setStartTime(startTime);
		analysis.setTachycardiaDuration(sleepanalysis.MdHeartRateHigthAllTime);
		analysis.setTachypneaDuration(sleepanalysis.MdBreathRateHigthAllTime);
		analysis.setTurningOverCount(sleepanalysis.MdTurnOverCnt);
		analysis.setWake(sleepanalysis.MdWakeAllTime);
		analysis.setWakeTimes(sleepanalysis.MdWakeAllTimes);
		analysis.setWeek((byte) info[2]);
		analysis.setYear(info[0]);
		// For source 3 the curve is not copied, so the curve that analyzeDataAndSave2Server later
		// moves into the Detail is whatever this Analysis holds from construction.
		if (source != 3) {
			analysis.setSleepCurveArray(sleepanalysis.SleepCycle_plot);
		}
		analysis.setSleepEventArray(sleepanalysis.SleepFlag_array);

		// 数据来源
		sleepanalysis.source = source;

		// 生成评语及影响因素
		AnalysisServer server = new AnalysisServerImpi();
		// The stored advice JSON is parsed into the AdviceComment that drives comment text; the
		// instance created on the next line is replaced by the parse result.
		AdviceCommentDao adviceDao = new AdviceCommentDao();
		String string = adviceDao.getComment();
		AdviceComment adviceComm = new AdviceComment();
		adviceComm = AdviceComment.parseJson(string);
		MySleepScortPoint point = new MySleepScortPoint();
		// Only the effective-sleep flag is set on the point here; the other two paths also set
		// body-move level and efficiency flags.
		point.setBenignSleepLow(sleepanalysis.md_perc_effective_sleep_decrease_scale);
		// The time zone passed here is the float hour value, not the seconds value given to the
		// algorithm.
		String nightCommentAndFactorKey = server.getNightCommentAndFactorKey(sleepanalysis, adviceComm, TimeZone, point);
		analysis.setAdvice(nightCommentAndFactorKey);

		// Trace action 1032 with result 1 marks a successful analysis; the failure path above logs
		// result 0.
		TraceLog.LogAction((short) 1032, 1);
		return analysis;
	}

	/**
	 * 分析数据并保存到数据库，上传服务器
	 */
	public void analyzeDataAndSave2Server(int startTime, float TimeZone, byte sex, byte offset, Detail detail, Summary summ) {
		LogUtil.e("wl", "-----analyzeDataAndSave2Server-----startTime:  " + startTime + "   sex:  " + (int) sex);
		// Detail holds int arrays, but the native call takes bytes, so each is narrowed first. The
		// breath array goes in the breathRateAry slot and the heart array in the heartRateAry
		// slot.
		byte[] heartRate = SleepUtil.int2ByteArray(detail.getHeartRate());
		byte[] breakRate = SleepUtil.int2ByteArray(detail.getBreathRate());
		byte[] status = SleepUtil.int2ByteArray(detail.getStatus());
		byte[] statusValue = SleepUtil.int2ByteArray(detail.getStatusValue());
		Analysis analysis = AnalyzeData(startTime, TimeZone, sex, offset, breakRate, heartRate, status, statusValue, summ.getMemberId(), summ.getSource());
		// Null means the algorithm threw. Nothing is written to the database or sent.
		if (analysis == null) {
			return;
		}
		// Algorithm outputs are copied into the detail before it is serialized below, and
		// checkArray runs first, so the saved JSON carries them.
		detail.setSleepState(analysis.getSleepState());
		detail.setSleep_Curve(analysis.getSleepCurveArray());
		detail.setSleep_Event(analysis.getSleepEventArray());
		detail.checkArray();
		// The summary takes the score and the algorithm version string built in AnalyzeData.
		summ.setScore(analysis.getScale());
		summ.setArithmeticVer(analysis.getAnalyVersion());

		// 保存details
		String saveInfo = detail.toJson(detail);
		// saveInfo keeps the full detail JSON for the local row; update2Server blanks it on this
		// same object before upload.
		detail.setSaveInfo(saveInfo);

		// 保存数据到数据库
		AnalysisDao analyDao = new AnalysisDao();
		DetailDao detailDao = new DetailDao();
		SummaryDao summDao = new SummaryDao();

		// Detail, analysis and summary are written in that order. An SQLException in one skips the
		// later creates, but the upload below still runs.
		try {
			detailDao.create(detail, TimeZone);
			analyDao.create(analysis, TimeZone);
			summDao.create(summ);
			// 埋点
			TraceLog.LogAction((short) 1034, 1);
		} catch (SQLException e) {
			// 埋点
			TraceLog.LogAction((short) 1034, 0);
			e.printStackTrace();
		}

		// 保存数据到服务器
		if (summ.getMemberId() == GlobalInfo.user.getUserId()) {
			// Only records whose member is the logged-in user go to the server; others stay local.
			// GlobalInfo.user is dereferenced here.
			update2Server(summ, detail, analysis);
		}
	}

	/**
	 * Static and synchronized, so uploads from all callers run one at a time on the class lock.
	 * The network post blocks the calling thread.
	 */
	private synchronized static void update2Server(Summary summ, Detail detail, Analysis analysis) {
		HistoryDwon_Data_bean hbean = new HistoryDwon_Data_bean();
		hbean.setAnalysis(analysis);
		// This changes the caller's Detail object. The local row was already written with the full
		// saveInfo.
		detail.setSaveInfo("");// 上传时 details为空字符串
		hbean.setDetail(detail);
		// 时区转成秒
		if (summ.getTimezone() < 100) {
			// A timezone below 100 is taken as hours and converted to seconds on the summary
			// itself, e.g. 8 becomes 28800. Larger values are sent as they are.
			summ.setTimezone(summ.getTimezone() * 60 * 60);
		}
		hbean.setSummary(summ);

		// The body is a one-element JSON array, the same shape that uploadErrHistory resends from
		// stored rows.
		List<HistoryDwon_Data_bean> list = new ArrayList<>();
		list.add(hbean);
		Gson gson = new Gson();
		String str = gson.toJson(list);
		// Rewrites the motion array fields of the first record from string form to array form
		// before sending.
		str = replaceArrayWithString(str);
		// 记录睡眠数据
		SleepDataRemarkDao remark = new SleepDataRemarkDao();
		// The start time and member are recorded before the post, whatever its outcome.
		remark.saveSleepData(summ.getStartTime(), summ.getMemberId());
		Map<String, Object> map = new HashMap<>();
		// The JSON travels as the historyList form field; uploadErrHistory uses the same key.
		map.put("historyList", str);
		try {
			// 上传数据 将数据放入请求体中

			String strResult = NetUtils.post(WebUrlConfig.URL_UPLOAD_HISTORY, map);
			// 解析数据
			HttpResult result = HttpResult.parse(strResult);
			LogUtil.logE("上传数据结果：" + strResult + "   解析结果：" + result);
			// 判断status的值是否为0
			if (result != null && result.getStatus() == 0) {
				LogUtil.logTemp("上传报告成功：用户ID：" + summ.getMemberId() + "---数据：" + str);
				// 埋点
				TraceLog.LogAction((short) 1036, 1);
			} else {
				UpHistoryErrDao dao = new UpHistoryErrDao();
				dao.create(str, summ.getMemberId());
				LogUtil.logTemp("上传报告失败：用户ID：" + summ.getMemberId() + "---数据：" + str);
				// 埋点
				TraceLog.LogAction((short) 1036, 0);
			}
		} catch (Exception e) {
			// A network or parse exception is handled like a rejected upload: logged under trace
			// 1036 with 0 and queued for retry.
			e.printStackTrace();
			// 埋点
			TraceLog.LogAction((short) 1036, 0);
			// 保存失败数据到本地 下次上传
			UpHistoryErrDao dao = new UpHistoryErrDao();
			dao.create(str, summ.getMemberId());
		}
	}

	/**
	 * 分析手机的实时数据
	 */
	public void analyzeAppRealData(int startTime, int memberId, String deviceId, PhoneAlgorithmOut act, int[] romTemp, int[] romWet, int[] noise, int[] light) {
		// Phone records use source -1, a 60-second time step and the device's current time zone.
		Summary summary = new Summary();
		summary.setStartTime(startTime);
		summary.setMemberId(memberId);
		summary.setTimezone(TimeUtill.getTimeZone());
		summary.setDeviceId(deviceId);
		summary.setTimeStep(60);
		summary.setSource(-1);
		summary.setArithmeticVer(act.getAnalysVer());
		// monitormins sizes every per-minute array. act's sleep stage and motion intensity arrays
		// are read for that many entries.
		short monitormins = act.getMonitormins();
		summary.setRecordCount(monitormins);
		// 创建detail
		Detail detail = new Detail();
		detail.setStartTime(startTime);
		detail.setMemberId(memberId);
		int[] heart = new int[monitormins];
		int[] breaht = new int[monitormins];
		int[] status = new int[monitormins];
		byte[] sleepState = new byte[monitormins];
		int[] motionState = new int[monitormins];
		// Heart and breath rates are filled with -1 and status with 7 for every minute; only sleep
		// stage and motion intensity come from act.
		for (int i = 0; i < breaht.length; i++) {
			heart[i] = -1;
			breaht[i] = -1;
			status[i] = 7;
			sleepState[i] = act.getSleep_stage()[i];
			motionState[i] = act.getMotion_intensity()[i];
		}
		// 保存到detail
		detail.setBreathRate(breaht);
		detail.setHeartRate(heart);
		detail.setSleepState(sleepState);
		detail.setStatus(status);
		detail.setStatusValue(motionState);
		detail.setSleep_Curve(act.getSleep_curve());
		detail.setSleep_Event(act.getSleep_event());

		// Only romTemp is tested. When it is present, humidity, light and noise are stored as
		// passed, and CO2 and the m-prefixed arrays stay empty in both branches.
		if (romTemp == null) {
			detail.seteCo2(new int[0]);
			detail.seteHumidity(new int[0]);
			detail.seteLight(new int[0]);
			detail.seteNoise(new int[0]);
			detail.seteTemp(new int[0]);
			detail.setmHumidity(new int[0]);
			detail.setmTemp(new int[0]);
		} else {
			detail.seteHumidity(romWet);
			detail.seteLight(light);
			detail.seteNoise(noise);
			detail.seteTemp(romTemp);
			detail.seteCo2(new int[0]);
			detail.setmHumidity(new int[0]);
			detail.setmTemp(new int[0]);
		}
		// ---------------------Analysis---------------------
		// 创建新的analysis
		Analysis analysis = new Analysis();
		analysis.setStartTime(startTime);
		analysis.setMemberId(memberId);
		// 入睡时长 mins
		analysis.setAsleepTime(act.getLatencymins());
		analysis.setScale(act.getSleepscore());
		summary.setScore(analysis.getScale());
		analysis.setSleepEfficient(act.getSleepefficient());
		// 睡眠时长=监测时长-起床清醒时长-入睡时长
		int duration = monitormins - act.getGetupwakemins() - act.getLatencymins();
		analysis.setDuration(duration);
		analysis.setBodyMoveLevel(1);
		analysis.setAvgBreathRate(255);
		analysis.setAvgHeartRate(255);
		analysis.setWakeTimes(act.getWaketimesdurs());// 清醒次数
		analysis.setMdDeepSleepPerc(act.getDeeppercent());
		analysis.setMdRemSleepPerc(act.getTranspercent());
		analysis.setMdLightSleepPerc(act.getLightpercent());
		analysis.setMdWakeSleepPerc(act.getWakepercent());
		// Derived from a percentage with integer division: 25 percent of 480 minutes gives 25 *
		// 480 / 100 = 120.
		analysis.setDeepSleepDuration(act.getDeeppercent() * monitormins / 100);
		analysis.setOutOfBedCount(-1);
		analysis.setBodyMoveLevel(act.getMotionfreq());
		analysis.setSleepCurveArray(act.getSleep_curve());
		analysis.setSleepEventArray(act.getSleep_event());
		analysis.setSleepState(sleepState);
		analysis.setMotionIntensityArray(motionState);
		analysis.setMdWakeUpTime(act.getGetupwakemins());
		// A RestonAlgorithmOut is filled by hand with just the fields the comment generator reads,
		// so phone results can use the same getNightCommentAndFactorKey as the reston path.
		RestonAlgorithmOut sleepAnalysis = new RestonAlgorithmOut();

		sleepAnalysis.mdSleepAllTime = act.sleepmins; // 睡眠时长
		sleepAnalysis.MdWakeAllTimes = (short) analysis.getWakeTimes(); // 清醒次数
		sleepAnalysis.md_sleep_time_decrease_scale = act.getMarkitem01(); // 睡眠时长标记
		// The long-sleep flag is set only for a positive markitem01 and otherwise keeps its
		// initial value.
		if (act.getMarkitem01() > 0) {
			sleepAnalysis.md_is_sleep_time_long = 1; // 睡眠时长标记
		}
		sleepAnalysis.sleepScore = act.getSleepscore(); // 睡眠评分
		sleepAnalysis.md_fall_asleep_time_decrease_scale = act.getMarkitem02(); // 入睡时间标记
		sleepAnalysis.md_wake_cnt_decrease_scale = act.getMarkitem03(); // 清醒次数标记
		MySleepScortPoint point = new MySleepScortPoint();
		point.setBenignSleepLow(act.getMarkitem05()); // 有效睡眠（调用时需要用到）
		point.setBodyMoveLevel(act.getMarkitem06()); // 体动频率标记
		// markitem07 is cast to byte for this field.
		sleepAnalysis.md_start_time_decrease_scale = (byte) act.getMarkitem07(); // 准时睡眠标记

		sleepAnalysis.source = -1; // 数据来源
		point.setSleepaceEfficientLow(act.getMarkitem04()); // 睡眠效率（调用时需要用到）

		// 生成评语及影响因素 comment
		AnalysisServer server = new AnalysisServerImpi();
		AdviceCommentDao adviceDao = new AdviceCommentDao();
		String string = adviceDao.getComment();
		AdviceComment adviceComm = new AdviceComment();
		adviceComm = AdviceComment.parseJson(string);
		// Uses the device's current time zone, the same value given to the DAOs below.
		String nightCommentAndFactorKey = server.getNightCommentAndFactorKey(sleepAnalysis, adviceComm, TimeUtill.getTimeZone(), point);
		analysis.setAdvice(nightCommentAndFactorKey);

		// 保存到数据库
		String saveInfo = detail.toJson(detail);
		detail.setSaveInfo(saveInfo);
		// 保存数据到数据库
		AnalysisDao analyDao = new AnalysisDao();
		DetailDao detailDao = new DetailDao();
		SummaryDao summDao = new SummaryDao();

		try {
			detailDao.create(detail, TimeUtill.getTimeZone());
			analyDao.create(analysis, TimeUtill.getTimeZone());
			summDao.create(summary);
			// 埋点
			TraceLog.LogAction((short) 1034, 1);
		} catch (SQLException e) {
			// 埋点
			TraceLog.LogAction((short) 1034, 0);
			e.printStackTrace();
		}

		// 保存数据到服务器
		analysis.setSleepState(detail.getSleepState());
		analysis.setSleepCurveArray(act.getSleep_curve());
		analysis.setSleepEventArray(act.getSleep_event());
		if (summary.getMemberId() == GlobalInfo.user.getUserId()) {
			update2Server(summary, detail, analysis);
		}
	}

	/**
	 * 纽扣数据
	 */
	public boolean milkyAnalysDataAndUpdate2Server(Summary summary, int[] feature1Ary, int[] feature2Ary, int[] statusFlagAry) {
		// Becomes true only once a record passes the filters and reaches the save step; a database
		// failure still returns true.
		boolean updateSucess = false;
		char[] feature1 = SleepUtil.int2CharArray(feature1Ary);
		char[] feature2 = SleepUtil.int2CharArray(feature2Ary);
		char[] statusFlag = SleepUtil.int2CharArray(statusFlagAry);

		// The int arrays become char arrays for sleepdot, and 0 is passed as the final argument.
		SleepDotAlgorithmOut analysOut = AlgorithmUtils.sleepdot(summary.getStartTime(), feature1, feature2, statusFlag, 0);
		LogUtil.logTemp("纽扣 算法结果：" + analysOut);
		LogUtil.log(TAG + " milkyAnalysDataAndUpdate2Server analysOut:" + analysOut);
		// There are three rejections. The first is a null result. The second is any nonzero
		// invalid flag when the record count is at most 270. The third is bits 0x300 set, or a
		// missing or empty curve, at any length. With 300 records, flag 0x001 passes, but flag
		// 0x100 fails the third test because 0x100 & 0x300 is nonzero.
		if (analysOut == null) {
			return updateSucess;
		} else if ((analysOut.getFlaginvalid()!=0)
				&& summary.getRecordCount() <= 270) {
			LogUtil.logTemp("过滤掉一条长度异常数据---" + "startTime:" + summary.getStartTime() + "---recordCount:" + summary.getRecordCount());
			return updateSucess;
		}else if((analysOut.getFlaginvalid()&0x300)!=0 ||analysOut.getSleep_curve()==null
						||analysOut.getSleep_curve().length<=0){
			LogUtil.logTemp("过滤掉一条Flaginvalid() & 0x0300) != 0异常数据---" + "startTime:" + summary.getStartTime() + "---recordCount:" + summary.getRecordCount());
			return updateSucess;
		}
		
		// The algorithm's offset is in minutes; an offset of 15 moves the start 900 seconds later.
		// The unshifted time is kept in originStartTime.
		int realStartTime = analysOut.getOffsetMS() * 60 + summary.getStartTime();
		summary.setOriginStartTime(summary.getStartTime());
		summary.setStartTime(realStartTime);
		summary.setArithmeticVer(analysOut.getAnalysVer());
		// The record count is replaced only when the algorithm reports a nonzero monitored length.
		if(analysOut.getMonitormins()!=0){
			summary.setRecordCount(analysOut.getMonitormins());
		}

		// 创建detail
		Detail detail = new Detail();
		detail.setStartTime(summary.getStartTime());
		detail.setMemberId(summary.getMemberId());
		// 解析算法结果
		int monitormins = analysOut.getMonitormins();
		byte[] sleepState = new byte[monitormins];
		float[] curve = new float[monitormins];
		short[] event = new short[monitormins];
		int[] motionIntensity = new int[monitormins];
		for (int i = 0; i < monitormins; i++) {
			motionIntensity[i] = analysOut.getMotion_intensity()[i];
			byte status = analysOut.getSleep_stage()[i];
			// Stage 5 is stored as 4; all other stages are copied unchanged.
			if (status == 5) {
				status = 4;
			}
			sleepState[i] = status;
			curve[i] = analysOut.getSleep_curve()[i];
			event[i] = analysOut.getSleep_event()[i];
		}
		// 保存到detail
		detail.setBreathRate(feature1Ary);
		detail.setHeartRate(feature2Ary);
		detail.setStatus(statusFlagAry);
		detail.setSleepState(sleepState);
		detail.setStatusValue(motionIntensity);
		detail.setSleep_Curve(curve);
		detail.setSleep_Event(event);

		detail.seteCo2(new int[0]);
		detail.seteHumidity(new int[0]);
		detail.seteLight(new int[0]);
		detail.seteNoise(new int[0]);
		detail.seteTemp(new int[0]);
		detail.setmHumidity(new int[0]);
		detail.setmTemp(new int[0]);

		// ---------------------Analysis---------------------
		// 创建新的analysis
		Analysis analysis = new Analysis();
		analysis.setStartTime(summary.getStartTime());
		analysis.setMemberId(summary.getMemberId());
		// 入睡时间
		analysis.setAsleepTime(analysOut.getLatencymins());
		// 睡眠评分
		analysis.setScale(analysOut.getSleepscore());
		summary.setScore(analysis.getScale());
		// 睡眠时间=监测时长-起床清醒-入睡
		int duration = monitormins - analysOut.getGetupwakemins() - analysOut.getLatencymins();
		analysis.setDuration(duration);
		// 睡眠效率
		analysis.setSleepEfficient(analysOut.getSleepefficient());
		analysis.setBodyMoveLevel(analysOut.getMotionfreq());
		analysis.setAvgBreathRate(255);
		// 曲线
		analysis.setSleepCurveArray(curve);
		analysis.setSleepEventArray(event);
		analysis.setSleepState(sleepState);
		analysis.setMotionIntensityArray(motionIntensity);
		analysis.setAvgHeartRate(255);
		analysis.setWakeTimes(analysOut.getWaketimesdurs());// 清醒次数
		analysis.setWake(analysOut.getWakeminsdurs());// 清醒时长
		analysis.setMdDeepSleepPerc(analysOut.getDeeppercent());
		analysis.setMdRemSleepPerc(analysOut.getTranspercent());
		analysis.setMdLightSleepPerc(analysOut.getLightpercent());
		analysis.setMdWakeSleepPerc(analysOut.getWakepercent());
		// Taken directly from the deep minutes, unlike the phone path, which derives it from a
		// percentage.
		analysis.setDeepSleepDuration(analysOut.getDeepmins());
		analysis.setMdWakeUpTime(analysOut.getGetupwakemins());
		// 其他
		analysis.setOutOfBedCount(-1);
		analysis.setFlaginvalid(analysOut.getFlaginvalid());
		// Minute totals are narrowed to short to fit RestonAlgorithmOut's fields before comment
		// generation.
		RestonAlgorithmOut sleepAnalysis = new RestonAlgorithmOut();
		sleepAnalysis.source = summary.getSource();// 数据来源
		// Each value is passed as a short for comment generation.
		sleepAnalysis.MdWakeAllTime = (short) analysOut.getWakemins();// 清醒时长
		sleepAnalysis.MdLightAllTime = (short) analysOut.getLightmins();// 浅睡时长
		sleepAnalysis.MdRemAllTime = (short) analysOut.getTransmins();// 快速时长
		sleepAnalysis.MdDeepAllTime = (short) analysOut.getDeepmins();// 深睡时长
		sleepAnalysis.MdWakeAllTimes = (short) analysOut.getWaketimesdurs();// 清醒次数
		sleepAnalysis.mdSleepAllTime = (short) analysOut.getSleepmins(); // 睡眠时长
		sleepAnalysis.MdWakeUpTime = analysOut.getGetupwakemins(); // 准时起床原始数据
		sleepAnalysis.md_sleep_time_decrease_scale = analysOut.getMarkitem01(); // 睡眠时长标记
		if (analysOut.getMarkitem01() > 0) {
			sleepAnalysis.md_is_sleep_time_long = 1; // 睡眠时长标记
		}
		sleepAnalysis.sleepScore = analysOut.getSleepscore(); // 睡眠得分
		sleepAnalysis.md_fall_asleep_time_decrease_scale = analysOut.getMarkitem02(); // 入睡时间标记
		sleepAnalysis.md_wake_cnt_decrease_scale = analysOut.getMarkitem03(); // 清醒次数标记
		MySleepScortPoint point = new MySleepScortPoint();
		point.setBenignSleepLow(analysOut.getMarkitem05()); // 有效睡眠（调用时需要用到）
		point.setBodyMoveLevel(analysOut.getMarkitem06()); // 体动频率标记
		// Unlike the phone path, markitem07 is assigned here without a byte cast.
		sleepAnalysis.md_start_time_decrease_scale = analysOut.getMarkitem07(); // 准时睡眠标记
		point.setSleepaceEfficientLow((byte) analysOut.getMarkitem04()); // 睡眠率（调用时需要用到）

		// 生成评语及影响因素 comment
		AnalysisServer server = new AnalysisServerImpi();
		AdviceCommentDao adviceDao = new AdviceCommentDao();
		String string = adviceDao.getComment();
		AdviceComment adviceComm = new AdviceComment();
		adviceComm = AdviceComment.parseJson(string);
		String nightCommentAndFactorKey = server.getNightCommentAndFactorKey(sleepAnalysis, adviceComm, TimeUtill.getTimeZone(), point);
		analysis.setAdvice(nightCommentAndFactorKey);
		// 保存到数据库
		String saveInfo = detail.toJson(detail);
		detail.setSaveInfo(saveInfo);
		// 保存数据到数据库
		AnalysisDao analyDao = new AnalysisDao();
		DetailDao detailDao = new DetailDao();
		SummaryDao summDao = new SummaryDao();

		try {
			detailDao.create(detail, TimeUtill.getTimeZone());
			analyDao.create(analysis, TimeUtill.getTimeZone());
			summDao.create(summary);
			// 埋点
			TraceLog.LogAction((short) 1034, 1);
		} catch (SQLException e) {
			// 埋点
			TraceLog.LogAction((short) 1034, 0);
			e.printStackTrace();
		}
		// The sleep state is set again from the detail before the Analysis is serialized for
		// upload.
		analysis.setSleepState(detail.getSleepState());
		// 保存数据到服务器
		if (summary.getMemberId() == GlobalInfo.user.getUserId()) {
			update2Server(summary, detail, analysis);
		}
		// Reached after the save and the optional upload, whether or not either succeeded.
		updateSucess = true;
		return updateSucess;
	}

	/**
	 * 上传错误历史记录中记录
	 */
	public static void uploadErrHistory(final int memberId) {
		// 启动子线程
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Each call starts a new thread, and nothing prevents two retries for the same
				// member from running at once.
				super.run();
				// 上传错误的数据
				UpHistoryErrDao errDao = new UpHistoryErrDao();
				// Loads every queued upload for this member; a null list is skipped below.
				List<UpHistorysErr> list = errDao.queryDataByMemeberId(memberId);

				if (list != null) {
					for (UpHistorysErr bean : list) {
						LogUtil.logTemp("上传失败报告数据：" + bean);
						// Rows with empty JSON are logged and left in the table, not deleted.
						if (!TextUtils.isEmpty(bean.getHistoryJson())) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("historyList", bean.getHistoryJson());
							try {
								// 上传数据
								String strResult = NetUtils.post(WebUrlConfig.URL_UPLOAD_HISTORY, map);
								// 解析数据
								HttpResult result = HttpResult.parse(strResult);
								// A row is deleted only on status 0. Failed rows stay for the next
								// call, and an exception on one row does not stop the loop.
								if (result != null && result.getStatus() == 0) {
									// 上传成功后删除本地数据
									errDao.delete(bean.getId());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							LogUtil.logTemp("空数据，不上传");
						}
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Reads the first record's analysis and converts its motionDensityArray and
	 * motionIntensityArray string values with JsonParser.replaceStringWithArray and
	 * Arrays.toString. The quoted value in the raw JSON is then replaced with that bracketed text,
	 * so "motionIntensityArray":"…" becomes "motionIntensityArray":[1, 2, 3]. Any exception, such
	 * as a missing analysis object, returns the input unchanged.
	 */
	public static String replaceArrayWithString(String result) {
		String s = result;

		ArrayList<String> motionDensityArrayList = new ArrayList<>();
		ArrayList<String> motionDensityArrayList2 = new ArrayList<>();
		ArrayList<String> motionIntensityArrayList = new ArrayList<>();
		ArrayList<String> motionIntensityArrayList2 = new ArrayList<>();
		try {
			// 取第一条记录的 analysis
			JSONObject value = new JSONArray(result).getJSONObject(0).optJSONObject("analysis");

			String motionDensityArray = value.optString("motionDensityArray");
			motionDensityArrayList.add(Arrays.toString(JsonParser.replaceStringWithArray(motionDensityArray)));
			motionDensityArrayList2.add(motionDensityArray);

			String motionIntensityArray = value.optString("motionIntensityArray");
			motionIntensityArrayList.add(Arrays.toString(JsonParser.replaceStringWithArray(motionIntensityArray)));
			motionIntensityArrayList2.add(motionIntensityArray);

			for (int i = 0; i < motionDensityArrayList.size(); i++) {
				// String.replace swaps every occurrence of the exact quoted field-and-value text;
				// each list holds a single entry, so each loop runs once.
				s = s.replace("\"motionDensityArray" + "\":\"" + motionDensityArrayList2.get(i) + "\"", "\"motionDensityArray" + "\":" + motionDensityArrayList.get(i));
			}

			for (int i = 0; i < motionIntensityArrayList.size(); i++) {
				s = s.replace("\"motionIntensityArray" + "\":\"" + motionIntensityArrayList2.get(i) + "\"", "\"motionIntensityArray" + "\":" + motionIntensityArrayList.get(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

}
