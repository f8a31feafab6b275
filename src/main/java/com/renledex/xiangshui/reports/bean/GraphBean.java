package com.renledex.xiangshui.reports.bean;

import com.renledex.xiangshui.reports.view.graphview.GraphView.GraphViewData;

/**
 * 周/月报告中一张统计图的数据（图标、名称、平均值、范围、对比及数据点）
 */
public class GraphBean {

	// 图标
	public int iconRes;
	// 平均值标签，如"平均"
	public int avgLabelRes;
	// 图名
	public int nameLabelRes;
	// 单位
	public int unitNameRes;
	// 与上周/月比较的图标
	public int compareIconRes;
	// 纵轴范围
	public int min;
	public int max;
	// 数据点
	public GraphViewData[] datas;
	// 范围文字
	public String rangeStr;
	// 平均值文字
	public String avgValue;
	// 同一张图中的第二条数据
	public GraphBean secondeBean;
}
