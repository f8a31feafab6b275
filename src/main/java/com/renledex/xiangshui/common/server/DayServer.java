/*
 * Looks up one stored recording for a member (its summary, detail and analysis, keyed by member id
 * and start time) and packs them into a DataBean. When no analysis is stored, one is requested,
 * and SleepUtil.judgeNight accepts the record, it recomputes one. It feeds the detail arrays to
 * the native reston algorithm through anysisList and turns the output into an Analysis with
 * SleepAnaly2Analysis. It then writes both the analysis and the updated detail back through the
 * DAOs. The same flow runs synchronously in both findDayData overloads and on a worker thread in
 * FindDataRun, which posts its result to a Handler.
 */
package com.renledex.xiangshui.common.server;

import android.os.Handler;

import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.DetailDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.jni.AlgorithmUtils;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.sql.SQLException;
import java.util.List;

public class DayServer {
	/**
	 * Built from the runtime class name and used only as a log prefix.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * These three DAOs serve only the simple getters near the end; findDayData and FindDataRun
	 * create their own.
	 */
	private SummaryDao summDao = new SummaryDao();
	private DetailDao detailDao = new DetailDao();
	private AnalysisDao analyDao = new AnalysisDao();
	/**
	 * Passed to the previous-page and next-page summary queries; false unless the boolean
	 * constructor sets it.
	 */
	private boolean nightModel = false;

	public DayServer() {
		this.nightModel = false;
	}

	public DayServer(boolean type) {
		this.nightModel = type;
	}

	/**
	 * 若有分析结果，只返回Analysis，和最后的detail
	 */
	public DataBean findDayData(Summary summ, boolean needAnaly, byte findState, int sex) {
		AnalysisDao Adao = new AnalysisDao();
		DetailDao dDao = new DetailDao();
		SummaryDao summD = new SummaryDao();
		// findState picks which summary to load: -2 the member's latest, -1 the one before summ's
		// start time, 0 exactly that start time, 1 the one after. Any other value keeps the passed
		// summ as it is, without re-reading it.
		switch (findState) {// 这里，找到了，不一定有数据
		case -2:
			summ = summD.queryLastData(summ.getMemberId(), false);
			break;
		case -1:// 上一页 找到了
			summ = summD.queryLastDataByStartTime(summ.getMemberId(), summ.getStartTime(), nightModel);
			break;

		case 0:// 选择某一天
			summ = summD.queryData(summ.getMemberId(), summ.getStartTime());
			break;
		case 1:// 下一页
			summ = summD.queryNextDataByStartTime(summ.getMemberId(), summ.getStartTime(), nightModel);
			break;
		}
		DataBean dayData = null;
		// No summary means null is returned, not an empty DataBean.
		if (summ == null) {
			return dayData;
		}

		// 查询记录
		Detail detail = dDao.queryData(summ.getMemberId(), summ.getStartTime());
		// The detail is stamped with the summary's keys and its saveInfo is cleared; saveInfo is
		// refilled only right before the detail is saved again below.
		if (detail != null) {
			detail.setMemberId(summ.getMemberId());
			detail.setStartTime(summ.getStartTime());
			detail.setSaveInfo(null);
		}

		dayData = new DataBean();
		Analysis analy = Adao.queryData(summ.getMemberId(), summ.getStartTime());
		dayData.setAnaly(analy);
		LogUtil.log(TAG + " findDayData  needAnaly:" + needAnaly + ",analy:" + analy+",source:"+summ.getSource());
		// Recomputation happens only when no analysis is stored and the caller asked for one;
		// otherwise the stored analysis (or null) is returned untouched.
		if (analy == null && needAnaly) {
			// The record count is multiplied by 60 before the night check, so 480 records are
			// passed as 28800.
			if (SleepUtil.judgeNight(summ.getRecordCount() * 60)) {// 只有是夜间才算
				if (analy == null || detail.getSleepState() == null) {
					// anysisList 从 dayData 中读取 detail 和 summ
					dayData.setDetail(detail);
					dayData.setSumm(summ);
					// 没有睡眠分期的再运算一次
					RestonAlgorithmOut sleepAnaly = anysisList(summ, detail, sex, dayData);
					// If detail is null, anysisList fails on its first read and returns null, so
					// this block is skipped and nothing is written.
					if (sleepAnaly != null) {// 算好了
						detail.setSleepState(sleepAnaly.SleepStages);
						analy = SleepAnaly2Analysis(sleepAnaly, summ.getMemberId(), summ.getStartTime());
						// The analysis is written before the detail. An SQLException from the
						// first create skips the detail save, yet the computed analysis still goes
						// into the result below and the in-memory detail keeps its new sleep
						// stages.
						try {
							Adao.create(analy, summ.getTimezone());
							String oldJson = detail.toJson(detail);
							detail.setSaveInfo(oldJson);
							dDao.create(detail, summ.getTimezone());
						} catch (SQLException e) {
							e.printStackTrace();
						}

					}
				}
				// Runs whenever the night check passes, replacing the null set earlier with the
				// computed analysis, or with null again if the algorithm failed.
				dayData.setAnaly(analy);// 保存进去
			}
		}

		dayData.setDetail(detail);
		dayData.setSumm(summ);

		return dayData;
	}

