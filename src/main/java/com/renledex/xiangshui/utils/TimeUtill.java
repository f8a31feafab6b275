package com.renledex.xiangshui.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Date and time helpers.
 * <ul>
 * <li>Times are epoch seconds in an int unless a name or parameter says milliseconds.</li>
 * <li>A time zone is a float number of hours east of UTC (Summary.getTimezone()); -100 means the
 * device's own zone.</li>
 * <li>A trailing int dst is a DST offset in milliseconds added to the time before it is read.</li>
 * <li>Weeks start on Monday (the alarm repeat arrays and R.array.arr_week are Monday first) and
 * week numbers follow the ISO rule (the first week holds at least four days).</li>
 * <li>A sleep record belongs to the date 6 hours before its start, so a night that starts at
 * 02:00 counts for the day before (the report titles and the calendar dialog shift the same
 * way).</li>
 * </ul>
 */
public class TimeUtill {

    /** Zone value meaning "the device's current zone". */
    private static final int DEVICE_ZONE = -100;

    /** A sleep record's date is the date of its start time minus this many milliseconds. */
    private static final long SLEEP_DAY_SHIFT_MILLIS = 6 * 3600 * 1000L;

    private static final int[] MONTH_NAMES = {R.string.month1, R.string.month2, R.string.month3,
            R.string.month4, R.string.month5, R.string.month6, R.string.month7, R.string.month8,
            R.string.month9, R.string.month10, R.string.month11, R.string.month12};

    /** True when the system is set to show the 24-hour clock. */
    public static boolean HourIs24() {
        Context context = SleepaceApplication.getInstance();
        if (context == null) {
            return true;
        }
        return DateFormat.is24HourFormat(context);
    }

    /** The device's current offset from UTC in hours, including daylight saving time. */
    public static float getTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        return zone.getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /** A calendar set to now in the given zone (-100: the device's zone). */
    public static Calendar getCalendar(float timezone) {
        Calendar calendar = Calendar.getInstance(toTimeZone(timezone));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        return calendar;
    }

    public static int getCurrentTimeInt() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static long second2Millis(int second) {
        return second * 1000L;
    }

    public static int Millis2Second(long millis) {
        return (int) (millis / 1000L);
    }

    /**
     * Milliseconds to add to a time before reading it with getCalendar((int) timezone): the part
     * of the zone that the int cast drops (half-hour zones). 0 for the device's zone.
     */
    public static long getDst(float timezone) {
        if (isDeviceZone(timezone)) {
            return 0L;
        }
        return (long) ((timezone - (int) timezone) * 3600000f);
    }

    /**
     * Date fields of the night that starts at startTime (seconds), read in the given zone:
     * {year, month (1-12), week of year, day of month, the year the week belongs to}.
     */
    public static short[] getSleepTimeInfo(int startTime, float timezone) {
        Calendar calendar = getCalendar(timezone);
        calendar.setTimeInMillis(startTime * 1000L - SLEEP_DAY_SHIFT_MILLIS);
        return timeInfo(calendar);
    }

    /** The same fields as getSleepTimeInfo for the current moment in the device's zone. */
    public static short[] getCurrentTimeInfo() {
        return timeInfo(getCalendar(DEVICE_ZONE));
    }

    /** "HH:mm" with two digits each. */
    public static String formatMinute(int hour, int minute) {
        return StringUtil.DF_2.format(hour) + ":" + StringUtil.DF_2.format(minute);
    }

    /** A minute as two digits. */
    public static String formatMinute(int minute) {
        return StringUtil.DF_2.format(minute);
    }

