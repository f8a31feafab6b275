package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.common.bean.ResultData;
import com.renledex.xiangshui.common.bean.User;

import java.util.List;

/**
 * Reply listing the pending friend requests: {"status":0,"msg":"","data":[user,..]}.
 */
public class ResultFriendRequest extends ResultData<List<User>> {
}
