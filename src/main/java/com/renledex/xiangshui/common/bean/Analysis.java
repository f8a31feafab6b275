/*
 * Maps one row of the analysis table through ORMLite: each field marked @DatabaseField is a
 * column, with id assigned by the database, while analyVersion and the sleepCurveArray, sleepState
 * and sleepEventArray arrays live only on the in-memory object and are not saved. Most accessors
 * pass values straight through; the exceptions are the average breath and heart rates, which
 * report a stored 255 as -1, and the two motion series, which sit in their columns as
 * comma-separated text and are parsed into int arrays on read.
 */
package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renledex.xiangshui.utils.StringUtil;

import java.util.Arrays;

/**
 * 统计数据对象
 */
@DatabaseTable(tableName = Analysis.TNAME)
public class Analysis extends BaseBean {

	public static final String TNAME = "analysis";

	@DatabaseField
	private int apneaCount;// 呼吸暂停次数

	@DatabaseField
	private int apneaDuration;// 呼吸暂停总时长

	@DatabaseField
	private int asleepTime;// 睡着时间（unix时间）

	@DatabaseField
	private int avgBreathRate;// 平均呼吸率

	@DatabaseField
	private int avgHeartRate;// 平均心跳率

	@DatabaseField
	private int bodyMoveCount;// 体动次数

	@DatabaseField
	private int bradycardiaDuration;// 心跳过缓时长

	@DatabaseField
	private int bradypneaDuration;// 呼吸过慢时长

	@DatabaseField
	private int deepSleepDuration;// 深睡时长

	@DatabaseField
	private int duration;// 有效监测时长

	@DatabaseField
	private int heartbeatPauseCount;// 心脏停搏次数

	@DatabaseField
	private int heartbeatPauseDuration;// 心脏停搏时长

	@DatabaseField
	private int lightSleepDuration;// 浅睡时长

	@DatabaseField
	private int maxBreathRate;// 最大呼吸率/呼吸次数（次/分）

	@DatabaseField
	private int maxHeartRate;// 最大心跳率/心跳次数（次/分）

	@DatabaseField
	private int memberId;// 用户ID

	@DatabaseField
	private int minBreathRate;// 最小呼吸率（次/分）

	@DatabaseField
	private int minHeartRate;// 最小心跳率（次/分）


	@DatabaseField
	private int outOfBedCount;// 离床次数

	@DatabaseField
	private int outOfBedDuration;// 离床时长

	@DatabaseField
	private int remSleepDuration;// 快速眼动时长

	@DatabaseField
	private int scale;// 尺度

	@DatabaseField
	private int startTime;// 开始采集时间戳

	/**
	 * Kept as a byte, like month, so callers of setWeek must cast, and a byte only holds -128 to
	 * 127.
	 */
	@DatabaseField
	private byte week;// 周

	/**
	 * A short, as is year, so setters for both take short and callers cast from int.
	 */
	@DatabaseField
	private short weekYear;// 当前周处于一年的第几周

	@DatabaseField
	private short year;// 年

	@DatabaseField
	private byte month;// 月

	@DatabaseField
	private int tachycardiaDuration;// 心跳过急时长

	@DatabaseField
	private int tachypneaDuration;// 呼吸过急时长

	@DatabaseField
	private int turningOverCount;// 翻身次数

	@DatabaseField
	private int wake;// 被唤醒次数

	@DatabaseField
	private int wakeTimes;// 醒来次数（片刻清醒）

	@DatabaseField
	private int mdDeepSleepPerc;// 深睡百分比

	@DatabaseField
	private int mdRemSleepPerc;// REM百分比

	@DatabaseField
	private int mdLightSleepPerc;// 浅睡百分比

	@DatabaseField
	private int mdWakeSleepPerc;// 清醒百分比

	@DatabaseField
	private int mdWakeUpTime;// 最终醒来时间（unix时间）

	@DatabaseField
	private String advice;//建议

	/**
	 * Comma-separated text column; read it with getMotionIntensityArray and write it with
	 * setMotionIntensityArray (int array) or setMotionIntensityArray2 (text as is).
	 */
	@DatabaseField
	private String motionIntensityArray;

	/**
	 * Same text form as motionIntensityArray, read through getMotionDensityArray and written
	 * through setMotionDensityArray or setMotionDensityArray2.
	 */
	@DatabaseField
	private String motionDensityArray;

	@DatabaseField
	private int bodyMoveLevel;
	
	@DatabaseField
	private int sleepEfficient;
	
	private String analyVersion;
	
	@DatabaseField
	private int flaginvalid;

