package com.renledex.xiangshui.common.interfs;

/**
 * The steps of a screen that builds its views by hand: find them, wire their listeners, fill them.
 */
public interface IInitView {
    void findView();

    void initListener();

    void initUI();
}
