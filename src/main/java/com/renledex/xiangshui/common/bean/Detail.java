/*
 * Maps one row of the detail table through ORMLite and also converts to and from JSON with Gson.
 * Only memberId, startTime, year, week, weekYear, month, saveInfo and the generated id are
 * columns; every per-sample array, from breathRate to Sleep_Event, lives only in memory or in
 * JSON. Gson leaves arrays missing from the JSON as null, and checkArray can be called afterwards
 * to turn each null array into an empty one.
 */
package com.renledex.xiangshui.common.bean;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 详细数据对象
 */
@DatabaseTable(tableName = Detail.TNAME)
public class Detail extends BaseBean {

	public static final String TNAME = "detail";
	
	@DatabaseField
	private int memberId;// 用户ID

	@DatabaseField
	private int startTime;// 开始采集时间戳

	@DatabaseField
	private short year;// 年

	@DatabaseField
	private byte week;// 周

	@DatabaseField
	private short weekYear;// 当前周处于一年的第几周

	@DatabaseField
	private byte month;// 月

	@DatabaseField
	private String saveInfo;
	
	/**
	 * None of the array fields is annotated, so an object read from the database has them all
	 * null; Gson fills them by field name, so JSON keys must match these names exactly, e.g.
	 * Sleep_Curve and eTemp.
	 */
	private byte[] sleepState;
	private int[] eTemp; // 室内温度
	private int[] mHumidity; // 微环境湿度
	private int[] mTemp;// 微环境温度
	private int[] heartRate; // 心率

	private int[] eCo2; // 二氧化碳浓度
	private int[] eHumidity; // 室内湿度
	private int[] eLight; // 室内光照
	private int[] eNoise; // 室内噪音
	private int[] breathRate; // 呼吸率
	private int[] status; // 状态
	private int[] statusValue; // 状态值
	
    private float[] Sleep_Curve;
    private short[] Sleep_Event;

	/**
	 * generatedId makes the database assign the key on insert, and ORMLite writes the new key back
	 * into this field.
	 */
	@DatabaseField(generatedId = true)
	private int id;// ID

	/**
	 * Builds a new Detail from the JSON and ignores the fields of this instance; malformed JSON is
	 * caught and yields null, so callers must check the result before using it.
	 */
	public Detail parseJson(String json) {
		Gson gson = new Gson();
		Detail user = null;
		try {
			user = gson.fromJson(json, Detail.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Serializes the argument, not this object; Gson writes each non-null field, including the
	 * arrays that are never stored in the table.
	 */
	public String toJson(Detail user) {
		Gson gson = new Gson();
		return gson.toJson(user);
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

	public int[] getBreathRate() {
		return breathRate;
	}

	public void setBreathRate(int[] breathRate) {
		this.breathRate = breathRate;
	}

	public int[] getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int[] heartRate) {
		this.heartRate = heartRate;
	}

	public int[] getStatus() {
		return status;
	}

	public void setStatus(int[] status) {
		this.status = status;
	}

	public int[] getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(int[] statusValue) {
		this.statusValue = statusValue;
	}

	public String getSaveInfo() {
		return saveInfo;
	}

	public void setSaveInfo(String saveInfo) {
		this.saveInfo = saveInfo;
	}

	public byte[] getSleepState() {
		return sleepState;
	}

	public void setSleepState(byte[] sleepState) {
		this.sleepState = sleepState;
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

	public int[] geteCo2() {
		return eCo2;
	}

	public void seteCo2(int[] eCo2) {
		this.eCo2 = eCo2;
	}

	public int[] geteHumidity() {
		return eHumidity;
	}

	public void seteHumidity(int[] eHumidity) {
		this.eHumidity = eHumidity;
	}

	public int[] geteLight() {
		return eLight;
	}

	public void seteLight(int[] eLight) {
		this.eLight = eLight;
	}

	public int[] geteNoise() {
		return eNoise;
	}

	public void seteNoise(int[] eNoise) {
		this.eNoise = eNoise;
	}

	public int[] geteTemp() {
		return eTemp;
	}

	public void seteTemp(int[] eTemp) {
		this.eTemp = eTemp;
	}

	public int[] getmHumidity() {
		return mHumidity;
	}

	public void setmHumidity(int[] mHumidity) {
		this.mHumidity = mHumidity;
	}

	public int[] getmTemp() {
		return mTemp;
	}

	public void setmTemp(int[] mTemp) {
		this.mTemp = mTemp;
	}

	public short getWeekYear() {
		return weekYear;
	}

	public void setWeekYear(short weekYear) {
		this.weekYear = weekYear;
	}

	@Override
	public String toString() {
		
		
		// Prints the time fields, saveInfo and the eTemp, mHumidity, mTemp, sleepState,
		// Sleep_Curve and Sleep_Event arrays; the rate, status and other room readings are left
		// out, and unset arrays show as null.
		return "Detail [seqid=" + id + ", memberId=" + memberId
				+ ", startTime=" + startTime + ", year=" + year + ", week=" + week + ", weekYear="
				+ weekYear + ", month=" + month + ", saveInfo=" + saveInfo
				+ ", eTemp=" + Arrays.toString(eTemp) + ", mHumidity="
				+ Arrays.toString(mHumidity) + ", mTemp=" + Arrays.toString(mTemp) + ", sleepState="
				+ Arrays.toString(sleepState) +",Sleep_Curve="+Arrays.toString(Sleep_Curve)+","
						+ "Sleep_Event="+Arrays.toString(Sleep_Event)+"]";
	}
	public float[] getSleep_Curve() {
		return Sleep_Curve;
	}
	public void setSleep_Curve(float[] sleep_Curve) {
		Sleep_Curve = sleep_Curve;
	}

	public short[] getSleep_Event() {
		return Sleep_Event;
	}

	public void setSleep_Event(short[] sleep_Event) {
		Sleep_Event = sleep_Event;
	}

	/**
	 * Replaces each null array among all fourteen with an empty one of its own type and leaves
	 * non-null arrays untouched, so callers can read lengths and loop without null checks; calling
	 * it again changes nothing.
	 */
	public void checkArray() {
		if (null == breathRate) {
			breathRate = new int[] {};
		}
		if (null == heartRate) {
			heartRate = new int[] {};
		}
		if (null == status) {
			status = new int[] {};
		}
		if (null == statusValue) {
			statusValue = new int[] {};
		}
		if (null == eCo2) {
			eCo2 = new int[] {};
		}
		if (null == eHumidity) {
			eHumidity = new int[] {};
		}
		if (null == eLight) {
			eLight = new int[] {};
		}
		if (null == eNoise) {
			eNoise = new int[] {};
		}
		if (null == eTemp) {
			eTemp = new int[] {};
		}
		if (null == mHumidity) {
			mHumidity = new int[] {};
		}
		if (null == mTemp) {
			mTemp = new int[] {};
		}
		if (null == sleepState) {
			sleepState = new byte[] {};
		}
		if (null == Sleep_Curve) {
			Sleep_Curve = new float[] {};
		}
		if (null == Sleep_Event) {
			Sleep_Event = new short[] {};
		}
	}
}
