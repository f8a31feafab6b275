/*
 * Host callbacks for back navigation and for toggling the main header.
 */
package com.renledex.xiangshui.common.interfs;

public interface FragCallBack {
	public boolean canGoBack();
	public void goBack();
	public void changeMainHeader(boolean show);
}