	/**
	 * These three arrays are unannotated too, so an object loaded from the database has them null
	 * until something sets them.
	 */
	private float[] sleepCurveArray;
	private byte[] sleepState;
	private short[] sleepEventArray;
	
	/**
	 * generatedId makes the database assign the key on insert, and ORMLite writes the new key back
	 * into this field.
	 */
	@DatabaseField(generatedId = true)
	private int id;// ID

	public int getApneaCount() {
		return apneaCount;
	}

	public void setApneaCount(int apneaCount) {
		this.apneaCount = apneaCount;
	}

	public int getApneaDuration() {
		return apneaDuration;
	}

	public void setApneaDuration(int apneaDuration) {
		this.apneaDuration = apneaDuration;
	}

	public int getAsleepTime() {
		return asleepTime;
	}

	public void setAsleepTime(int asleepTime) {
		this.asleepTime = asleepTime;
	}

	/**
	 * A stored 255 comes back as -1, e.g. a field of 255 gives -1 while 72 gives 72; the field
	 * itself and toString keep the raw 255.
	 */
	public int getAvgBreathRate() {
		return avgBreathRate == 255 ? -1 : avgBreathRate;
	}

	public void setAvgBreathRate(int avgBreathRate) {
		this.avgBreathRate = avgBreathRate;
	}

	/**
	 * Same 255-to-minus-one mapping as getAvgBreathRate; the min and max rate getters apply no
	 * such mapping.
	 */
	public int getAvgHeartRate() {
		return avgHeartRate == 255 ? -1 : avgHeartRate;
	}

