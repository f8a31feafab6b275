package com.renledex.xiangshui.common.server;

import com.renledex.xiangshui.common.advice.AdviceComment;
import com.renledex.xiangshui.common.advice.bean.ReportAdvice;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.reports.bean.DeductScoreItemAndAdvice;
import com.renledex.xiangshui.reports.bean.MySleepScortPoint;

import java.util.List;

/**
 * 睡眠分析评语服务抽象父类：夜间评语与扣分项、周/月评语、评语库下载
 */
public abstract class AnalysisServer {

	/**
	 * 根据夜间分析结果生成评语及扣分项（JSON字符串，由 parseComment 解析）
	 */
	public abstract String getNightCommentAndFactorKey(RestonAlgorithmOut analysis, AdviceComment adviceComment,
			float timeZoneOffset, MySleepScortPoint myPoint);

	/**
	 * 从服务器下载评语库
	 */
	public abstract void DownCommentDataFromServer(int version);

	/**
	 * 解析 getNightCommentAndFactorKey 生成的字符串
	 */
	public abstract DeductScoreItemAndAdvice parseComment(String str, String state);

	/**
	 * 周报告评语
	 */
	public abstract ReportAdvice getWeekComment(List<Analysis> analysis_this, List<Analysis> analysis_last,
			AdviceComment adviceComment);

	/**
	 * 月报告评语
	 */
	public abstract ReportAdvice getMonthComment(List<Analysis> analysis_this, List<Analysis> analysis_last,
			AdviceComment adviceComment);
}
