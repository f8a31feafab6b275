/*
 * Holds three int deduction markers with getters and setters; each reads 0 until it is set, and
 * toString prints all three.
 */
package com.renledex.xiangshui.reports.bean;

/**
 * 睡眠评分中用于生成建议的扣分标记（有效睡眠不足、体动频率、睡眠效率低）
 */
public class MySleepScortPoint {

	// 有效睡眠偏低的扣分
	private int benignSleepLow;
	// 体动频率等级
	private int bodyMoveLevel;
	// 睡眠效率偏低的扣分
	private int sleepaceEfficientLow;

	public int getBenignSleepLow() {
		return benignSleepLow;
	}

	public void setBenignSleepLow(int benignSleepLow) {
		this.benignSleepLow = benignSleepLow;
	}

	/**
	 * The level is stored as given; no range is checked here.
	 */
	public int getBodyMoveLevel() {
		return bodyMoveLevel;
	}

	public void setBodyMoveLevel(int bodyMoveLevel) {
		this.bodyMoveLevel = bodyMoveLevel;
	}

	public int getSleepaceEfficientLow() {
		return sleepaceEfficientLow;
	}

	public void setSleepaceEfficientLow(int sleepaceEfficientLow) {
		this.sleepaceEfficientLow = sleepaceEfficientLow;
	}

	@Override
	public String toString() {
		// The efficiency field prints under the shorter label efficientLow, not under its field
		// name.
		return "[benignSleepLow:" + benignSleepLow + ",bodyMoveLevel:" + bodyMoveLevel + ",efficientLow:" + sleepaceEfficientLow + "]";
	}
}
