/*
 * Bundles one advice object, the string map used with it, and the points deducted, all as public
 * fields.
 */
package com.renledex.xiangshui.reports.bean;

import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;

import java.io.Serializable;
import java.util.Map;

/**
 * 一个扣分项：建议、建议中替换用的参数及扣分数
 */
public class PointBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public SleepAdviceVo advice;
	/**
	 * Keys and values are plain strings; the map is null until assigned.
	 */
	public Map<String, String> map;
	// 扣分
	public int point;

	@Override
	public String toString() {
		return "[advice:" + advice + ",map:" + map + ",point:" + point + "]";
	}
}