	public void setAvgHeartRate(int avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public int getBodyMoveCount() {
		return bodyMoveCount;
	}

	public void setBodyMoveCount(int bodyMoveCount) {
		this.bodyMoveCount = bodyMoveCount;
	}

	public int getBradycardiaDuration() {
		return bradycardiaDuration;
	}

	public void setBradycardiaDuration(int bradycardiaDuration) {
		this.bradycardiaDuration = bradycardiaDuration;
	}

	public int getBradypneaDuration() {
		return bradypneaDuration;
	}

	public void setBradypneaDuration(int bradypneaDuration) {
		this.bradypneaDuration = bradypneaDuration;
	}

	public int getDeepSleepDuration() {
		return deepSleepDuration;
	}

	public void setDeepSleepDuration(int deepSleepDuration) {
		this.deepSleepDuration = deepSleepDuration;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getHeartbeatPauseCount() {
		return heartbeatPauseCount;
	}

	public void setHeartbeatPauseCount(int heartbeatPauseCount) {
		this.heartbeatPauseCount = heartbeatPauseCount;
	}

	public int getHeartbeatPauseDuration() {
		return heartbeatPauseDuration;
	}

	public void setHeartbeatPauseDuration(int heartbeatPauseDuration) {
		this.heartbeatPauseDuration = heartbeatPauseDuration;
	}

	public int getLightSleepDuration() {
		return lightSleepDuration;
	}

	public void setLightSleepDuration(int lightSleepDuration) {
		this.lightSleepDuration = lightSleepDuration;
	}

	public int getMaxBreathRate() {
		return maxBreathRate;
	}

	public void setMaxBreathRate(int maxBreathRate) {
		this.maxBreathRate = maxBreathRate;
	}

	public int getMaxHeartRate() {
		return maxHeartRate;
	}

	public void setMaxHeartRate(int maxHeartRate) {
		this.maxHeartRate = maxHeartRate;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getMinBreathRate() {
		return minBreathRate;
	}

	public void setMinBreathRate(int minBreathRate) {
		this.minBreathRate = minBreathRate;
	}

	public int getMinHeartRate() {
		return minHeartRate;
	}

	public void setMinHeartRate(int minHeartRate) {
		this.minHeartRate = minHeartRate;
	}

	public int getOutOfBedCount() {
		return outOfBedCount;
	}

	public void setOutOfBedCount(int outOfBedCount) {
		this.outOfBedCount = outOfBedCount;
	}

	public int getOutOfBedDuration() {
		return outOfBedDuration;
	}

	public void setOutOfBedDuration(int outOfBedDuration) {
		this.outOfBedDuration = outOfBedDuration;
	}

	public int getRemSleepDuration() {
		return remSleepDuration;
	}

	public void setRemSleepDuration(int remSleepDuration) {
		this.remSleepDuration = remSleepDuration;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getTachycardiaDuration() {
		return tachycardiaDuration;
	}

	public void setTachycardiaDuration(int tachycardiaDuration) {
		this.tachycardiaDuration = tachycardiaDuration;
	}

	public int getTachypneaDuration() {
		return tachypneaDuration;
	}

	public void setTachypneaDuration(int tachypneaDuration) {
		this.tachypneaDuration = tachypneaDuration;
	}

	public int getTurningOverCount() {
		return turningOverCount;
	}

	public void setTurningOverCount(int turningOverCount) {
		this.turningOverCount = turningOverCount;
	}

	public int getWake() {
		return wake;
	}

	public void setWake(int wake) {
		this.wake = wake;
	}

	public int getWakeTimes() {
		return wakeTimes;
	}

	public void setWakeTimes(int wakeTimes) {
		this.wakeTimes = wakeTimes;
	}

	public int getMdDeepSleepPerc() {
		return mdDeepSleepPerc;
	}

	public void setMdDeepSleepPerc(int mdDeepSleepPerc) {
		this.mdDeepSleepPerc = mdDeepSleepPerc;
	}

	public int getMdRemSleepPerc() {
		return mdRemSleepPerc;
	}

	public void setMdRemSleepPerc(int mdRemSleepPerc) {
		this.mdRemSleepPerc = mdRemSleepPerc;
	}

	public int getMdLightSleepPerc() {
		return mdLightSleepPerc;
	}

	public void setMdLightSleepPerc(int mdLightSleepPerc) {
		this.mdLightSleepPerc = mdLightSleepPerc;
	}

	public int getMdWakeSleepPerc() {
		return mdWakeSleepPerc;
	}

	public void setMdWakeSleepPerc(int mdWakeSleepPerc) {
		this.mdWakeSleepPerc = mdWakeSleepPerc;
	}

	public int getMdWakeUpTime() {
		return mdWakeUpTime;
	}

	public void setMdWakeUpTime(int mdWakeUpTime) {
		this.mdWakeUpTime = mdWakeUpTime;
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

	public byte getWeek() {
		return week;
	}

	public void setWeek(byte week) {
		this.week = week;
	}

	public byte getMonth() {
		return month;
	}

	public void setMonth(byte month) {
		this.month = month;
	}

	/**
	 * Returns the held array itself, so changes the caller makes to it show up in this object.
	 */
	public byte[] getSleepState() {
		return sleepState;
	}

	public void setSleepState(byte[] sleepState) {
		this.sleepState = sleepState;
	}
	
	public String getAdvice() {
		return advice;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	public short getWeekYear() {
		return weekYear;
	}

	public void setWeekYear(short weekYear) {
		this.weekYear = weekYear;
	}

	@Override
	public String toString() {
		// Labels the generated id as seqid and prints arrays with Arrays.toString, which writes
		// null for an unset array; analyVersion and flaginvalid are left out, and the average
		// rates appear raw, without the 255 mapping.
		return "Analysis [seqid=" + id + ", apneaCount=" + apneaCount
				+ ", sleepEfficient=" + sleepEfficient
				+ ", bodyMoveLevel=" + bodyMoveLevel
				+ ", apneaDuration=" + apneaDuration + ", asleepTime="
				+ asleepTime + ", avgBreathRate=" + avgBreathRate
				+ ", avgHeartRate=" + avgHeartRate + ", bodyMoveCount="
				+ bodyMoveCount + ", bradycardiaDuration=" + bradycardiaDuration
				+ ", bradypneaDuration=" + bradypneaDuration
				+ ", deepSleepDuration=" + deepSleepDuration + ", duration="
				+ duration + ", heartbeatPauseCount=" + heartbeatPauseCount
				+ ", heartbeatPauseDuration=" + heartbeatPauseDuration
				+ ", lightSleepDuration=" + lightSleepDuration
				+ ", maxBreathRate=" + maxBreathRate + ", maxHeartRate="
				+ maxHeartRate + ", memberId=" + memberId + ", minBreathRate="
				+ minBreathRate + ", minHeartRate=" + minHeartRate
				+ ", outOfBedCount=" + outOfBedCount + ", outOfBedDuration="
				+ outOfBedDuration + ", remSleepDuration=" + remSleepDuration
				+ ", scale=" + scale + ", startTime=" + startTime + ", year="
				+ year + ", week=" + week + ", weekYear=" + weekYear
				+ ", month=" + month + ", tachycardiaDuration="
				+ tachycardiaDuration + ", tachypneaDuration="
				+ tachypneaDuration + ", turningOverCount=" + turningOverCount
				+ ", wake=" + wake + ", wakeTimes=" + wakeTimes
				+ ", mdDeepSleepPerc=" + mdDeepSleepPerc + ", mdRemSleepPerc="
				+ mdRemSleepPerc + ", mdLightSleepPerc=" + mdLightSleepPerc
				+ ", mdWakeSleepPerc=" + mdWakeSleepPerc + ", mdWakeUpTime="
				+ mdWakeUpTime + ", advice=" + advice + ", motionIntensityArray="
				+ motionIntensityArray + ", motionDensityArray=" + motionDensityArray
				+ ", sleepState=" + Arrays.toString(sleepState)
				+ ", sleepCurveArray=" + Arrays.toString(sleepCurveArray)
				+ ", sleepEventArray=" + Arrays.toString(sleepEventArray) + "]";
	}

	public int getBodyMoveLevel() {
		return bodyMoveLevel;
	}

	public void setBodyMoveLevel(int bodyMoveLevel) {
		this.bodyMoveLevel = bodyMoveLevel;
	}
	
	public int getSleepEfficient() {
		return sleepEfficient;
	}

	public void setSleepEfficient(int sleepEfficient) {
		this.sleepEfficient = sleepEfficient;
	}

	/**
	 * Parses the stored text into ints: null or empty text gives an empty array, and an empty
	 * piece between commas stays 0, e.g. "3,,5" gives [3, 0, 5]. String.split drops trailing empty
	 * pieces, so "3,5," gives [3, 5]. A piece that is not a plain integer, such as one with a
	 * space, makes parseInt throw NumberFormatException to the caller.
	 */
	public int[] getMotionIntensityArray() {
		int[] motion_Intensity_Array = new int[] {};
		if (null != motionIntensityArray && !motionIntensityArray.isEmpty()) {
			String[] motion_Intensity_Strings = motionIntensityArray.split(",");
			// Sized to the number of pieces so each array position lines up with its place in the
			// text.
			motion_Intensity_Array = new int[motion_Intensity_Strings.length];
			for (int i = 0; i < motion_Intensity_Strings.length; i++) {
				if (!motion_Intensity_Strings[i].isEmpty()) {
					motion_Intensity_Array[i] = Integer
							.parseInt(motion_Intensity_Strings[i]);
				}
			}
		}
		return motion_Intensity_Array;
	}

	/**
	 * Same parsing rules as getMotionIntensityArray, applied to the density column.
	 */
	public int[] getMotionDensityArray() {
		int[] motion_Density_Array = new int[] {};
		if (null != motionDensityArray && !motionDensityArray.isEmpty()) {
			String[] intensityStrings = motionDensityArray.split(",");
			motion_Density_Array = new int[intensityStrings.length];
			for (int i = 0; i < intensityStrings.length; i++) {
				if (!intensityStrings[i].isEmpty()) {
					motion_Density_Array[i] = Integer
							.parseInt(intensityStrings[i]);
				}
			}
		}
		return motion_Density_Array;
	}

	/**
	 * Stores the text unchanged, with no conversion, so getMotionDensityArray can only read it if
	 * it is comma-separated integers.
	 */
	public void setMotionDensityArray2(String motionDensityArray) {
		this.motionDensityArray = motionDensityArray;
	}

	/**
	 * Stores the text unchanged, so getMotionIntensityArray can only read it if it is
	 * comma-separated integers.
	 */
	public void setMotionIntensityArray2(String motionIntensityArray) {
		this.motionIntensityArray = motionIntensityArray;
	}

	/**
	 * Converts through StringUtil.replaceArrayWithString; getMotionIntensityArray can only read
	 * the result back if it is comma-separated integers.
	 */
	public void setMotionIntensityArray(int[] motionIntensityArray) {
		this.motionIntensityArray = StringUtil.replaceArrayWithString(motionIntensityArray);
	}

	/**
	 * Converts through StringUtil.replaceArrayWithString, under the same read-back condition as
	 * setMotionIntensityArray.
	 */
	public void setMotionDensityArray(int[] motionDensityArray) {
		this.motionDensityArray = StringUtil.replaceArrayWithString(motionDensityArray);
	}

	public float[] getSleepCurveArray() {
		return sleepCurveArray;
	}

	public void setSleepCurveArray(float[] sleepCurveArray) {
		this.sleepCurveArray = sleepCurveArray;
	}

	public short[] getSleepEventArray() {
		return sleepEventArray;
	}

	public void setSleepEventArray(short[] sleepEventArray) {
		this.sleepEventArray = sleepEventArray;
	}

	public int getFlaginvalid() {
		return flaginvalid;
	}

	public void setFlaginvalid(int flaginvalid) {
		this.flaginvalid = flaginvalid;
	}
	
	public String getAnalyVersion() {
		return analyVersion;
	}

	public void setAnalyVersion(String analyVersion) {
		this.analyVersion = analyVersion;
	}
}