	/**
	 * 若有分析结果，只返回Analysis，和最后的detail
	 */
	public DataBean findDayData(AnalysisDao Adao, DetailDao dDao, SummaryDao summD, Summary summ, boolean needAnaly, byte findState, int sex) {
		switch (findState) {// 这里，找到了，不一定有数据
			case -2:
				summ = summD.queryLastData(summ.getMemberId(), false);
				break;
			case -1:// 上一页 找到了
				summ = summD.queryLastDataByStartTime(summ.getMemberId(), summ.getStartTime(), nightModel);
				break;

			case 0:// 选择某一天
				summ = summD.queryData(summ.getMemberId(), summ.getStartTime());
				break;
			case 1:// 下一页
				summ = summD.queryNextDataByStartTime(summ.getMemberId(), summ.getStartTime(), nightModel);
				break;
		}
		DataBean dayData = null;
		if (summ == null) {
			return dayData;
		}

		// 查询记录
		Detail detail = dDao.queryData(summ.getMemberId(), summ.getStartTime());
		if (detail != null) {
			detail.setMemberId(summ.getMemberId());
			detail.setStartTime(summ.getStartTime());
			detail.setSaveInfo(null);
		}

		dayData = new DataBean();
		Analysis analy = Adao.queryData(summ.getMemberId(), summ.getStartTime());
		dayData.setAnaly(analy);
		LogUtil.log(TAG + " findDayData  needAnaly:" + needAnaly + ",analy:" + analy+",source:"+summ.getSource());
		if (analy == null && needAnaly) {
			if (SleepUtil.judgeNight(summ.getRecordCount() * 60)) {// 只有是夜间才算
				if (analy == null || detail.getSleepState() == null) {
					// anysisList 从 dayData 中读取 detail 和 summ
					dayData.setDetail(detail);
					dayData.setSumm(summ);
					// 没有睡眠分期的再运算一次
					RestonAlgorithmOut sleepAnaly = anysisList(summ, detail, sex, dayData);
					if (sleepAnaly != null) {// 算好了
						detail.setSleepState(sleepAnaly.SleepStages);
						analy = SleepAnaly2Analysis(sleepAnaly, summ.getMemberId(), summ.getStartTime());
						try {
							Adao.create(analy, summ.getTimezone());
							String oldJson = detail.toJson(detail);
							detail.setSaveInfo(oldJson);
							dDao.create(detail, summ.getTimezone());
						} catch (SQLException e) {
							e.printStackTrace();
						}

					}
				}
				dayData.setAnaly(analy);// 保存进去
			}
		}

		dayData.setDetail(detail);
		dayData.setSumm(summ);

		return dayData;
	}

	/**
	 * Worker thread that repeats the findState 0 lookup off the calling thread. It keeps summ,
	 * detail and analy in its own fields and posts what 1 to the handler whether or not a summary
	 * is found.
	 */
	public class FindDataRun extends Thread {
		private Summary summ;
		private boolean needAnaly;
		private int sex;
		private Handler handler;
		private Detail detail;
		private Analysis analy;

		public FindDataRun(Summary summ, boolean needAnaly, int sex, Handler handler) {
			this.summ = summ;
			this.handler = handler;
			this.sex = sex;
			this.needAnaly = needAnaly;
		}

