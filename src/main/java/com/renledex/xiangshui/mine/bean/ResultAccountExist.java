package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.common.bean.ResultData;
import com.renledex.xiangshui.splash.bean.CheckUserExistResultBean;

/**
 * Reply to /pro/account/user/exist when binding an account: {"status":0,"msg":"","data":{"exist":true}}, the same
 * data as at registration.
 */
public class ResultAccountExist extends ResultData<CheckUserExistResultBean.DataBean> {
}
