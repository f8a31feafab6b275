/*
 * One result callback: a status code plus any attached object.
 */
package com.renledex.xiangshui.common.interfs;

/**
 * 通用结果回调：what 为结果/状态码，obj 为附带数据
 */
public interface SleepCallBack {
	public void sleepCallBack(int what, Object obj);
}
