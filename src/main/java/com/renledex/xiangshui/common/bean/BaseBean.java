package com.renledex.xiangshui.common.bean;

import java.io.Serializable;

/**
 * Base of every reply bean that travels through the "brocast_data_callback" broadcast.
 * It declares no instance fields on purpose (TAG, for the subclasses' logs, is static): subclasses declare their own "status", "msg" and "data"
 * or take them from ResultStatus / ResultData, and Gson refuses a field name declared twice in a class hierarchy.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    protected static final String TAG = BaseBean.class.getSimpleName();
}
