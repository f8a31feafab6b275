/*
 * Callback contract for scroll start/stop notices, initial setting data and resume state.
 */
package com.renledex.xiangshui.common.interfs;

public interface StopScrollCB {
	void stopScrollCB(boolean isStartScroll);
	int getInitSetData();
	void onResumed();
	boolean getResumed();
}
