/*
 * A mutable curve point with float coordinates and two int markers; the markers stay 0 unless the
 * four-argument constructor sets them.
 */
package com.renledex.xiangshui.reports.bean;

/**
 * 曲线上的一个点；status/statusValues 标记离床、上床等特殊点
 */
public class CvPoint {

	public float x;
	public float y;
	public int status;
	public int statusValues;

	/**
	 * The int coordinates are widened to float.
	 */
	public CvPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public CvPoint(int x, int y, int status, int statusValues) {
		this.x = x;
		this.y = y;
		this.status = status;
		this.statusValues = statusValues;
	}

	public CvPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + "," + status + "," + statusValues + ")";
	}
}
