/*
 * Holds one alarm's settings and works out from them when it may ring: today's start time, a smart
 * window that opens smartOffset minutes earlier, a one-minute ring window, and repeat rings spaced
 * by lazy. One-time alarms (weekday 0) keep their next trigger time and a "today" flag in
 * SharedPreferences keyed by seqid; saveOnceAlarmTime writes both, and isValidForOnceAlarm and
 * isOnceAlarmToday read them back. fillBuffer writes the settings into a ByteBuffer in a fixed
 * order. Its last value is the update time, which setUpdateDate and getUpdateTime also keep in the
 * application's preferences. weekday is a bitmask with bit 0 for Monday through bit 6 for Sunday,
 * shared by the repeat helpers and the display text.
 */
package com.renledex.xiangshui.scenes.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

/**
 * 闹钟数据
 */
public class SceneAlarmClock extends BaseBean {
    public static final byte DEFAULT_VOLUME = 12;
    public static final short DEFAULT_MUSIC_ID = 2;
    public static final int FLAG_DISABLE = 0;
    public static final int FLAG_ENABLE = 1;
    /**
     * Prefix for the per-alarm "today" flag; seqid is appended, so seqid 7 uses the key
     * "once_alarm_today7".
     */
    public static final String KEY_ONECE_ALRM_TAG = "once_alarm_today";
    /**
     * Besides identifying the alarm, seqid forms part of the preference keys for the one-time
     * trigger time and the stored update time, so it must be set before those are saved or read.
     */
    public long seqid;
    public int flag;
    public int isOpen;
    public int smartFlag;
    public int smartOffset;
    public int startHour;
    public int startMinute;
    /**
     * Repeat bitmask, bit 0 Monday to bit 6 Sunday; 0 marks a one-time alarm.
     */
    public int weekday;
    public int cycle;
    /**
     * Scales the wait before a repeat ring in isAlarmCanRingNow: 90 seconds per unit.
     */
    public int lazy;
    /**
     * Starts at DEFAULT_VOLUME, but initNullAlarm sets it to 0.
     */
    public int volum = DEFAULT_VOLUME;
    public int lightIntensity;
    public int oscillatorFlag;
    public int musicType;
    public int musicSeqid;
    public Music.MusicFrom musicFrom;
    public Music.MusicFromConfig musicFromConfig;

    public int musicPlayType;
    public int musicChannel = 0;

    public Date createDate;
    private Date updateDate;
    /**
     * Update time in epoch seconds, cached; 0 means not yet loaded, and getUpdateTime then falls
     * back to preferences.
     */
    private int updateTime;
    /**
     * Compared with getSmartOffsetTime to tell whether the alarm already rang inside today's
     * window.
     */
    public Date ringDate;//上次响铃时间

    public int sceneId;
    public String deviceId;
    public short deviceType;
    public long userId;

    /**
     * Mirrors the last value passed to setOnceAlarmToday; only toString reads it, while callers
     * read the stored flag through isOnceAlarmToday.
     */
    private boolean onceAlarmToday;

    public SceneAlarmClock() {
        super();
    }

    public SceneAlarmClock(SceneAlarmClock scene) {
        super();
        copy(scene);
    }

    /**
     * True only for a one-time alarm whose trigger time, stored by saveOnceAlarmTime, is still in
     * the future; with no stored entry the default 0 makes it false.
     */
    public boolean isValidForOnceAlarm(SharedPreferences sp) {
        boolean valid = false;
        if (weekday == 0) {
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            long alarm = sp.getLong(seqid + "", 0);
            if (now < alarm) {
                valid = true;
            }
        }
        return valid;
    }

    public boolean isOnceAlarmToday(SharedPreferences sp) {
        String tag = KEY_ONECE_ALRM_TAG + seqid;
        return sp.getBoolean(tag, false);
    }

    /**
     * 一次性闹钟是否是当天的
     */
    public void setOnceAlarmToday(boolean today, SharedPreferences sp) {
        onceAlarmToday = today;
        String tag = KEY_ONECE_ALRM_TAG + seqid;
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(tag, today);
        // commit() writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    public void clearOnceAlarmTodayTag(SharedPreferences sp) {
        String tag = KEY_ONECE_ALRM_TAG + seqid;
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(tag);
        editor.commit();
    }

    public boolean isOnceAlarm() {
        return weekday == 0;
    }

