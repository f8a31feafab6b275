package com.renledex.xiangshui.common.views;

import com.renledex.xiangshui.mine.views.CommonDialog;

/**
 * The two buttons of the unified dialog.
 */
public interface UnifiedButtonListender {
    void leftButton(CommonDialog dialog);

    void rightButton(CommonDialog dialog);
}
