/*
 * Holds the data for one report: an analysis, a detail, a summary, a common advice item and a list
 * of environment beans, each set on its own by whoever loads the report. toString prints all five.
 */
package com.renledex.xiangshui.reports.bean;

import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;

import java.util.ArrayList;

public class DataBean extends BaseBean {

	private Analysis analy;
	private Detail detail;
	private Summary summ;
	private DeductScoreItemAndAdvice commAdvice;
	
	/**
	 * Starts as an empty list, so addEnvironBean never meets null. getEnvirs returns this same
	 * list, so changes made through it show here.
	 */
	private ArrayList<EnvironBean> envirs = new ArrayList<EnvironBean>();

	public Analysis getAnaly() {
		return analy;
	}

	public Detail getDetail() {
		return detail;
	}

	public Summary getSumm() {
		return summ;
	}

	public void setAnaly(Analysis analy) {
		this.analy = analy;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public void setSumm(Summary summ) {
		this.summ = summ;
	}

	public void addEnvironBean(EnvironBean envir) {
		envirs.add(envir);
	}

	public ArrayList<EnvironBean> getEnvirs() {
		return envirs;
	}

	public DeductScoreItemAndAdvice getCommAdvice() {
		return commAdvice;
	}

	public void setCommAdvice(DeductScoreItemAndAdvice commAdvice) {
		this.commAdvice = commAdvice;
	}

	@Override
	public String toString() {
		return "DataBean{analy=" + analy + ", detail=" + detail + ", summ=" + summ + ", envirs=" + envirs + ", commAdvice=" + commAdvice + "}";
	}
}
