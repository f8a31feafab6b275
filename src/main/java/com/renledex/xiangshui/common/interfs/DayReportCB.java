package com.renledex.xiangshui.common.interfs;

/**
 * 日报告页面的回调（由持有日报告页的界面实现）
 */
public interface DayReportCB {
}
