package com.cyvorio.teacher.modules.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具. Every timestamp taken here is in epoch seconds (the server's unit): callers holding
 * milliseconds divide by 1000 first. Dates are shown in the phone's time zone.
 *
 * The int and long overloads of formatTime mean different things: formatTime(long) is the clock
 * time of a timestamp, formatTime(int) is a duration in seconds.
 */
public class DateUtil {

    /** 日期, e.g. 2026.03.05 */
    public static final String PATTERN_DATE = "yyyy.MM.dd";
    /** 日期和时间, e.g. 2026.03.05 08:30 */
    public static final String PATTERN_DATE_TIME = "yyyy.MM.dd HH:mm";
    /** 时间, e.g. 08:30 */
    public static final String PATTERN_TIME = "HH:mm";

    public static String formatDate(long seconds) {
        return formatDate(seconds, PATTERN_DATE);
    }

    public static String formatDate(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    public static String formatDateTime(long seconds) {
        return formatDate(seconds, PATTERN_DATE_TIME);
    }

    /**
     * 时刻: the clock time of a timestamp in seconds.
     */
    public static String formatTime(long seconds) {
        return formatDate(seconds, PATTERN_TIME);
    }

    /**
     * 时刻: the clock time of a calendar.
     */
    public static String formatTime(Calendar calendar) {
        return new SimpleDateFormat(PATTERN_TIME, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 时长: a duration in seconds, e.g. 95 gives "1分35秒", 35 gives "35秒", 3725 gives
     * "1小时2分5秒". A negative duration counts as 0.
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (hours > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        sb.append(secs).append("秒");
        return sb.toString();
    }

    /**
     * 用时: a duration in seconds, as formatTime(int).
     */
    public static String formatDuration(int seconds) {
        return formatTime(seconds);
    }

    /**
     * 倒计时: the time left, in seconds, for "距…还有" texts. From one day up it shows days,
     * hours and minutes ("2天3小时5分"), from one hour up hours and minutes ("3小时5分"), below
     * that minutes and seconds ("5分9秒", or "9秒" under a minute). A negative value counts as 0.
     */
    public static String formatCountdown(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分";
        }
        if (hours > 0) {
            return hours + "小时" + minutes + "分";
        }
        if (minutes > 0) {
            return minutes + "分" + secs + "秒";
        }
        return secs + "秒";
    }
}
