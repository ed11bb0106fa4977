/*
 * Formats timestamps and durations for display. The date and time parts use the fixed zone
 * GMT+08:00, while the "今天" and "明天" labels come from day checks in the device's own zone.
 * formatDateWithRelativeDay combines splitDateTime with getRelativeDayLabel, and
 * formatFullDateTime combines formatDate, getWeekdayLabel and formatTime. getWeekdayLabel measures
 * against a caller-given reference time rather than the current clock.
 */
package com.calmevex.student4.util;

import android.text.format.DateUtils;
import android.text.format.Time;

import com.calmevex.student4.R;

import app.util.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter {
    /**
     * 带可读日期，如 yyyy-MM-dd 今天 HH:mm，yyyy-MM-dd 周二 HH:mm
     */
    public static String formatDateWithRelativeDay(long milliseconds) {
        // The array holds date, time and weekday; the weekday is used only when the timestamp is
        // neither today nor tomorrow.
        String[] dateAndTime = splitDateTime(milliseconds);
        String relativeDate = getRelativeDayLabel(milliseconds, dateAndTime[2]);

        // For example, a time today gives "2020-01-02 今天 09:30", because the label already has a
        // space on each side.
        return dateAndTime[0] + relativeDate + dateAndTime[1];
    }

    /**
     * 秒转换[mm:ss]
     */
    public static String formatDuration(int seconds) {
        // Zero and negative inputs both give "00:00".
        if (seconds <= 0) {
            return "00:00";
        }
        // 分
        int min = seconds / 60;
        if (min > 0) {
            seconds -= min * 60;
        }

        StringBuilder result = new StringBuilder();
        result.append(min >= 10 ? min + "" : "0" + min)
                .append(":")
                .append(seconds >= 10 ? seconds + "" : "0" + seconds);
        return result.toString();
    }

    /**
     * 日期：yyyy-MM-dd
     *
     * @param date 时间戳
     */
    public static String formatDate(long date) {
        final Date mDate = new Date(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return simpleDateFormat.format(mDate);
    }

    /**
     * 时间分割为[日期, 时间, 星期]字符串数组
     */
    public static String[] splitDateTime(long milliseconds) {
        final Date mDate = new Date(milliseconds);
        // No Locale is passed here, so the weekday text from "E" follows the device's default
        // locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm E");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = simpleDateFormat.format(mDate);
        // Splitting on spaces yields [date, time, weekday] only while the weekday text itself has
        // no space in it.
        String[] dateAndTime = date.split(" ");

        return dateAndTime;
    }

    /**
     * 是否是今明天，若不是则返回星期...
     */
    public static String getRelativeDayLabel(long milliseconds, String weekday) {
        String relativeDate = " " + weekday + " ";
        if (DateUtils.isToday(milliseconds)) {
            relativeDate = " 今天 ";
        } else if (DateUtils.isToday(milliseconds - 24 * 60 * 60 * 1000)) {
            relativeDate = " 明天 ";
        }

        return relativeDate;
    }

    /**
     * 时间：HH:mm
     */
    public static String formatTime(long date) {
        final Date mDate = new Date(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm",
                Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return simpleDateFormat.format(mDate);
    }

    /**
     * 是否同一天
     */
    public static boolean isSameDay(long fromDate, long date) {
        // android.text.format.Time uses the device's default time zone here, so two timestamps are
        // on the same day when their local year, month and day of month all match.
        Time fromTime = new Time();
        fromTime.set(fromDate);
        int fromY = fromTime.year;
        int fromM = fromTime.month;
        int fromD = fromTime.monthDay;
        Time toTime = new Time();
        toTime.set(date);
        int toY = toTime.year;
        int toM = toTime.month;
        int toD = toTime.monthDay;
        return fromY == toY && fromM == toM && fromD == toD;
    }

    /**
     * 合理化显示秒
     *
     * @param ss 秒
     * @return 格式化后的时分秒
     */
    public static String formatRankTime(int ss) {
        // For example, 3725 seconds gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3600 − 120 = 5
        // seconds. The first non-zero unit picks which of the three string resources is used.
        long numberOfHours = ss / 3600;
        long numberOfMinutes = ss / 60 - numberOfHours * 60;
        long numberOfSeconds = ss - numberOfHours * 60 * 60 - numberOfMinutes * 60;
        String timeString;
        if (numberOfHours > 0) {
            timeString = ResourceUtils.getFormattedString(R.string.review_rank_time_1,
                    numberOfHours,
                    numberOfMinutes,
                    numberOfSeconds);
        } else if (numberOfMinutes > 0) {
            timeString = ResourceUtils.getFormattedString(R.string.review_rank_time_2,
                    numberOfMinutes,
                    numberOfSeconds);
        } else {
            timeString = ResourceUtils.getFormattedString(R.string.review_rank_time_3,
                    numberOfSeconds);
        }
        return timeString;
    }

    /**
     * 获取时刻对应的星期几，当天或次日时返回今天/明天
     *
     * @param day     当前时刻
     * @param dayTime 时间戳
     * @return 星期几
     */
    public static String getWeekdayLabel(long day, long dayTime) {
        Calendar cal = Calendar.getInstance();
        Date date = new Date(dayTime);
        cal.setTime(date);
        String weekday;
        // Calendar numbers days from 1 for Sunday to 7 for Saturday, so 7 falls into the default
        // branch. The Calendar uses the device time zone, unlike the GMT+08:00 formatters.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                weekday = "周日";
                break;
            case 2:
                weekday = "周一";
                break;
            case 3:
                weekday = "周二";
                break;
            case 4:
                weekday = "周三";
                break;
            case 5:
                weekday = "周四";
                break;
            case 6:
                weekday = "周五";
                break;
            default:
                weekday = "周六";
        }
        // The checks run against the day argument rather than the current clock; dayTime counts as
        // tomorrow when dayTime minus 24 hours falls on the same day as day.
        if (isSameDay(day, dayTime)) {
            weekday = "今天";
        } else if (isSameDay(day, dayTime - 24 * 60 * 60 * 1000)) {
            weekday = "明天";
        }
        return weekday;
    }

    /**
     * 时间戳转完整的时间字符串 yyyy-MM-dd 周三 HH:mm
     *
     * @param day     当前时刻
     * @param dayTime 时间戳
     */
    public static String formatFullDateTime(long day, long dayTime) {
        // The date and time come from the GMT+08:00 formatters, while the middle label comes from
        // the device-zone checks in getWeekdayLabel.
        return formatDate(dayTime) + " " + getWeekdayLabel(day, dayTime) + " " +
                formatTime(dayTime);
    }
}
