/*
 * A sleep remark stored as a row of the "remark" table through ORMLite, and Serializable so it can
 * also be passed whole. Each row ties a member and a report start time to a feeling level, free
 * text and the system remark items, which are kept as one JSON array string. sysRemarks holds
 * those items as an array but is not a column, so after a row is loaded it stays null until
 * something sets it.
 */
package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 睡眠备注（一晚报告的主观感受、备注文字和系统备注项）
 */
@DatabaseTable(tableName = RemarkBean.TNAME)
public class RemarkBean implements Serializable {

    public static final String TNAME = "remark";

    /**
     * ORMLite assigns this on insert; a new object keeps 0 until it is created in the table.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int memberId;

    // 报告开始时间（unix时间）
    @DatabaseField
    private int startTime;

    // 睡眠感受等级
    @DatabaseField
    private int level;

    // 备注内容
    @DatabaseField
    private String remark;

    // 系统备注项（JSON数组）
    @DatabaseField
    private String systemRemark;

    // 1:未上传; 0:已上传
    @DatabaseField
    private int state;

    // 系统备注项（由systemRemark解析而来，不存库）
    private String[] sysRemarks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSystemRemark() {
        return systemRemark;
    }

    public void setSystemRemark(String systemRemark) {
        this.systemRemark = systemRemark;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String[] getSysRemarks() {
        return sysRemarks;
    }

    public void setSysRemarks(String[] sysRemarks) {
        this.sysRemarks = sysRemarks;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array's items, or "null" when sysRemarks was never set.
        return "RemarkBean{id=" + id + ",memberId=" + memberId + ",startTime=" + startTime + ",level=" + level + ",remark=" + remark
                + ",systemRemark=" + systemRemark + ",state=" + state + ",sysRemarks=" + Arrays.toString(sysRemarks) + "}";
    }
}
