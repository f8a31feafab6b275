/*
 * Holds one report's comment and its list of risk advices, Serializable so the whole report can be
 * passed as one value; advices are added one at a time through addSleepAdviceVo.
 */
package com.renledex.xiangshui.common.advice.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 周/月报告的评语及风险建议列表
 */
public class ReportAdvice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comment;
	/**
	 * Created once and never replaced, so getRisks never returns null; changes made through the
	 * returned list change this object.
	 */
	private final List<SleepAdviceVo> risks = new ArrayList<SleepAdviceVo>();

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 风险建议列表（不为null）
	 */
	public List<SleepAdviceVo> getRisks() {
		return risks;
	}

	/**
	 * 添加一条建议；null 被忽略
	 */
	public void addSleepAdviceVo(SleepAdviceVo advice) {
		if (advice != null) {
			risks.add(advice);
		}
	}

	@Override
	public String toString() {
		return "[comment:" + comment + ",risks:" + risks + "]";
	}
}
