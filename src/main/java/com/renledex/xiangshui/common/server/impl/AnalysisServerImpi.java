/*
 * Turns sleep-analysis results into report text. For one night, getNightCommentAndFactorKey picks
 * a comment tier and a random index from the score and builds a JSON string of scored advice
 * items. parseComment later reads that string back against the advice library that
 * AdviceCommentDao stores, and resolves the localized comment text and advice objects.
 * DownCommentDataFromServer refreshes that stored library in the background when a newer version
 * number is requested. getWeekComment and getMonthComment aggregate lists of Analysis records into
 * a ReportAdvice with irregularity, duration, risk and (weekly) trend items.
 */
package com.renledex.xiangshui.common.server.impl;

import android.text.TextUtils;
import android.util.MonthDisplayHelper;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.advice.AdviceComment;
import com.renledex.xiangshui.common.advice.bean.ReportAdvice;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;
import com.renledex.xiangshui.common.advice.bean.SleepCommentVo;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.db.AdviceCommentDao;
import com.renledex.xiangshui.common.server.AnalysisServer;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.reports.bean.AdviceKey;
import com.renledex.xiangshui.reports.bean.DeductScoreItemAndAdvice;
import com.renledex.xiangshui.reports.bean.MySleepScortPoint;
import com.renledex.xiangshui.reports.bean.PointBean;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key constants below double as JSON values and as lookup keys into the language maps of
 * AdviceComment, so their string values must match the keys in the stored library.
 */
public class AnalysisServerImpi extends AnalysisServer {
	private static final String TAG = AnalysisServerImpi.class.getSimpleName();

	/**
	 * Week advice keys, looked up in the advice map by getWeekComment; their factor text holds
	 * [[value]] or [[value1]]/[[value2]] placeholders that get filled with counts or averages.
	 */
	private static String WeekSleepIrregularity = "WeekSleepIrregularity";
	private static String WeekGettingUpRise = "WeekGettingUpRise";
	private static String WeekSleepingForTooLong = "WeekSleepingForTooLong";
	private static String WeekHeartRateRise = "WeekHeartRateRise";
	private static String WeekSleepRisks = "WeekSleepRisks";
	private static String WeekRespiratoryRateRise = "WeekRespiratoryRateRise";
	private static String WeekLackOfSleep = "WeekLackOfSleep";
	private static String WeekInsufficientSleepData = "WeekInsufficientSleepData";

	// 月
	private String MonthSleepIrregularity = "MonthSleepIrregularity";
	/**
	 * Month advice keys, used the same way by getMonthComment.
	 */
	private String MonthLackOfSleep = "MonthLackOfSleep";
	private String MonthSleepRisks = "MonthSleepRisks";
	private String MonthSleepingForTooLong = "MonthSleepingForTooLong";
	private String MonthInsufficientSleepData = "MonthInsufficientSleepData";

	// 日或夜
	public static final String GoingToBedLate = "GoingToBedLate";
	/**
	 * Night advice names are written as the "name" of each advice entry, read back by parseComment
	 * as map keys, and mapped to icons by getAdviceResId.
	 */
	public static final String WakingTooMany = "WakingTooMany";
	public static final String Apnea = "Apnea";
	public static final String ApneaFew = "ApneaFew";
	public static final String SleepingForTooLong = "SleepingForTooLong";
	public static final String Bradycardia = "Bradycardia";
	public static final String LackOfSleep = "LackOfSleep";
	public static final String Tachycardia = "Tachycardia";
	public static final String ShortDeepSleepPeriod = "ShortDeepSleepPeriod";
	public static final String GettingUpTooMuch = "GettingUpTooMuch";
	public static final String Restless = "Restless";
	public static final String Tachypnea = "Tachypnea";
	public static final String Bradypnea = "Bradypnea";
	public static final String FallingSleepSlow = "FallingSleepSlow";
	public static final String HeartbeatPause = "HeartbeatPause";
	public static final String Arrhythmia = "Arrhythmia";

	/**
	 * Comment tier written as "comment" in the night JSON; parseComment passes it with the index
	 * to SleepCommentVo.getSleepComment.
	 */
	private String COMMENT_WONDERFUL = "wonderful";
	private String COMMENT_GOOD = "good";
	private String COMMENT_NORMAL = "normal";
	private String COMMENT_POOR = "poor";
	private String COMMENT_RISKS = "risks";

	/**
	 * Field names of one advice entry; parseComment reads the same literals "name", "deductMark"
	 * and "params".
	 */
	private String NAME = "name";
	private String DEDUCT_MARK = "deductMark";
	private String PARAMS = "params";

	private int SKIP_TIME = 10;
	// B是呼吸
	private int B_NORMAL_RATE_MIN = 12;
	private int B_NORMAL_RATE_MAX = 20;
	/**
	 * Apnea count above 5 gives the Apnea item or a risk day; a count of 1 to 5 gives ApneaFew in
	 * the night and day methods.
	 */
	private int B_STOP_TIMES_MAX = 5;
	// H是心跳
	private int H_NORMAL_RATE_MIN = 50;
	private int H_NORMAL_RATE_MAX = 100;
	/**
	 * With a limit of 0, any heartbeat pause count of 1 or more marks a risk day or the day
	 * "risks" comment.
	 */
	private int H_STOP_TIMES_MAX = 0;
	// 体动
	private int RESTLESSNESS_MAX = 100;
	// 清醒次数
	private int WAKE_TIMES_MAX = 2;
	// 离床次数
	private int GETUP_TIMES_MAX = 2;
	// 睡眠时长
	private int SLEEP_TIME_MIN = 360;
	/**
	 * Durations in minutes (start time plus duration × 60 gives seconds): under 360 (6 h) counts
	 * as a short night, over 540 (9 h) as a long one.
	 */
	private int SLEEP_TIME_MAX = 540;
	private int DEEP_SLEEP_MIN = 20;
	// 清醒时长
	private int WAKE_TIME_MAX = 30;
	private final int StepTime = 1 * 60;// 1分钟
	/**
	 * These three keys are emitted only from MySleepScortPoint values, never from the algorithm
	 * output.
	 */
	private final String sleepaceEfficientLow = "sleepaceEfficientLow"; // sleep efficiency low
	private final String bodyMoveLow = "bodyMoveLow"; // bodyMoveLow
	private final String benignSleepLow = "benignSleepLow"; // benignSleepLow