		@Override
		public void run() {
			AnalysisDao Adao = new AnalysisDao();
			DetailDao dDao = new DetailDao();
			SummaryDao summD = new SummaryDao();
			summ = summD.queryData(summ.getMemberId(), summ.getStartTime());
			if (summ == null) {
				// Both outcomes use what 1; a null obj is how the receiver tells that no summary
				// was found.
				handler.obtainMessage(1, null).sendToTarget();
			} else {
				detail = dDao.queryData(summ.getMemberId(), summ.getStartTime());
				if (detail != null) {
					detail.setMemberId(summ.getMemberId());
					detail.setStartTime(summ.getStartTime());
					detail.setSaveInfo(null);
				}

				// Unlike findDayData, the analysis is read only when one is requested and the
				// night check passes, so otherwise the posted analysis is null even if one is
				// stored.
				if (needAnaly) {
					if (SleepUtil.judgeNight(summ.getRecordCount() * 60)) {// 只有是夜间才算
						analy = Adao.queryData(summ.getMemberId(), summ.getStartTime());
						// Recomputes when no analysis is stored, or when one is stored but the
						// detail has no sleep stages; in the second case a fresh analysis is
						// written through Adao.create.
						if (analy == null || (detail != null && detail.getSleepState() == null)) {
							DataBean dayData = new DataBean();
							dayData.setAnaly(analy);
							dayData.setDetail(detail);
							dayData.setSumm(summ);

							// 没有睡眠分期的再运算一次
							RestonAlgorithmOut sleepAnaly = anysisList(summ, detail, sex, dayData);
							if (sleepAnaly != null) {// 算好了
								detail.setSleepState(sleepAnaly.SleepStages);
								analy = SleepAnaly2Analysis(sleepAnaly, summ.getMemberId(), summ.getStartTime());
								try {
									Adao.create(analy, summ.getTimezone());
									String oldJson = detail.toJson(detail);
									detail.setSaveInfo(oldJson);
									dDao.create(detail, summ.getTimezone());
								} catch (SQLException e) {
									e.printStackTrace();
								}

							}
						}

					}
				}

				// A new DataBean is built for the post, so the one used as algorithm input is not
				// handed to the receiver.
				DataBean dayData = new DataBean();
				dayData.setAnaly(analy);
				dayData.setDetail(detail);
				dayData.setSumm(summ);
				handler.obtainMessage(1, dayData).sendToTarget();
			}
		}

	}

	public Summary getSummary(int memberId, int startTime) {
		return summDao.queryData(memberId, startTime);
	}

	public Summary getSummarybyLast(int memberId, boolean existRecord) {
		return summDao.queryLastData(memberId, existRecord);
	}

	public Detail getDetail(int memberId, int startTime) {
		return detailDao.queryData(memberId, startTime);
	}

	public Analysis getAnalysis(int memberId, int startTime) {
		return analyDao.queryData(memberId, startTime);
	}

	/**
	 * A null list gives null and an empty list gives a zero-length array; a null element throws
	 * NullPointerException on unboxing.
	 */
	public static byte[] List2ByteArray(List<Byte> inputList) {
		byte[] dstByteArr = null;
		if (inputList == null) {
			return dstByteArr;
		}
		dstByteArr = new byte[inputList.size()];
		for (int j = 0; j < inputList.size(); j++) {
			dstByteArr[j] = inputList.get(j);
		}
		return dstByteArr;
	}

	public static int[] List2IntArray(List<Integer> inputList) {
		int[] dstByteArr = null;
		if (inputList == null) {
			return dstByteArr;
		}
		dstByteArr = new int[inputList.size()];
		for (int j = 0; j < inputList.size(); j++) {
			dstByteArr[j] = inputList.get(j);
		}
		return dstByteArr;
	}

	/**
	 * Each Short is widened to int and then cast to byte, keeping only the low 8 bits: 300 becomes
	 * 44 and 200 becomes -56.
	 */
	public static byte[] ListInt2ByteArray(List<Short> inputList) {
		byte[] dstByteArr = null;
		if (inputList == null) {
			return dstByteArr;
		}
		dstByteArr = new byte[inputList.size()];
		for (int j = 0; j < inputList.size(); j++) {
			int shortValue = inputList.get(j);
			dstByteArr[j] = (byte) shortValue;
		}
		return dstByteArr;
	}

