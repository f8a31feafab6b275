/*
 * One sleep advice held as plain fields with getters and setters: a name, a title and an icon URL,
 * then for each of the factor, "what", risks and advices sections a heading and its content. The
 * risks and advices are string lists that stay null until set.
 */
package com.renledex.xiangshui.common.advice.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一条睡眠建议：标题、影响因素、是什么、风险、建议及图标
 */
public class SleepAdviceVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String title;
	private String iconUrl;
	private String factorTitle;
	private String factor;
	private String whatTitle;
	private String what;
	private String risksTitle;
	/**
	 * Setters store the caller's list itself rather than a copy, so later changes to that list
	 * show here and in getRisks.
	 */
	private List<String> risks;
	private String advicesTitle;
	private List<String> advices;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getFactorTitle() {
		return factorTitle;
	}

	public void setFactorTitle(String factorTitle) {
		this.factorTitle = factorTitle;
	}

	public String getFactor() {
		return factor;
	}

	public void setFactor(String factor) {
		this.factor = factor;
	}

	public String getWhatTitle() {
		return whatTitle;
	}

	public void setWhatTitle(String whatTitle) {
		this.whatTitle = whatTitle;
	}

	public String getWhat() {
		return what;
	}

	public void setWhat(String what) {
		this.what = what;
	}

	public String getRisksTitle() {
		return risksTitle;
	}

	public void setRisksTitle(String risksTitle) {
		this.risksTitle = risksTitle;
	}

	public List<String> getRisks() {
		return risks;
	}

	public void setRisks(List<String> risks) {
		this.risks = risks;
	}

	public String getAdvicesTitle() {
		return advicesTitle;
	}

	public void setAdvicesTitle(String advicesTitle) {
		this.advicesTitle = advicesTitle;
	}

	public List<String> getAdvices() {
		return advices;
	}

	public void setAdvices(List<String> advices) {
		this.advices = advices;
	}

	@Override
	public String toString() {
		// Prints the sizes of the two lists instead of their items, and -1 for a null list so a
		// missing list can be told from an empty one (size 0). The icon URL and every section
		// heading are left out.
		return "[name:" + name + ",title:" + title + ",factor:" + factor + ",risks:" + (risks == null ? -1 : risks.size())
				+ ",advices:" + (advices == null ? -1 : advices.size()) + "]";
	}
}