	/**
	 * Maps an advice name to a drawable; names not listed, including sleepaceEfficientLow,
	 * bodyMoveLow and benignSleepLow, get default_icon. name must be non-null because equals is
	 * called on it.
	 */
	public static int getAdviceResId(String name) {
		int resId = R.drawable.default_icon;
		if (name.equals(GoingToBedLate)) {
			resId = R.drawable.icon_score_leavebed;
		} else if (name.equals(WakingTooMany)) {
			resId = R.drawable.icon_score_wake;
		} else if (name.equals(Apnea)) {
			resId = R.drawable.icon_score_apnea;
		} else if (name.equals(ApneaFew)) {
			resId = R.drawable.icon_score_apnea;
		} else if (name.equals(SleepingForTooLong)) {
			resId = R.drawable.icon_score_sleeptime;
		} else if (name.equals(Bradycardia)) {
			resId = R.drawable.icon_score_heartbeat;
		} else if (name.equals(LackOfSleep)) {
			resId = R.drawable.icon_score_sleeptime;
		} else if (name.equals(Tachycardia)) {
			resId = R.drawable.icon_score_heartbeat;
		} else if (name.equals(ShortDeepSleepPeriod)) {
			resId = R.drawable.icon_score_deepsleep;
		} else if (name.equals(GettingUpTooMuch)) {
			resId = R.drawable.icon_score_leavebed;
		} else if (name.equals(Restless)) {
			resId = R.drawable.icon_score_turnover;
		} else if (name.equals(Tachypnea)) {
			resId = R.drawable.icon_score_breath;
		} else if (name.equals(Bradypnea)) {
			resId = R.drawable.icon_score_breath;
		} else if (name.equals(FallingSleepSlow)) {
			resId = R.drawable.icon_score_fallsleep;
		} else if (name.equals(HeartbeatPause)) {
			resId = R.drawable.icon_score_heartpause;
		} else if (name.equals(Arrhythmia)) {
			resId = R.drawable.icon_score_heartbeat;
		}
		return resId;
	}