	/**
	 * 睡眠分析算法 分析该次详情，出错时返回 null
	 */
	public static RestonAlgorithmOut anysisList(Summary summary, Detail detail, int sex, DataBean analyData) {
		RestonAlgorithmOut out = null;// 算法生成类
		try {
			// Motion values default to the detail's status values.
			int[] motionValue = analyData.getDetail().getStatusValue();
			try {
				// 来源 -1 和 10 优先使用体动强度数据
				if(analyData.getSumm().getSource() == -1||analyData.getSumm().getSource()==10){
					motionValue = analyData.getAnaly().getMotionIntensityArray();
					if(motionValue ==null || motionValue.length==0){
						motionValue = analyData.getDetail().getStatusValue();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			byte[] HRArray = SleepUtil.int2ByteArray(detail.getHeartRate());
			byte[] BRArray = SleepUtil.int2ByteArray(detail.getBreathRate());
			byte[] SleepStates = SleepUtil.int2ByteArray(detail.getStatus());
			byte[] motionIntensityArray = SleepUtil.int2ByteArray(motionValue);
			// The timezone is multiplied by 3600, so 8 becomes 28800; the int cast binds to
			// getTimezone() alone, before the multiplication. Any exception in the array
			// conversions or the native call leaves out as null.
			out = AlgorithmUtils.reston(summary.getStartTime(), (int) summary.getTimezone() * 60 * 60, sex,
					summary.getTimeStep(), summary.getRecordCount(), BRArray, HRArray, SleepStates,
					motionIntensityArray, (byte) summary.getSource());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * 把分析的数据 存在，从sleepAnaly值，赋值到analy数据中
	 */
	public static Analysis SleepAnaly2Analysis(RestonAlgorithmOut sleepAnaly, int memberId, int startTime) {
		// Builds a new Analysis rather than updating a stored one. Member id and start time come
		// from the arguments, so it carries the same keys as the summary it was computed from.
		// Sleep stages are not copied here; callers put them on the Detail.
		Analysis analy = new Analysis();
		analy.setApneaCount(sleepAnaly.MdBreathStopCnt);
		analy.setApneaDuration(sleepAnaly.MdBreathStopAllTime);
		analy.setAsleepTime(sleepAnaly.MdFallasleepTime);
		analy.setAvgBreathRate(sleepAnaly.MdAverBreathRate);
		analy.setAvgHeartRate(sleepAnaly.MdAverHeartRate);
		analy.setBodyMoveCount(sleepAnaly.MdBodyMoveCnt);
		analy.setBradycardiaDuration(sleepAnaly.MdHeartRateLowAllTime);
		analy.setBradypneaDuration(sleepAnaly.MdBreathRateLowAllTime);
		analy.setDeepSleepDuration(sleepAnaly.MdDeepAllTime);
		analy.setDuration(sleepAnaly.mdSleepAllTime);
		analy.setHeartbeatPauseCount(sleepAnaly.MdHeartStopCnt);
		analy.setHeartbeatPauseDuration(sleepAnaly.MdHeartStopAllTime);
		analy.setLightSleepDuration(sleepAnaly.MdLightAllTime);
		analy.setMaxBreathRate(sleepAnaly.MdBreathRateMax);
		analy.setMaxHeartRate(sleepAnaly.MdHeartRateMax);
		analy.setMdDeepSleepPerc(sleepAnaly.MdDeepSleepPerc);
		analy.setMdLightSleepPerc(sleepAnaly.MdLightSleepPerc);
		analy.setMdRemSleepPerc(sleepAnaly.MdRemSleepPerc);
		analy.setMdWakeSleepPerc(sleepAnaly.MdWakeSleepPerc);
		analy.setMdWakeUpTime(sleepAnaly.MdWakeUpTime);
		analy.setMemberId(memberId);
		analy.setMinBreathRate(sleepAnaly.MdBreathRateMin);
		analy.setMinHeartRate(sleepAnaly.MdHeartRateMin);
		analy.setOutOfBedCount(sleepAnaly.MdLeaveBedCnt);
		analy.setOutOfBedDuration(sleepAnaly.MdLeaveBedAllTime);
		analy.setRemSleepDuration(sleepAnaly.MdRemAllTime);
		analy.setScale(sleepAnaly.sleepScore);
		analy.setStartTime(startTime);
		analy.setTachycardiaDuration(sleepAnaly.MdHeartRateHigthAllTime);
		analy.setTachypneaDuration(sleepAnaly.MdBreathRateHigthAllTime);
		analy.setTurningOverCount(sleepAnaly.MdTurnOverCnt);
		analy.setWake(sleepAnaly.MdWakeAllTime);
		analy.setWakeTimes(sleepAnaly.MdWakeAllTimes);
		return analy;
	}

}
