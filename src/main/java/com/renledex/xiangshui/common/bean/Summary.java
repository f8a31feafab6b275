/*
 * Holds one ORMLite-mapped row of the summary table: which member and device it belongs to, its
 * source, a start time as a single int alongside separate calendar fields, and how many records
 * were taken at what step. The end time and duration are not stored but derived from startTime,
 * recordCount and timeStep, so changing any of those three moves both. The calendar fields are
 * stored independently of startTime, and nothing in this class keeps them consistent with it.
 */
package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "summary")
public class Summary extends BaseBean {
    /**
     * Same text as the tableName in the annotation but not referenced by it, so renaming one
     * requires changing the other.
     */
    public static final String TNAME = "summary";

    /**
     * ORMLite fills this in from the database when it creates the row.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String deviceId;

    /**
     * 数据来源
     */
    @DatabaseField
    private int source;

    @DatabaseField
    private int memberId;

    @DatabaseField
    private int recordCount;

    @DatabaseField
    private int startTime;

    /**
     * year is a short and month, day and week are bytes, so callers must narrow their values when
     * setting them; a byte holds only -128 to 127.
     */
    @DatabaseField
    private short year;

    @DatabaseField
    private byte month;

    @DatabaseField
    private byte day;

    @DatabaseField
    private byte week;

    @DatabaseField
    private short weekYear;

    @DatabaseField
    private int stopMode;

    @DatabaseField
    private int timeStep;

    /**
     * Stored as a float, so non-whole values survive a save and reload.
     */
    @DatabaseField
    private float timezone;

    @DatabaseField
    private int score;

    @DatabaseField
    private String arithmeticVer;//算法版本号

    @DatabaseField
    private int originStartTime;//原始开始时间

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Example: startTime 1000, recordCount 60 and timeStep 60 give an end of 1000 + 3600 = 4600,
     * in whatever unit startTime and timeStep share. With zero records the end equals the start.
     * The product uses int arithmetic and wraps if it exceeds the int range.
     */
    public int getEndTime() {
        return startTime + recordCount * timeStep;
    }

    /**
     * Same product as in getEndTime, so getStartTime() plus getDuration() always equals
     * getEndTime().
     */
    public int getDuration() {
        return recordCount * timeStep;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStopMode() {
        return stopMode;
    }

    public void setStopMode(int stopMode) {
        this.stopMode = stopMode;
    }

    public int getTimeStep() {
        return timeStep;
    }

    public void setTimeStep(int timeStep) {
        this.timeStep = timeStep;
    }

    public float getTimezone() {
        return timezone;
    }

    public void setTimezone(float timezone) {
        this.timezone = timezone;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public short getYear() {
        return year;
    }

    public void setYear(short year) {
        this.year = year;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public byte getWeek() {
        return week;
    }

    public void setWeek(byte week) {
        this.week = week;
    }

    @Override
    public String toString() {
        return "Summary{" +
                "id=" + id +
                ", deviceId='" + deviceId + '\'' +
                ", source=" + source +
                ", memberId=" + memberId +
                ", recordCount=" + recordCount +
                ", startTime=" + startTime +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", week=" + week +
                ", weekYear=" + weekYear +
                ", stopMode=" + stopMode +
                ", timeStep=" + timeStep +
                ", timezone=" + timezone +
                ", score=" + score +
                ", arithmeticVer='" + arithmeticVer + '\'' +
                ", originStartTime=" + originStartTime +
                '}';
    }

    public short getWeekYear() {
        return weekYear;
    }

    public void setWeekYear(short weekYear) {
        this.weekYear = weekYear;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getArithmeticVer() {
        return arithmeticVer;
    }

    public void setArithmeticVer(String arithmeticVer) {
        this.arithmeticVer = arithmeticVer;
    }

    public int getOriginStartTime() {
        return originStartTime;
    }

    public void setOriginStartTime(int originStartTime) {
        this.originStartTime = originStartTime;
    }
}
