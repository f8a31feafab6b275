package com.renledex.xiangshui.common.interfs;

/**
 * 报告容器（报告页或好友报告页）提供给报告子页面的接口
 */
public interface IReportData {
	/** 切换报告类型（日/周/月） */
	public void changeReport(int reportType);

	/** 设置当前报告的开始时间 */
	public void setStarttime(int starttime);

	/** 设置标题显示的报告日期及时区 */
	public void setReportDate(int reportTitleTime, float timezone);

	/** 当前报告类型 */
	public int getReportType();
}