	/**
	 * Returns a JSON string {"comment","commentIndex","advices":[...]} for one night, or "" when
	 * adviceComment or the current language's comment map is null. The advices array is filled in
	 * a fixed order (heart rate, breathing, movement, leaving bed, duration, deep sleep, falling
	 * asleep, apnea, heart pause, bedtime, waking, then myPoint items), and parseComment keeps
	 * that order in its list.
	 */
	@Override
	public String getNightCommentAndFactorKey(RestonAlgorithmOut analysis, AdviceComment adviceComment,
			float timeZoneOffset, MySleepScortPoint myPoint) {
		LogUtil.e(TAG, "-------getNightCommentAndFactorKey--------analysis: " + analysis);
		if (adviceComment == null)
			return "";
		JSONObject jsonObject = new JSONObject();
		String comment = "";
		int commentIndex = 0;
		int scale = analysis.sleepScore;
		// The index is this value modulo the size of the chosen tier's list, so for a non-negative
		// value it falls inside that list.
		int random = SleepUtil.GetRandom(10);
		Map<String, Object> params;
		// Language selects which comment map sizes the index; any code not matched below falls to
		// English.
		String language = LanguageUtil.getLanguageFromAssign(SleepaceApplication.getInstance());
		if ("zh-cn".equals(language)) {
			if (adviceComment.getZhComments() == null) {
				return "";
			}
			SleepCommentVo zhCommVo = adviceComment.getZhComments().get("Comment_night");
			LogUtil.logTemp("getNightCommentAndFactorKey scale:" + scale + ",random:" + random + ",language:"
					+ language + ",zhCommVo:" + zhCommVo);
			// Tiers use >=: score 82 with random 7 and a good list of 3 gives comment "good",
			// index 7 % 3 = 1. A negative score matches no tier and leaves comment "" and index 0.
			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % zhCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % zhCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % zhCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % zhCommVo.getPoor().size();
			}
		} else if ("zh-tw".equals(language)) {
			if (adviceComment.getZh_twComments() == null) {
				return "";
			}
			SleepCommentVo zhCommVo = adviceComment.getZh_twComments().get("Comment_night");
			LogUtil.logTemp("getNightCommentAndFactorKey scale:" + scale + ",random:" + random + ",language:"
					+ language + ",zhCommVo:" + zhCommVo);
			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % zhCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % zhCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % zhCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % zhCommVo.getPoor().size();
			}
		} else if ("nl".equals(language)) {
			if (adviceComment.getNlComments() == null) {
				return "";
			}
			SleepCommentVo nlCommVo = adviceComment.getNlComments().get("Comment_night");

			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % nlCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % nlCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % nlCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % nlCommVo.getPoor().size();
			}
		} else if ("fr".equals(language)) {
			if (adviceComment.getFrComments() == null) {
				return "";
			}
			SleepCommentVo frCommVo = adviceComment.getFrComments().get("Comment_night");

			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % frCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % frCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % frCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % frCommVo.getPoor().size();
			}
		} else if ("de".equals(language)) {
			if (adviceComment.getDeComments() == null) {
				return "";
			}
			SleepCommentVo deCommVo = adviceComment.getDeComments().get("Comment_night");

			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % deCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % deCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % deCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % deCommVo.getPoor().size();
			}
		} else if ("it".equals(language)) {
			if (adviceComment.getItComments() == null) {
				return "";
			}
			SleepCommentVo itCommVo = adviceComment.getItComments().get("Comment_night");

			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % itCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % itCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % itCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % itCommVo.getPoor().size();
			}
		} else if ("ru".equals(language)) {
			if (adviceComment.getRuComments() == null) {
				return "";
			}
			SleepCommentVo ruCommVo = adviceComment.getRuComments().get("Comment_night");

			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % ruCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % ruCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % ruCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % ruCommVo.getPoor().size();
			}
		} else if ("es".equals(language)) {
			if (adviceComment.getEsComments() == null) {
				return "";
			}
			SleepCommentVo esCommVo = adviceComment.getEsComments().get("Comment_night");

			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % esCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % esCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % esCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % esCommVo.getPoor().size();
			}
		} else if ("ja".equals(language)) {
			if (adviceComment.getJaComments() == null) {
				return "";
			}
			SleepCommentVo jaCommVo = adviceComment.getJaComments().get("Comment_night");

			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % jaCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % jaCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % jaCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % jaCommVo.getPoor().size();
			}
		} else {
			// Fallback for every other language code, English included.
			if (adviceComment.getEnComments() == null) {
				return "";
			}
			SleepCommentVo enCommVo = adviceComment.getEnComments().get("Comment_night");
			LogUtil.logTemp("getNightCommentAndFactorKey scale:" + scale + ",random:" + random + ",language:"
					+ language + ",enCommVo:" + enCommVo);
			if (scale >= 90) {
				comment = COMMENT_WONDERFUL;
				commentIndex = random % enCommVo.getWonderful().size();
			} else if (scale >= 75) {
				comment = COMMENT_GOOD;
				commentIndex = random % enCommVo.getGood().size();
			} else if (scale >= 60) {
				comment = COMMENT_NORMAL;
				commentIndex = random % enCommVo.getNormal().size();
			} else if (scale >= 0) {
				comment = COMMENT_POOR;
				commentIndex = random % enCommVo.getPoor().size();
			}
		}
		// Both keys are always written, even as "" and 0, since parseComment reads them with
		// getString and getInt.
		try {
			jsonObject.put("comment", comment);
			jsonObject.put("commentIndex", commentIndex);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Each element is built by advice(), so deductMark is stored as a decimal string.
		JSONArray advices = new JSONArray();
		// 诊断和建议数据
		if (analysis.md_heart_high_decrease_scale > 0 && analysis.md_heart_low_decrease_scale > 0) {
			// 异常心律分析
			if (DeviceType.isHeartBreathDevice(analysis.source)) {
				// Both high and low heart-rate deductions give one Arrhythmia item whose mark is
				// their sum, e.g. high 3 plus low 2 gives "5"; only heart-breath devices get any
				// heart-rate item, so other devices add nothing here.
				params = new HashMap<String, Object>();
				params.put("[[value1]]", analysis.MdHeartRateHigthAllTime);
				params.put("[[value2]]", analysis.MdHeartRateLowAllTime);
				int level = analysis.md_heart_high_decrease_scale + analysis.md_heart_low_decrease_scale;
				advices.put(advice(Arrhythmia, level, params));
			}
		} else if (analysis.md_heart_high_decrease_scale > 0) {
			// 心动过速
			if (DeviceType.isHeartBreathDevice(analysis.source)) {
				// Reached only when the low-rate scale is not positive, so Tachycardia and
				// Bradycardia never both appear.
				params = new HashMap<String, Object>();
				params.put("[[value]]", analysis.MdHeartRateHigthAllTime);
				advices.put(advice(Tachycardia, analysis.md_heart_high_decrease_scale, params));
			}
		} else if (analysis.md_heart_low_decrease_scale > 0) {
			// 心动过缓
			if (DeviceType.isHeartBreathDevice(analysis.source)) {
				params = new HashMap<String, Object>();
				params.put("[[value]]", analysis.MdHeartRateLowAllTime);
				advices.put(advice(Bradycardia, analysis.md_heart_low_decrease_scale, params));
			}
		}

		// 呼吸过快
		if (DeviceType.isHeartBreathDevice(analysis.source)) {
			// Fast and slow breathing are checked independently, so both items can appear for one
			// night.
			if (analysis.md_breath_high_decrease_scale > 0) {
				params = new HashMap<String, Object>();
				params.put("[[value]]", analysis.MdBreathRateHigthAllTime);
				advices.put(advice(Tachypnea, analysis.md_breath_high_decrease_scale, params));
			}

		}
		// 呼吸过慢
		if (DeviceType.isHeartBreathDevice(analysis.source)) {
			if (analysis.md_breath_low_decrease_scale > 0) {
				params = new HashMap<String, Object>();
				params.put("[[value]]", analysis.MdBreathRateLowAllTime);
				advices.put(advice(Bradypnea, analysis.md_breath_low_decrease_scale, params));
			}

		}
		// 体动
		if (analysis.md_body_move_decrease_scale != 0) {
			// Any nonzero movement scale counts and its sign is dropped: -4 becomes a Restless
			// item with mark "4".
			int move_scale = Math.abs(analysis.md_body_move_decrease_scale);
			advices.put(advice(Restless, move_scale, null));
		}
		// 离床次数
		if (analysis.md_leave_bed_decrease_scale > 0) {
			// The value shown is the raw out-of-bed count from the analysis.
			params = new HashMap<String, Object>();
			params.put("[[value]]", analysis.MdLeaveBedCnt);
			advices.put(advice(GettingUpTooMuch, analysis.md_leave_bed_decrease_scale, params));
		}
		LogUtil.log(TAG + " getNightCommentAndFactorKey md_sleep_time_decrease_scale:"
				+ analysis.md_sleep_time_decrease_scale + ",myPoint:" + (myPoint == null)
				+ ",sleepTime:" + analysis.mdSleepAllTime);
		// 睡眠时长
		if (analysis.md_sleep_time_decrease_scale > 0) {
			// A positive scale picks by the long flag: 1 gives SleepingForTooLong, 0 gives
			// LackOfSleep, any other flag adds nothing; a negative scale always gives LackOfSleep
			// with its magnitude, e.g. -6 becomes "6".
			if (analysis.md_is_sleep_time_long == 1) {
				advices.put(advice(SleepingForTooLong, analysis.md_sleep_time_decrease_scale, null));
			} else if (analysis.md_is_sleep_time_long == 0) {
				advices.put(advice(LackOfSleep, analysis.md_sleep_time_decrease_scale, null));
			}
		} else if (analysis.md_sleep_time_decrease_scale < 0) {
			advices.put(advice(LackOfSleep, -analysis.md_sleep_time_decrease_scale, null));
		}

		// 深睡比
		if (analysis.md_perc_deep_decrease_scale > 0) {
			advices.put(advice(ShortDeepSleepPeriod, analysis.md_perc_deep_decrease_scale, null));
		}
		// 入睡慢
		if (analysis.md_fall_asleep_time_decrease_scale > 0) {
			advices.put(advice(FallingSleepSlow, analysis.md_fall_asleep_time_decrease_scale, null));
		}
		// 呼吸暂停
		if (analysis.MdBreathStopCnt > B_STOP_TIMES_MAX) {
			// Chosen by the count, not the scale: count 7 gives Apnea, count 3 gives ApneaFew; the
			// mark is md_breath_stop_decrease_scale either way, even if it is 0.
			Map<String, Object> params1 = new HashMap<String, Object>();
			params1.put("[[value]]", analysis.MdBreathStopCnt);
			advices.put(advice(Apnea, analysis.md_breath_stop_decrease_scale, params1));
		} else if (analysis.MdBreathStopCnt > 0 && analysis.MdBreathStopCnt <= B_STOP_TIMES_MAX) {
			params = new HashMap<String, Object>();
			params.put("[[value]]", analysis.MdBreathStopCnt);
			advices.put(advice(ApneaFew, analysis.md_breath_stop_decrease_scale, params));
		}
		// 心跳暂停
		if (analysis.md_heart_stop_decrease_scale > 0) {
			// The shown value is the heart-pause count, while the mark is the deduction scale.
			params = new HashMap<String, Object>();
			params.put("[[value]]", analysis.MdHeartStopCnt);
			advices.put(advice(HeartbeatPause, analysis.md_heart_stop_decrease_scale, params));
		}
		// 就寝时间
		if (analysis.md_start_time_decrease_scale > 0) {
			advices.put(advice(GoingToBedLate, analysis.md_start_time_decrease_scale, null));
		}
		// 清醒次数
		if (analysis.md_wake_cnt_decrease_scale > 0) {
			params = new HashMap<String, Object>();
			params.put("[[value]]", analysis.MdWakeAllTimes);
			advices.put(advice(WakingTooMany, analysis.md_wake_cnt_decrease_scale, params));
		}
		// myPoint items are appended after the algorithm items, so Restless can appear twice, once
		// from the analysis and once from myPoint.
		if (myPoint != null) {
			// 良性睡眠不足
			if (myPoint.getBenignSleepLow() > 0) {
				// An empty map still writes "params":{}; a null map would omit the key.
				Map<String, Object> params1 = new HashMap<String, Object>();
				advices.put(advice(benignSleepLow, myPoint.getBenignSleepLow(), params1));
			}
			// 体动
			int bodyMoveLevel = myPoint.getBodyMoveLevel();
			// Positive level gives Restless, negative gives bodyMoveLow with the magnitude, e.g.
			// -2 becomes "2".
			if (bodyMoveLevel != 0) {
				params = new HashMap<String, Object>();
				if (bodyMoveLevel > 0) {
					advices.put(advice(Restless, bodyMoveLevel, params));
				} else {
					advices.put(advice(bodyMoveLow, -bodyMoveLevel, params));
				}
			}
			// 睡眠效率
			if (myPoint.getSleepaceEfficientLow() > 0) {
				Map<String, Object> params1 = new HashMap<String, Object>();
				advices.put(advice(sleepaceEfficientLow, myPoint.getSleepaceEfficientLow(), params1));
			}
		}
		try {
			// Written last, so a JSONException here leaves the comment and index in place without
			// an advices array.
			jsonObject.put("advices", advices);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Day report variant that always reads the zh "Comment_day" comments whatever the language.
	 * Apnea above 5 or any heartbeat pause gives "risks" plus advice items with an empty
	 * deductMark, which parseComment turns into 0 points. Otherwise it gives "normal" with no
	 * "advices" key at all.
	 */
	@Deprecated
	public String getDayCommentAndFactorKey(Analysis analysis, AdviceComment adviceComment, int timeZoneOffset) {
		JSONObject jsonObject = new JSONObject();
		String comment;
		int commentIndex;
		if (analysis.getApneaCount() > B_STOP_TIMES_MAX || analysis.getHeartbeatPauseCount() > H_STOP_TIMES_MAX) {
			comment = COMMENT_RISKS;
			// Index taken modulo the size of the risks list.
			commentIndex = SleepUtil.GetRandom(10)
					% adviceComment.getZhComments().get("Comment_day").getRisks().size();
			JSONArray advices = new JSONArray();
			// 诊断和建议数据
			if (analysis.getApneaCount() > B_STOP_TIMES_MAX) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("[[value]]", analysis.getApneaCount());
				advices.put(advice(Apnea, "", params));
			} else if (analysis.getApneaCount() > 0 && analysis.getApneaCount() <= B_STOP_TIMES_MAX) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("[[value]]", analysis.getApneaCount());
				advices.put(advice(ApneaFew, "", params));
			}

			if (analysis.getHeartbeatPauseCount() > H_STOP_TIMES_MAX) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("[[value]]", analysis.getHeartbeatPauseCount());
				advices.put(advice(HeartbeatPause, "", params));
			}
			try {
				jsonObject.put("advices", advices);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// This branch writes no "advices" key; parseComment's getJSONArray then throws inside
			// its try, so commentStr is set but adviceVos is not.
			comment = COMMENT_NORMAL;
			commentIndex = SleepUtil.GetRandom(10)
					% adviceComment.getZhComments().get("Comment_day").getNormal().size();
		}

		try {
			jsonObject.put("comment", comment);
			jsonObject.put("commentIndex", commentIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Converts the mark to its decimal string; parseComment turns it back with Integer.parseInt.
	 */
	private JSONObject advice(String name, int deductMark, Map<String, Object> params) {
		return advice(name, String.valueOf(deductMark), params);
	}

	/**
	 * Builds {"name","deductMark","params"}, copying each params entry with its original value
	 * type (Integer counts stay numbers). On JSONException the trace is printed and the partly
	 * built object is still returned.
	 */
	private JSONObject advice(String name, String deductMark, Map<String, Object> params) {
		JSONObject json = new JSONObject();
		try {
			json.put(NAME, name);
			json.put(DEDUCT_MARK, deductMark);
			if (params != null) {
				JSONObject param = new JSONObject();
				Set<Map.Entry<String, Object>> set = params.entrySet();
				for (Map.Entry<String, Object> item : set) {
					param.put(item.getKey(), item.getValue());
				}
				json.put(PARAMS, param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns at once and does the work on a new thread each call. The download runs only when the
	 * stored version is lower than the requested one, and the raw response is stored with the new
	 * version only when its "status" is 0; a missing status reads as -1 and is skipped. Every
	 * exception is caught and printed, so callers get no result or error.
	 */
	@Override
	public void DownCommentDataFromServer(int version) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					AdviceCommentDao dao = new AdviceCommentDao();
					LogUtil.e(TAG, "下载建议:" + dao.getVersion() + ",dstVersion:" + version);
					if (dao.getVersion() < version) {
						String comment = NetUtils.post(WebUrlConfig.DOWNLOAD_ADVICECOMMENT, null);
						LogUtil.e(TAG, "下载建议    comment:" + comment);
						if (!TextUtils.isEmpty(comment)) {
							JSONObject jsonObject = new JSONObject(comment);
							if (jsonObject != null) {
								int status = jsonObject.optInt("status", -1);
								if (status == 0) {
									dao.setComment(comment, version);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * 解析文案，JSONException 在方法内捕获
	 *
	 * @param str
	 * @param state
	 * @return
	 */
	@Override
	public DeductScoreItemAndAdvice parseComment(String str, String state) {
		// The stored library is read and parsed on each call. A null str returns an empty result.
		// state names the comment group, such as "Comment_night", within the language's comment
		// map.
		PointBean point;
		LogUtil.e(TAG, "------parseComment------ str:" + str);
		DeductScoreItemAndAdvice comm_ui = new DeductScoreItemAndAdvice();
		AdviceCommentDao adviceDao = new AdviceCommentDao();
		String comm = adviceDao.getComment();
		LogUtil.e("wl", " parseComment state:" + state);
		// The parsed library supplies both the comment text and the advice objects below, in the
		// same language as the night JSON.
		AdviceComment adviceComm = AdviceComment.parseJson(comm);
		if (str != null) {
			List<AdviceKey> simpleComm = new ArrayList<AdviceKey>();
			try {

				JSONObject jsonObject = new JSONObject(str);
				// Missing "comment" or "commentIndex" throws JSONException, caught at the end,
				// which returns comm_ui with nothing set.
				String comment = jsonObject.getString("comment");
				int comment_index = jsonObject.getInt("commentIndex");
				Map<String, SleepCommentVo> zhComm;
				// 根据语言选择不同的建议库
				String language = LanguageUtil.getLanguageFromAssign(SleepaceApplication.getInstance());
				// Same language list as getNightCommentAndFactorKey; the English fallback below
				// has no null check on its map.
				if ("zh-cn".equals(language)) {
					zhComm = adviceComm.getZhComments();
					if (zhComm != null) {
						comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
					}
				} else if ("zh-tw".equals(language)) {
					zhComm = adviceComm.getZh_twComments();
					if (zhComm != null) {
						comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
					}
				} else if ("nl".equals(language)) {
					zhComm = adviceComm.getNlComments();
					if (zhComm != null) {
						comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
					}
				} else if ("fr".equals(language)) {
					zhComm = adviceComm.getFrComments();
					if (zhComm != null) {
						comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
					}
				} else if ("de".equals(language)) {
					zhComm = adviceComm.getDeComments();
					if (zhComm != null) {
						comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
					}
				} else if ("it".equals(language)) {
					zhComm = adviceComm.getItComments();
					if (zhComm != null) {
						comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
					}
				} else if ("ru".equals(language)) {
					zhComm = adviceComm.getRuComments();
					if (zhComm != null) {
						comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
					}
				} else if ("es".equals(language)) {
					zhComm = adviceComm.getEsComments();
					if (zhComm != null) {
						comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
					}
				}else if ("ja".equals(language)) {
					zhComm = adviceComm.getJaComments();
					if (zhComm != null) {
						comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
					}
				}else {
					zhComm = adviceComm.getEnComments();
					comm_ui.commentStr = zhComm.get(state).getSleepComment(comment, comment_index);
				}

				// A missing array throws here, after commentStr is already set.
				JSONArray jsonArr = jsonObject.getJSONArray("advices");
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					AdviceKey advice = new AdviceKey();
					advice.setDeductMark(jsonObj.getString("deductMark"));
					advice.setName(jsonObj.getString("name"));
					Map<String, String> map = new HashMap<String, String>();
					// Absent "params" leaves an empty map. Values go through getString, so the
					// number 3 becomes "3".
					JSONObject jsonMap = jsonObj.optJSONObject("params");
					if (jsonMap != null) {
						Iterator<?> it = jsonMap.keys();
						while (it.hasNext()) {
							String key = it.next().toString();
							String value = jsonMap.getString(key);
							map.put(key, value);
						}
					}
					advice.setParams(map);
					simpleComm.add(advice);
				}
				LogUtil.log(TAG + " simpleComm:" + simpleComm);

				List<PointBean> list = new ArrayList<PointBean>();

				for (int i = 0; i < simpleComm.size(); i++) {
					point = new PointBean();
					AdviceKey key = simpleComm.get(i);
					SleepAdviceVo advice = null;
					// Each advice name is looked up in the current language's advice map; a name
					// not in the library, or a null map, leaves advice null on the point.
					if ("zh-cn".equals(language)) {
						Map<String, SleepAdviceVo> zhAdvices = adviceComm.getZhAdvices();
						if (zhAdvices != null) {
							String name = key.getName();
							advice = zhAdvices.get(name);

						}
					} else if ("zh-tw".equals(language)) {
						Map<String, SleepAdviceVo> zh_twAdvices = adviceComm.getZh_twAdvices();
						if (zh_twAdvices != null) {
							String name = key.getName();
							advice = zh_twAdvices.get(name);
						}

					} else if ("nl".equals(language)) {
						Map<String, SleepAdviceVo> nlAdvices = adviceComm.getNlAdvices();
						if (nlAdvices != null) {
							String name = key.getName();
							advice = nlAdvices.get(name);
						}

					} else if ("fr".equals(language)) {
						Map<String, SleepAdviceVo> frAdvices = adviceComm.getFrAdvices();
						if (frAdvices != null) {
							String name = key.getName();
							advice = frAdvices.get(name);
						}

					} else if ("de".equals(language)) {
						Map<String, SleepAdviceVo> deAdvices = adviceComm.getDeAdvices();
						if (deAdvices != null) {
							String name1 = key.getName();
							advice = deAdvices.get(name1);
						}

					} else if ("it".equals(language)) {
						Map<String, SleepAdviceVo> itAdvices = adviceComm.getItAdvices();
						if (itAdvices != null) {
							String name = key.getName();
							advice = itAdvices.get(name);
						}

					}
					else if ("ru".equals(language)) {
						Map<String, SleepAdviceVo> ruAdvices = adviceComm.getRuAdvices();
						if (ruAdvices != null) {
							String name = key.getName();
							advice = ruAdvices.get(name);
						}

					}
					else if ("es".equals(language)) {
						Map<String, SleepAdviceVo> esAdvices = adviceComm.getEsAdvices();
						if (esAdvices != null) {
							String name = key.getName();
							advice = esAdvices.get(name);
						}

					}
					else if ("ja".equals(language)) {
						Map<String, SleepAdviceVo> jaAdvices = adviceComm.getJaAdvices();
						if (jaAdvices != null) {
							String name = key.getName();
							advice = jaAdvices.get(name);
						}

					} else {
						advice = adviceComm.getEnAdvices().get(key.getName());
					}
					point.advice = advice;
					point.map = key.getParams();
					try {
						// A non-numeric mark, such as the "" from the day variant, becomes 0
						// points.
						point.point = Integer.parseInt(key.getDeductMark());
					} catch (Exception e) {
						point.point = 0;
					}
					list.add(point);
				}

				// Assigned only after every entry is processed, so an exception midway leaves
				// adviceVos unset.
				comm_ui.adviceVos = list;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return comm_ui;

	}

	/**
	 * Returns null for a null or empty current list. A week is taken as seven nights, so missing
	 * nights equal 7 minus the record count. Trend items (heart rate, breathing, out of bed) are
	 * added only when a previous week is given.
	 */
	@Override
	public ReportAdvice getWeekComment(List<Analysis> analysis_this, List<Analysis> analysis_last,
			AdviceComment adviceComment) {
		if (analysis_this == null || analysis_this.size() == 0) {
			return null;
		}
		ReportAdvice report_advice = new ReportAdvice();
		int sleep_long_days = 0;
		int sleep_less_days = 0;
		/* 入睡时间 */
		int gotosleep_min = Integer.MAX_VALUE;
		int gotosleep_max = 0;
		/* 起床时间 */
		int getup_min = Integer.MAX_VALUE;
		int getup_max = 0;
		int gotosleep_from = 0, getup_from = 0;
		/* 睡眠时长 */
		int sleeptime_min = Integer.MAX_VALUE;
		int sleeptime_max = 0;
		int temp;
		int hxzt_days = 0;
		int xtzt_days = 0;
		int this_hxl_avg = 0, this_xl_avg = 0;
		int last_hxl_avg = 0, last_xl_avg = 0;
		int this_lccs_avg = 0, last_lccs_avg = 0;
		// Example: 5 records give 2 missing nights, below the threshold of 3, so no
		// insufficient-data item is added.
		int nodata_days = 7 - analysis_this.size();
		// 有心率呼吸率数据的天数
		int hasHeartRateDays = 0;
		for (int i = 0; i < analysis_this.size(); i++) {
			// 计算7天的平均
			Analysis analy = analysis_this.get(i);
			// Duration in minutes includes wake time inside the session.
			int sleepDuration = analy.getDeepSleepDuration() + analy.getRemSleepDuration()
					+ analy.getLightSleepDuration() + analy.getWake();
			// Heart and breathing rates are averaged only over nights with a positive breath rate,
			// e.g. 3 of 5 nights.
			if (analy.getAvgBreathRate() > 0) {
				this_hxl_avg += analy.getAvgBreathRate();
				this_xl_avg += analy.getAvgHeartRate();
				hasHeartRateDays++;
			}

			// An out-of-bed count of -1 adds 0, but the night still counts in the divisor.
			this_lccs_avg += analy.getOutOfBedCount() == -1 ? 0 : analy.getOutOfBedCount();
			{
				// 归一化: times of day count from 12 h before the first night's, so nights on
				// either side of midnight stay hours apart (23:30 and 00:30 are 1 h apart).
				if (i == 0) {
					gotosleep_from = analy.getStartTime() - 12 * 3600;
					// Wake-up times get their own anchor, 12 h before the first night's wake-up.
					getup_from = analy.getStartTime() + sleepDuration * 60 - 12 * 3600;
				}
				// The double modulo keeps the offset in 0..86399 even when the difference is
				// negative: -5 s gives (-5 + 86400) % 86400 = 86395.
				temp = ((analy.getStartTime() - gotosleep_from) % 86400 + 86400) % 86400;
				if (temp < gotosleep_min)
					gotosleep_min = temp;
				if (temp > gotosleep_max)
					gotosleep_max = temp;
				// Wake-up time of day is the start plus the duration, counted the same way.
				temp = ((analy.getStartTime() + sleepDuration * 60 - getup_from) % 86400 + 86400) % 86400;
				if (getup_min > temp)
					getup_min = temp;
				if (getup_max < temp)
					getup_max = temp;
				if (sleepDuration < sleeptime_min)
					sleeptime_min = sleepDuration;
				if (sleepDuration > sleeptime_max)
					sleeptime_max = sleepDuration;
				// Nights are checked against the limits one by one, so one week can have both long
				// and short nights.
				if (sleepDuration > SLEEP_TIME_MAX)
					sleep_long_days++;
				if (sleepDuration < SLEEP_TIME_MIN)
					sleep_less_days++;
				if (analy.getApneaCount() > B_STOP_TIMES_MAX)
					hxzt_days++;
				if (analy.getHeartbeatPauseCount() > H_STOP_TIMES_MAX)
					xtzt_days++;
			}
		}
		// Divisor falls back to 1, so a week with no rate data averages to 0 instead of dividing
		// by zero.
		this_hxl_avg = this_hxl_avg / (hasHeartRateDays == 0 ? 1 : hasHeartRateDays);
		this_xl_avg = this_xl_avg / (hasHeartRateDays == 0 ? 1 : hasHeartRateDays);
		// Integer division truncates: 3 outs over 4 nights averages 0.
		this_lccs_avg = this_lccs_avg / (analysis_this.size());
		Map<String, SleepAdviceVo> advice;
		// The language is fixed here, so only the zh branches of both chains run.
		String language = "zh-cn";
		if ("zh-cn".equals(language)) {
			advice = adviceComment.getZhAdvices();
		} else if ("zh-tw".equals(language)) {
			advice = adviceComment.getZh_twAdvices();
		} else if ("nl".equals(language)) {
			advice = adviceComment.getNlAdvices();
		} else if ("fr".equals(language)) {
			advice = adviceComment.getFrAdvices();
		} else if ("de".equals(language)) {
			advice = adviceComment.getDeAdvices();
		} else if ("it".equals(language)) {
			advice = adviceComment.getItAdvices();
		}else if ("ru".equals(language)) {
			advice = adviceComment.getRuAdvices();
		}else if ("es".equals(language)) {
			advice = adviceComment.getEsAdvices();
		}else if ("ja".equals(language)) {
			advice = adviceComment.getJaAdvices();
		} else {
			advice = adviceComment.getEnAdvices();
		}
		// Without an advice map the report comes back with no items and no comment.
		if (advice == null) {
			return report_advice;
		}
		// Irregular when bedtime or wake-up spread exceeds 3 h (10800 s) or duration spread
		// exceeds 180 min; e.g. nights of 400 and 600 minutes differ by 200 and trigger it.
		if (gotosleep_max - gotosleep_min > 3 * 3600 || getup_max - getup_min > 3 * 3600
				|| sleeptime_max - sleeptime_min > 3 * 60) {
			report_advice.addSleepAdviceVo(advice.get(WeekSleepIrregularity));
		}
		int scale_avg = 0;
		for (int i = 0; i < analysis_this.size(); i++) {
			scale_avg += analysis_this.get(i).getScale();
		}
		// Integer average of the per-night scores.
		scale_avg /= analysis_this.size();
		Map<String, SleepCommentVo> comments;
		if ("zh-cn".equals(language)) {
			comments = adviceComment.getZhComments();
		} else if ("zh-tw".equals(language)) {
			comments = adviceComment.getZh_twComments();
		} else if ("nl".equals(language)) {
			comments = adviceComment.getNlComments();
		} else if ("fr".equals(language)) {
			comments = adviceComment.getFrComments();
		} else if ("de".equals(language)) {
			comments = adviceComment.getDeComments();
		} else if ("it".equals(language)) {
			comments = adviceComment.getItComments();
		}else if ("ru".equals(language)) {
			comments = adviceComment.getRuComments();
		}else if ("es".equals(language)) {
			comments = adviceComment.getEsComments();
		}else if ("ja".equals(language)) {
			comments = adviceComment.getJaComments();
		} else {
			comments = adviceComment.getEnComments();
		}
		// Uses strict > thresholds and always the first text of the tier, so a weekly average of
		// exactly 90 gets "good" while a nightly score of 90 gets "wonderful".
		if (comments != null && comments.get("Comment_week") != null) {
			if (scale_avg > 90) {
				report_advice.setComment(comments.get("Comment_week").getWonderful().get(0));
			} else if (scale_avg > 75) {
				SleepCommentVo scv = comments.get("Comment_week");
				if (scv != null) {
					report_advice.setComment(scv.getGood().get(0));
				}

			} else if (scale_avg > 60) {
				report_advice.setComment(comments.get("Comment_week").getNormal().get(0));
			} else {
				report_advice.setComment(comments.get("Comment_week").getPoor().get(0));
			}
		}

		// 数据不足
		if (nodata_days >= 3) {
			// The [[value]] placeholder is filled with the missing-night count before the item is
			// added.
			SleepAdviceVo noData = advice.get(WeekInsufficientSleepData);
			String params1 = noData.getFactor().replace("[[value]]", String.valueOf(nodata_days));
			noData.setFactor(params1);
			report_advice.addSleepAdviceVo(noData);
		}
		// 睡眠时间长
		if (sleep_long_days > 0) {
			SleepAdviceVo sleepLong = advice.get(WeekSleepingForTooLong);
			String factor = sleepLong.getFactor().replace("[[value]]", String.valueOf(sleep_long_days));
			sleepLong.setFactor(factor);
			report_advice.addSleepAdviceVo(sleepLong);
		}
		// 睡眠时间短
		if (sleep_less_days > 0) {
			SleepAdviceVo sleepLess = advice.get(WeekLackOfSleep);
			String factor = sleepLess.getFactor().replace("[[value]]", String.valueOf(sleep_less_days));
			sleepLess.setFactor(factor);
			report_advice.addSleepAdviceVo(sleepLess);
		}
		// 呼吸暂停、心率暂停的风险
		if (hxzt_days > 0 || xtzt_days > 0) {
			SleepAdviceVo sleepAD = advice.get(WeekSleepRisks);
			// value1 is the apnea-risk night count, value2 the heart-pause night count.
			String factor = sleepAD.getFactor().replace("[[value1]]", String.valueOf(hxzt_days));
			factor = factor.replace("[[value2]]", String.valueOf(xtzt_days));
			sleepAD.setFactor(factor);
			report_advice.addSleepAdviceVo(sleepAD);
		}
		// 没有上一周期的数据
		if (analysis_last == null || analysis_last.size() == 0)
			return report_advice;
		// The previous week's averages use the same filtering as this week's.
		int lastHasHeartRateDays = 0;
		for (int i = 0; i < analysis_last.size(); i++) {
			Analysis analy = analysis_last.get(i);
			if (analy.getAvgBreathRate() > 0) {
				last_hxl_avg += analy.getAvgBreathRate();
				last_xl_avg += analy.getAvgHeartRate();
				lastHasHeartRateDays++;
			}
			// Last week treats an out-of-bed count of -1 as 0. This week's loop does the
			// same.
			last_lccs_avg += analy.getOutOfBedCount() == -1 ? 0 : analy.getOutOfBedCount();
		}
		last_hxl_avg = last_hxl_avg / (lastHasHeartRateDays == 0 ? 1 : lastHasHeartRateDays);
		last_xl_avg = last_xl_avg / (lastHasHeartRateDays == 0 ? 1 : lastHasHeartRateDays);
		last_lccs_avg = last_lccs_avg / (analysis_last.size());
		// 心率升高
		if (last_xl_avg > 0 && (float) (this_xl_avg - last_xl_avg) / last_xl_avg > 0.1) {
			// Needs a rise of more than 10%: last 60 and this 66 gives exactly 0.1 and no item,
			// while 67 gives about 0.117 and adds it.
			SleepAdviceVo sleepAD = advice.get(WeekHeartRateRise);
			String factor = sleepAD.getFactor().replace("[[value1]]", String.valueOf(this_xl_avg));
			factor = factor.replace("[[value2]]", String.valueOf(last_xl_avg));
			sleepAD.setFactor(factor);
			report_advice.addSleepAdviceVo(sleepAD);
		}
		// 呼吸率升高
		if (last_hxl_avg > 0 && (float) (this_hxl_avg - last_hxl_avg) / last_hxl_avg > 0.1) {
			// Same 10% rule for breathing rate, which is skipped when the previous average is 0.
			SleepAdviceVo sleepAD = advice.get(WeekRespiratoryRateRise);
			String factor = sleepAD.getFactor().replace("[[value1]]", String.valueOf(this_hxl_avg));
			factor = factor.replace("[[value2]]", String.valueOf(last_hxl_avg));
			sleepAD.setFactor(factor);
			report_advice.addSleepAdviceVo(sleepAD);
		}
		// 离床次数升高
		if (this_lccs_avg - last_lccs_avg >= 1) {
			// Triggers when the truncated average out-of-bed count rose by at least one, e.g. from
			// 0 to 1.
			SleepAdviceVo sleepAD = advice.get(WeekGettingUpRise);
			String factor = sleepAD.getFactor().replace("[[value1]]", String.valueOf(this_lccs_avg));
			factor = factor.replace("[[value2]]", String.valueOf(last_lccs_avg));
			sleepAD.setFactor(factor);
			report_advice.addSleepAdviceVo(sleepAD);
		}
		return report_advice;

	}

	/**
	 * Monthly counterpart of getWeekComment. The number of missing nights comes from the length of
	 * the first record's month. Rate and out-of-bed averages divide by every record, with no
	 * filtering. The result has no period-over-period trend items.
	 */
	@Override
	public ReportAdvice getMonthComment(List<Analysis> analysis_this, List<Analysis> analysis_last,
			AdviceComment adviceComment) {
		if (analysis_this == null || analysis_this.size() == 0) {
			return null;
		}
		ReportAdvice report_advice = new ReportAdvice();
		int sleep_long_days = 0; // 睡眠过长的天数
		int sleep_less_days = 0; // 睡眠不足的天数
		/* 入睡时间 */
		int gotosleep_min = Integer.MAX_VALUE;
		int gotosleep_max = 0;
		/* 起床时间 */
		int getup_min = Integer.MAX_VALUE;
		int getup_max = 0;
		int gotosleep_from = 0, getup_from = 0;
		/* 睡眠时长 */
		int sleeptime_min = Integer.MAX_VALUE;
		int sleeptime_max = 0;
		int temp;
		int hxzt_days = 0;
		int xtzt_days = 0;
		int this_hxl_avg = 0, this_xl_avg = 0;
		int this_lccs_avg = 0;
		int year = analysis_this.get(0).getYear();
		// The month passed to MonthDisplayHelper is 0-based, hence the minus one; e.g. 26 records
		// in a 30-day month leave 4 missing nights, enough for the insufficient-data item.
		int month = analysis_this.get(0).getMonth() - 1;
		MonthDisplayHelper displayHelper = new MonthDisplayHelper(year, month);
		int numOfDays = displayHelper.getNumberOfDaysInMonth();// 本月的总天数
		int nodata_days = numOfDays - analysis_this.size();// 本月没有睡眠数据的天数
		for (int i = 0; i < analysis_this.size(); i++) {
			Analysis analy = analysis_this.get(i);
			int sleepDuration = analy.getDeepSleepDuration() + analy.getRemSleepDuration()
					+ analy.getLightSleepDuration() + analy.getWake();
			// Unlike the weekly loop, nights without rate data or with an out-of-bed count of -1
			// are summed as they are.
			this_hxl_avg += analy.getAvgBreathRate();
			this_xl_avg += analy.getAvgHeartRate();
			this_lccs_avg += analy.getOutOfBedCount();
			{
				// 归一化: times of day count from 12 h before the first night's, so nights on
				// either side of midnight stay hours apart (23:30 and 00:30 are 1 h apart).
				if (i == 0) {
					gotosleep_from = analy.getStartTime() - 12 * 3600;
					getup_from = analy.getStartTime() + sleepDuration * 60 - 12 * 3600;
				}
				temp = ((analy.getStartTime() - gotosleep_from) % 86400 + 86400) % 86400;
				if (temp < gotosleep_min)
					gotosleep_min = temp;
				if (temp > gotosleep_max)
					gotosleep_max = temp;
				// Wake-up offset counted from the same kind of anchor as the weekly report.
				temp = ((analy.getStartTime() + sleepDuration * 60 - getup_from) % 86400 + 86400) % 86400;
				if (getup_min > temp)
					getup_min = temp;
				if (getup_max < temp)
					getup_max = temp;
				if (sleepDuration < sleeptime_min)
					sleeptime_min = sleepDuration;
				if (sleepDuration > sleeptime_max)
					sleeptime_max = sleepDuration;
				if (sleepDuration > SLEEP_TIME_MAX)
					sleep_long_days++;
				if (sleepDuration < SLEEP_TIME_MIN)
					sleep_less_days++;
				if (analy.getApneaCount() > B_STOP_TIMES_MAX)
					hxzt_days++;
				if (analy.getHeartbeatPauseCount() > H_STOP_TIMES_MAX)
					xtzt_days++;
			}
		}
		this_hxl_avg /= analysis_this.size();
		this_xl_avg /= analysis_this.size();
		this_lccs_avg /= analysis_this.size();
		Map<String, SleepAdviceVo> advice;
		String language = "zh-cn";
		if ("zh-cn".equals(language)) {
			advice = adviceComment.getZhAdvices();
		} else if ("zh-tw".equals(language)) {
			advice = adviceComment.getZh_twAdvices();
		} else if ("nl".equals(language)) {
			advice = adviceComment.getNlAdvices();
		} else if ("fr".equals(language)) {
			advice = adviceComment.getFrAdvices();
		} else if ("de".equals(language)) {
			advice = adviceComment.getDeAdvices();
		} else if ("it".equals(language)) {
			advice = adviceComment.getItAdvices();
		}else if ("ru".equals(language)) {
			advice = adviceComment.getRuAdvices();
		}else if ("es".equals(language)) {
			advice = adviceComment.getEsAdvices();
		}else if ("ja".equals(language)) {
			advice = adviceComment.getJaAdvices();
		} else {
			advice = adviceComment.getEnAdvices();
		}
		if (advice == null)
			return report_advice;
		// Same spread limits as the weekly check: 3 h for bedtime and wake-up, 180 min for
		// duration.
		if (gotosleep_max - gotosleep_min > 3 * 3600 || getup_max - getup_min > 3 * 3600
				|| sleeptime_max - sleeptime_min > 3 * 60) {
			report_advice.addSleepAdviceVo(advice.get(MonthSleepIrregularity));
		}
		int scale_avg = 0;
		for (int i = 0; i < analysis_this.size(); i++) {
			scale_avg += analysis_this.get(i).getScale();
		}
		scale_avg /= analysis_this.size();
		Map<String, SleepCommentVo> comments;
		if ("zh-cn".equals(language)) {
			comments = adviceComment.getZhComments();
		} else if ("zh-tw".equals(language)) {
			comments = adviceComment.getZh_twComments();
		} else if ("nl".equals(language)) {
			comments = adviceComment.getNlComments();
		} else if ("fr".equals(language)) {
			comments = adviceComment.getFrComments();
		} else if ("de".equals(language)) {
			comments = adviceComment.getDeComments();
		} else if ("it".equals(language)) {
			comments = adviceComment.getItComments();
		}else if ("ru".equals(language)) {
			comments = adviceComment.getRuComments();
		}else if ("es".equals(language)) {
			comments = adviceComment.getEsComments();
		}else if ("ja".equals(language)) {
			comments = adviceComment.getJaComments();
		} else {
			comments = adviceComment.getEnComments();
		}
		// Same strict thresholds and first-entry choice as the weekly comment, read from the
		// "Comment_month" group.
		if (comments != null) {
			if (scale_avg > 90) {
				report_advice.setComment(comments.get("Comment_month").getWonderful().get(0));
			} else if (scale_avg > 75) {
				SleepCommentVo scv = comments.get("Comment_month");
				if (scv != null) {
					report_advice.setComment(scv.getGood().get(0));
				}

			} else if (scale_avg > 60) {
				report_advice.setComment(comments.get("Comment_month").getNormal().get(0));
			} else {
				report_advice.setComment(comments.get("Comment_month").getPoor().get(0));
			}
		}

		// 数据不足
		if (nodata_days >= 3) {
			SleepAdviceVo noData = advice.get(MonthInsufficientSleepData);
			// The missing-night count fills the [[value]] placeholder.
			String params = noData.getFactor().replace("[[value]]", String.valueOf(nodata_days));
			noData.setFactor(params);
			report_advice.addSleepAdviceVo(noData);
		}
		// 睡眠时间长
		if (sleep_long_days > 0) {
			SleepAdviceVo sleepLong = advice.get(MonthSleepingForTooLong);
			String factor = sleepLong.getFactor().replace("[[value]]", String.valueOf(sleep_long_days));
			sleepLong.setFactor(factor);
			report_advice.addSleepAdviceVo(sleepLong);
		}
		// 睡眠时间短
		if (sleep_less_days > 0) {
			SleepAdviceVo sleepLess = advice.get(MonthLackOfSleep);
			String factor = sleepLess.getFactor().replace("[[value]]", String.valueOf(sleep_less_days));
			sleepLess.setFactor(factor);
			report_advice.addSleepAdviceVo(sleepLess);
		}
		// 呼吸暂停、心率暂停的风险
		if (hxzt_days > 0 || xtzt_days > 0) {
			SleepAdviceVo sleepAD = advice.get(MonthSleepRisks);
			// value1 counts apnea-risk nights, value2 heart-pause nights, as in the weekly report.
			String factor = sleepAD.getFactor().replace("[[value1]]", String.valueOf(hxzt_days));
			factor = factor.replace("[[value2]]", String.valueOf(xtzt_days));
			sleepAD.setFactor(factor);
			report_advice.addSleepAdviceVo(sleepAD);
		}
		return report_advice;

	}

}