    /**
     * 保存一次性闹钟时分,后面用于判断闹钟是否是当天的
     */
    public void saveOnceAlarmTime(SharedPreferences sp) {
        Calendar update = Calendar.getInstance();
        // Without an update time, the current moment is used as the reference.
        if (updateDate == null) {
            updateDate = SleepUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        }
        update.setTime(updateDate);
        Calendar calendar = getStartCalendar();
        LogUtil.e(TAG, "saveOnceAlarmTime================== alarmCalendar.before(updateTime):" + calendar.before(update));
        // If today's start time is already before the update moment, the trigger moves to
        // tomorrow. Example: updated 22:00 for 07:30 stores tomorrow 07:30 with the flag false;
        // updated 06:00 stores today 07:30 with the flag true.
        if (calendar.before(update)) {
            calendar.add(Calendar.DATE, 1);
            setOnceAlarmToday(false, sp);
        } else {
            setOnceAlarmToday(true, sp);
        }
        // Stored under seqid as a plain decimal string; isValidForOnceAlarm reads the same key.
        sp.edit().putLong(seqid + "", calendar.getTimeInMillis()).commit();
    }

    /**
     * Only hour and minute are replaced, so the date, seconds and milliseconds stay those of the
     * current moment.
     */
    public Calendar getStartCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        return calendar;
    }

    /**
     * True once today's start time, at the current seconds, is behind the system clock.
     */
    private boolean isPastAlarm() {
        Calendar alarm = getStartCalendar();
        long at = alarm.getTimeInMillis();
        long time = at - System.currentTimeMillis();
        if (time < 0) {
            return true;
        }
        return false;
    }

    /**
     * Each int field is cut to one byte, and the byte order here is the record layout: an 8-byte
     * seqid, eleven single bytes, the music source byte, the config bytes, one zero byte and a
     * 4-byte time. musicFrom and musicFromConfig must be set first (initNullAlarm and
     * initPhoneDefaultAlarm both set them).
     */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        buffer.putLong(seqid);
        buffer.put((byte) isOpen);
        buffer.put((byte) smartFlag);
        buffer.put((byte) smartOffset);
        buffer.put((byte) startHour);
        buffer.put((byte) startMinute);
        buffer.put((byte) weekday);
        buffer.put((byte) cycle);
        buffer.put((byte) lazy);
        buffer.put((byte) volum);
        buffer.put((byte) lightIntensity);
        buffer.put((byte) oscillatorFlag);
        buffer.put(musicFrom.value);
        musicFromConfig.fillBuffer(buffer);
        buffer.put((byte) 0);
        // With an update date, the stored or cached seconds from getUpdateTime are sent; otherwise
        // the current time from TimeUtill is.
        if (updateDate != null) {
            buffer.putInt(getUpdateTime());
        } else {
            buffer.putInt(TimeUtill.getCurrentTimeInt());
        }
        return buffer;
    }

    /**
     * 判断当前闹钟是否正在启动
     */
    public boolean isAlarmRunningNow() {
        // Reports whether now falls inside today's window and the alarm has not rung in it. With
        // smartFlag 1 the window opens smartOffset minutes early: 07:30 with offset 20 gives
        // 07:10:00 to about 07:31; without it, 07:30 to about 07:31.
        boolean alarmRunning = true;
        if (!GlobalInfo.getSceneStatus()) {
            alarmRunning = false;// 该场景被关闭
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, startHour);
            calendar.set(Calendar.MINUTE, startMinute);
            calendar.set(Calendar.SECOND, 0);
            long alarmTime = calendar.getTimeInMillis();
            long alarmTimeLimit = alarmTime + 60 * 1000;
            long nowTime = System.currentTimeMillis();
            // A null ringDate, or one before the start of today's window, means this day's
            // alarm has not rung yet.
            if (ringDate == null || (ringDate != null && ringDate.getTime() < getSmartOffsetTime())) {
                if (smartFlag == 1) {
                    if (nowTime < getSmartOffsetTime() || nowTime > alarmTimeLimit) {
                        alarmRunning = false;
                    }
                } else {
                    if (nowTime < alarmTime || nowTime > alarmTimeLimit) {
                        alarmRunning = false;
                    }
                }
            } else {
                // ringDate is at or after the window start, so the alarm already rang today.
                alarmRunning = false;
            }
        }
        return alarmRunning;
    }

    /**
     * The first ring is allowed only in the one-minute window at the start time, without the smart
     * offset. After a ring inside today's window, a further ring is allowed once 90 × lazy seconds
     * have passed since ringDate. Example: lazy 9 and a ring at 07:30:00 give true after 07:43:30;
     * with lazy 0 the result is false.
     */
    public boolean isAlarmCanRingNow() {
        boolean alarmRunning = true;
        if (!GlobalInfo.getSceneStatus()) {
            alarmRunning = false;// 该场景被关闭
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, startHour);
            calendar.set(Calendar.MINUTE, startMinute);
            calendar.set(Calendar.SECOND, 0);
            long alarmTime = calendar.getTimeInMillis();
            long alarmTimeLimit = alarmTime + 60 * 1000;
            long nowTime = System.currentTimeMillis();

            if (ringDate == null || (ringDate != null && ringDate.getTime() < getSmartOffsetTime())) {
                if (nowTime < alarmTime || nowTime > alarmTimeLimit) {
                    alarmRunning = false;
                }
            } else if (lazy > 0) {
                long ringTime = ringDate.getTime();
                if (nowTime > ringTime + 90 * lazy * 1000) {
                    alarmRunning = true;
                } else {
                    alarmRunning = false;
                }
            } else {
                alarmRunning = false;
            }
            LogUtil.logE(TAG + "---ringDate:" + ringDate + "---nowTime:" + nowTime + "----alarmMillis:" + alarmTime);
        }


        return alarmRunning;
    }

    /**
     * Takes a Calendar day constant. Sunday (1) is mapped to 8 so it lands on bit 6, and Monday
     * (2) on bit 0. Example: weekday 0x1F (Monday to Friday) with Saturday (7) tests bit 5 and
     * returns false.
     */
    public boolean isCurWeekDayEnable(int curDay) {
        if (curDay == Calendar.SUNDAY) {
            curDay = Calendar.SATURDAY + 1;
        }
        return ((weekday >> (curDay - Calendar.MONDAY)) & 1) == 1;
    }

    /**
     * Start of today's window: the start time, moved back smartOffset minutes only when smartFlag
     * is 1, with seconds and milliseconds cleared so comparisons with ringDate are exact to the
     * minute.
     */
    public long getSmartOffsetTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        if (smartFlag == 1)
            calendar.add(Calendar.MINUTE, -smartOffset);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 初始设备空闹钟数据
     */
    public void initNullAlarm() {
        // Sets updateDate directly, so unlike setUpdateDate nothing is written to preferences and
        // updateTime keeps its cached value.
        updateDate = new Date();
        volum = 0;
        musicFrom = Music.MusicFrom.LOCAL;
        musicFromConfig = new Music.MusicFromConfigLocalOther(0);
    }

    /**
     * android 闹钟时间，用于排序
     */
    public long getClockTime() {
        // Hour and minute replace those of the calendar returned by TimeUtill.getCalendar; every
        // other field comes from that base.
        Calendar cal = TimeUtill.getCalendar(-100.0F);
        cal.set(Calendar.HOUR_OF_DAY, startHour);
        cal.set(Calendar.MINUTE, startMinute);
        return cal.getTimeInMillis();
    }

    /**
     * 重复日期，周一到周五=1,1,1,1,1,0,0(二进制索引位)
     */
    public int[] getWeekRepeat() {
        // Entry i is bit i of weekday. Example: weekday 0x41 gives [1,0,0,0,0,0,1], meaning Monday
        // and Sunday.
        int[] week = new int[7];
        for (int i = 0; i < week.length; i++) {
            week[i] = (weekday >> i) & 0x01;
        }
        return week;
    }

    /**
     * 重复日期为0~6
     */
    public int getWeekday(byte[] week) {
        // Inverse of getWeekRepeat; entries are expected to be 0 or 1. The local variable shadows
        // the field, which is left unchanged.
        int weekday = 0;
        for (int i = 0; i < week.length; i++) {
            weekday = weekday | (week[i] << i);
        }
        return weekday;
    }

    /**
     * All seven days give the "every day" text; exactly Monday to Friday gives the weekday text;
     * exactly Saturday and Sunday gives the weekend text. Any other non-empty set lists the names
     * from arr_week, and none gives the once text. Example: weekday 0x05 yields arr[0]、arr[2].
     */
    public String getSelectDay(Context context) {
        StringBuilder sb = new StringBuilder();
        Resources res = context.getResources();
        String[] arr = res.getStringArray(R.array.arr_week);
        int count = 0;
        int[] week = getWeekRepeat();
        for (int i = 0; i < week.length; i++) {
            if (week[i] == 1) {
                count++;
                sb.append(arr[i] + "、");
            }
        }
        if (count == 7) {
            sb.delete(0, sb.length());
            sb.append(res.getString(R.string.evertyday));
        } else if (count == 5 && week[5] == 0 && week[6] == 0) {
            sb.delete(0, sb.length());
            sb.append(res.getString(R.string.weekday));
        } else if (count == 2 && week[5] == 1 && week[6] == 1) {
            sb.delete(0, sb.length());
            sb.append(res.getString(R.string.weekend));
        } else if (count > 0) {
            // 去掉最后一个、
            int last = sb.lastIndexOf("、");
            if (last != -1) {
                sb.deleteCharAt(last);
            }
        } else {
            sb.delete(0, sb.length());
            sb.append(res.getString(R.string.only_once));
        }
        return sb.toString();
    }

    /**
     * Copies by reference for the dates, musicFrom and musicFromConfig, so both objects share one
     * config instance. ringDate, updateTime, musicPlayType, musicChannel and onceAlarmToday are
     * not copied; updateTime is reloaded later by getUpdateTime from preferences using the copied
     * seqid.
     */
    public void copy(SceneAlarmClock scene) {
        this.seqid = scene.seqid;
        this.flag = scene.flag;
        this.startHour = scene.startHour;
        this.startMinute = scene.startMinute;
        this.weekday = scene.weekday;

        this.sceneId = scene.getSceneId();
        this.deviceId = scene.getDeviceId();
        this.deviceType = scene.getDeviceType();
        this.userId = scene.getUserId();
        this.cycle = scene.getCycle();
        this.lazy = scene.getLazy();
        this.volum = scene.getVolum();
        this.lightIntensity = scene.getLightIntensity();
        this.oscillatorFlag = scene.getOscillatorFlag();
        this.musicSeqid = scene.getMusicSeqid();
        this.isOpen = scene.getIsOpen();
        this.smartFlag = scene.getSmartFlag();
        this.smartOffset = scene.getSmartOffset();

        // Assigned directly rather than through setUpdateDate, so no preference is written here.
        this.updateDate = scene.getUpdateDate();
        this.createDate = scene.getCreateDate();

        this.musicType = scene.musicType;
        this.musicFrom = scene.musicFrom;
        this.musicFromConfig = scene.musicFromConfig;
    }

    public void setSeqid(long seqid) {
        this.seqid = seqid;
    }

    public long getSeqid() {
        return seqid;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setHour(int hour) {
        this.startHour = hour;
    }

    public int getHour() {
        return startHour;
    }

    public void setMinute(int minute) {
        this.startMinute = minute;
    }

    public int getMinute() {
        return startMinute;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getCycle() {
        return cycle;
    }

    public void setLazy(int lazy) {
        this.lazy = lazy;
    }

    public int getLazy() {
        return lazy;
    }

    public void setVolum(int volum) {
        this.volum = volum;
    }

    public int getVolum() {
        return volum;
    }

    public void setLightIntensity(int lightIntensity) {
        this.lightIntensity = lightIntensity;
    }

    public int getLightIntensity() {
        return lightIntensity;
    }

    public void setOscillatorFlag(int oscillatorFlag) {
        this.oscillatorFlag = oscillatorFlag;
    }

    public int getOscillatorFlag() {
        return oscillatorFlag;
    }

    public void setMusicSeqid(int musicSeqid) {
        this.musicSeqid = musicSeqid;
    }

    public int getMusicSeqid() {
        return musicSeqid;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setSmartFlag(int smartFlag) {
        this.smartFlag = smartFlag;
    }

    public int getSmartFlag() {
        return smartFlag;
    }

    public void setSmartOffset(int smartOffset) {
        this.smartOffset = smartOffset;
    }

    public int getSmartOffset() {
        return smartOffset;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Caches the date as epoch seconds and also stores it under KEY_SP_NOX2_ALARM_TIME plus seqid,
     * so seqid must already be set. Passing null throws on getTime.
     */
    public void setUpdateDate(Date updateDate) {
        LogUtil.logE(TAG + "  设置闹钟升级时间：" + updateDate);
        this.updateDate = updateDate;
        this.updateTime = (int) (updateDate.getTime() / 1000);
        //保存
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        sp.edit().putInt(SceneUtils.KEY_SP_NOX2_ALARM_TIME + seqid, updateTime).commit();
    }

    /**
     * Lookup order: the in-memory value, then the stored preference for this seqid, then
     * updateDate in seconds; it returns 0 only when all three are empty. A nonzero result is
     * cached.
     */
    public int getUpdateTime() {
        LogUtil.logE(TAG + "  获取闹钟升级时间：" + updateDate);
        if (updateTime == 0) {
            SharedPreferences sp = SleepaceApplication.getInstance().mSp;
            updateTime = sp.getInt(SceneUtils.KEY_SP_NOX2_ALARM_TIME + seqid, 0);
        }
        if (updateTime == 0 && updateDate != null) {
            updateTime = (int) (updateDate.getTime() / 1000);
        }
        return updateTime;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Needs GlobalInfo.user to be set. Builds a phone-side alarm for 08:00 with smart wake 20
     * minutes earlier, so its window opens at 07:40, lazy 9 (13.5 minutes between repeat rings)
     * and the default music as a local source.
     */
    public void initPhoneDefaultAlarm() {
        setCreateDate(SleepUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        setUserId(GlobalInfo.user.getUserId());
        setDeviceId(GlobalInfo.user.getUserId() + "");
        setDeviceType((short) -1);
        setMusicSeqid(DEFAULT_MUSIC_ID);
        setSceneId(100);
        setLazy(9);
        this.musicFrom = Music.MusicFrom.LOCAL;
        this.musicFromConfig = new Music.MusicFromConfigLocalOther(DEFAULT_MUSIC_ID);
        this.flag = FLAG_ENABLE;
        this.startHour = 8;
        this.startMinute = 0;
        setIsOpen(1);
        setSmartFlag(1);
        setSmartOffset(20);
    }

    @Override
    public String toString() {
        return "SceneAlarmClock{" +
                "seqid=" + seqid +
                ", isOpen=" + isOpen +
                ", startHour=" + startHour +
                ", weekday=" + weekday +
                ", startMinute=" + startMinute +
                ", sceneId=" + sceneId +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType=" + deviceType +
                ", userId=" + userId +
                ", cycle=" + cycle +
                ", lazy=" + lazy +
                ", volum=" + volum +
                ", lightIntensity=" + lightIntensity +
                ", oscillatorFlag=" + oscillatorFlag +
                ", musicType=" + musicType +
                ", musicSeqid=" + musicSeqid +
                ", musicFrom=" + musicFrom +
                ", musicFromConfig=" + musicFromConfig +
                ", isOpen=" + isOpen +
                ", smartFlag=" + smartFlag +
                ", smartOffset=" + smartOffset +
                ", onceAlarmToday=" + onceAlarmToday +
                ", createDate=" + createDate +
                ", updateDate=" + updateDate +
                ", updateTime=" + updateTime +
                ", musicChannel=" + musicChannel +
                ", musicFrom=" + musicFrom +
                ", ringDate=" + ringDate +
                '}';
    }

    /**
     * Compares the schedule, owner, device, sound and light fields. Dates, ringDate, musicFrom,
     * musicFromConfig, musicPlayType and musicChannel are left out, and hashCode uses the same set
     * of fields so the two stay consistent.
     */
    @Override
    public boolean equals(Object object) {

        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;

        SceneAlarmClock that = (SceneAlarmClock) object;

        if (this.seqid != that.seqid)
            return false;
        if (this.flag != that.flag)
            return false;
        if (this.startHour != that.startHour)
            return false;
        if (this.weekday != that.weekday)
            return false;
        if (this.startMinute != that.startMinute)
            return false;
        if (this.sceneId != that.sceneId)
            return false;
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
            return false;
        if (deviceType != that.deviceType)
            return false;
        if (this.userId != that.userId)
            return false;
        if (this.cycle != that.cycle)
            return false;
        if (this.lazy != that.lazy)
            return false;
        if (this.volum != that.volum)
            return false;
        if (this.lightIntensity != that.lightIntensity)
            return false;
        if (this.oscillatorFlag != that.oscillatorFlag)
            return false;
        if (this.musicType != that.musicType)
            return false;
        if (this.musicSeqid != that.musicSeqid)
            return false;
        if (this.isOpen != that.isOpen)
            return false;
        if (this.smartFlag != that.smartFlag)
            return false;
        return this.smartOffset == that.smartOffset;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR of its high and low halves, then the fields are
        // mixed in with the usual multiplier 31.
        int result = (int) (seqid ^ (seqid >>> 32));
        result = 31 * result + flag;
        result = 31 * result + startHour;
        result = 31 * result + weekday;
        result = 31 * result + startMinute;
        result = 31 * result + sceneId;
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (int) deviceType;
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + cycle;
        result = 31 * result + lazy;
        result = 31 * result + volum;
        result = 31 * result + lightIntensity;
        result = 31 * result + oscillatorFlag;
        result = 31 * result + musicType;
        result = 31 * result + musicSeqid;
        result = 31 * result + isOpen;
        result = 31 * result + smartFlag;
        result = 31 * result + smartOffset;
        return result;
    }
}
