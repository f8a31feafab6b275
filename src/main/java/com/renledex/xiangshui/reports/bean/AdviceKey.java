/*
 * Holds one deduction item as plain values: the advice name, the deducted mark kept as text, and a
 * map of named string parameters. toString prints all three.
 */
package com.renledex.xiangshui.reports.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 评语字符串中的一个扣分项：建议名、扣分及参数
 */
public class AdviceKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Kept as a String, so callers must convert it before doing arithmetic.
	 */
	private String deductMark;
	private Map<String, String> params;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeductMark() {
		return deductMark;
	}

	public void setDeductMark(String deductMark) {
		this.deductMark = deductMark;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	public String toString() {
		return "[name:" + name + ",deductMark:" + deductMark + ",params:" + params + "]";
	}
}
