/*
 * Holds one environment row as resource ids for the icon, label and unit, plus a range string that
 * is shown as given.
 */
package com.renledex.xiangshui.reports.bean;

import java.io.Serializable;

/**
 * 报告中的一项环境数据（温度、湿度等）：图标、名称、范围及单位
 */
public class EnvironBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int resId;
	public int labelId;
	public String range;
	public int unitId;

	@Override
	public String toString() {
		return "[resId:" + resId + ",labelId:" + labelId + ",range:" + range + ",unitId:" + unitId + "]";
	}
}
