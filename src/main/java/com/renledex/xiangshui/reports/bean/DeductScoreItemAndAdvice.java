/*
 * Pairs the comment text with its list of deduction items, both as public fields; toString prints
 * both.
 */
package com.renledex.xiangshui.reports.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 日报告评语及扣分项建议
 */
public class DeductScoreItemAndAdvice implements Serializable {

	private static final long serialVersionUID = 1L;

	// 评语
	public String commentStr;
	// 扣分项
	public List<PointBean> adviceVos;

	@Override
	public String toString() {
		return "[commentStr:" + commentStr + ",adviceVos:" + adviceVos + "]";
	}
}