    /** A play length in seconds as "mm:ss". */
    public static String formatMusicTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return StringUtil.DF_2.format(seconds / 60) + ":" + StringUtil.DF_2.format(seconds % 60);
    }

    /** 0-23 to the 12-hour clock 1-12 (0 and 12 both read 12). */
    public static int getHour12(int hour) {
        int h = hour % 12;
        return h == 0 ? 12 : h;
    }

    /** From the 12-hour clock back to 0-23; amPm is 0 for AM and 1 for PM, as Calendar.AM_PM. */
    public static int getHour24(int hour12, int minute, int amPm) {
        int hour = hour12 % 12;
        if (amPm == 1) {
            hour += 12;
        }
        return hour % 24;
    }

    /** True for times before noon. */
    public static boolean isAM(int hour, int minute) {
        return hour < 12;
    }

    /**
     * The clock time of a moment for display: {"HH:mm" or "h:mm", AM/PM label}. With the 24-hour
     * clock the label is "".
     */
    public static String[] GetTimeStrByMill(long millis, float timezone, int dst) {
        Calendar calendar = getCalendar(timezone);
        calendar.setTimeInMillis(millis + dst);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String[] result = new String[2];
        if (HourIs24()) {
            result[0] = formatMinute(hour, minute);
            result[1] = "";
        } else {
            result[0] = getHour12(hour) + ":" + StringUtil.DF_2.format(minute);
            Context context = SleepaceApplication.getInstance();
            if (context != null) {
                result[1] = context.getString(isAM(hour, minute) ? R.string.am : R.string.pm);
            } else {
                result[1] = isAM(hour, minute) ? "AM" : "PM";
            }
        }
        return result;
    }

    /** {hour, minute} of a time in seconds, read in the given zone. */
    public static int[] int2HMInt(int seconds, float timezone, int dst) {
        Calendar calendar = getCalendar(timezone);
        calendar.setTimeInMillis(seconds * 1000L + dst);
        return new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
    }

    /**
     * Hours from midnight of the sleep date to the given time, so a night reads on one rising
     * scale: 23:00 is 23, 02:00 the next morning is 26.
     */
    public static double getHoursByTime(long millis, int dayIndex, float timezone, int timeStep) {
        Calendar calendar = getCalendar(timezone);
        calendar.setTimeInMillis(millis - SLEEP_DAY_SHIFT_MILLIS);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (millis - calendar.getTimeInMillis()) / 3600000d;
    }

    /** Day of the week of the night starting at millis: 1 for Monday to 7 for Sunday. */
    public static int getCurrentWeek(long millis, float timezone, int timeStep) {
        Calendar calendar = getCalendar(timezone);
        calendar.setTimeInMillis(millis - SLEEP_DAY_SHIFT_MILLIS);
        return getWeekIndex(calendar) + 1;
    }

    /** The current week as weekYear * 100 + week of year. */
    public static int CurrentWeek(int timezone) {
        Calendar calendar = getCalendar(timezone);
        return calendar.getWeekYear() * 100 + calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /** Number of weeks (52 or 53) in the given week year. */
    public static int GetWeeksInYear(int year) {
        Calendar calendar = getCalendar(DEVICE_ZONE);
        calendar.clear();
        // 28 December always lies in the last week of its year.
        calendar.set(year, Calendar.DECEMBER, 28, 12, 0, 0);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /** Day of the month of the night starting at millis. */
    public static int getMontyDayByTime(long millis, float timezone, int dst) {
        Calendar calendar = getCalendar(timezone);
        calendar.setTimeInMillis(millis + dst - SLEEP_DAY_SHIFT_MILLIS);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The month of a time in seconds as year * 100 + month (1-12). */
    public static int Second2Month(int seconds, int timezone, int dst) {
        Calendar calendar = getCalendar(timezone);
        calendar.setTimeInMillis(seconds * 1000L + dst);
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
    }

    /** The time moved by a number of months (negative: back), as the calendar counts them. */
    public static long MonthAdd(long millis, int months, int timezone, int dst) {
        Calendar calendar = getCalendar(timezone);
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    /** The localized name of a month, 0 for January as Calendar.MONTH. */
    public static String getMonthName(Context context, int month) {
        return context.getString(MONTH_NAMES[((month % 12) + 12) % 12]);
    }

    /** Title of a month report; month is year * 100 + month (1-12). */
    public static String getMonthDate(Context context, int month) {
        int year = month / 100;
        int mon = month % 100;
        if (SleepUtil.isSimpleChinese()) {
            return year + "-" + StringUtil.DF_2.format(mon);
        }
        return getMonthName(context, mon - 1) + " " + year;
    }

    /** Title of a week report; week is weekYear * 100 + week: the Monday to Sunday dates. */
    public static String getWeekDate(Context context, int week) {
        int weekYear = week / 100;
        int weekOfYear = week % 100;
        Calendar calendar = getCalendar(DEVICE_ZONE);
        calendar.clear();
        calendar.setWeekDate(weekYear, weekOfYear, Calendar.MONDAY);
        String start = calendar.get(Calendar.YEAR) + "/" + StringUtil.DF_2.format(calendar.get(Calendar.MONTH) + 1)
                + "/" + StringUtil.DF_2.format(calendar.get(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        String end = StringUtil.DF_2.format(calendar.get(Calendar.MONTH) + 1)
                + "/" + StringUtil.DF_2.format(calendar.get(Calendar.DAY_OF_MONTH));
        return start + "-" + end;
    }

    /** Title of a day report: the date of a time in seconds, read in the given zone. */
    public static String getDayDate(int seconds, float timezone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        format.setTimeZone(toTimeZone(timezone));
        return format.format(new Date(seconds * 1000L));
    }

    /** Index of the calendar's weekday in the Monday-first week arrays: Monday 0 to Sunday 6. */
    public static int getWeekIndex(Calendar calendar) {
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static boolean isDeviceZone(float timezone) {
        return (int) timezone == DEVICE_ZONE;
    }

    private static TimeZone toTimeZone(float timezone) {
        if (isDeviceZone(timezone)) {
            return TimeZone.getDefault();
        }
        int offset = Math.round(timezone * 3600000f);
        int minutes = Math.abs(offset) / 60000;
        String id = String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", minutes / 60, minutes % 60);
        return new SimpleTimeZone(offset, id);
    }

    private static short[] timeInfo(Calendar calendar) {
        return new short[]{(short) calendar.get(Calendar.YEAR), (short) (calendar.get(Calendar.MONTH) + 1),
                (short) calendar.get(Calendar.WEEK_OF_YEAR), (short) calendar.get(Calendar.DAY_OF_MONTH),
                (short) calendar.getWeekYear()};
    }
}
