/*
 * Formats millisecond timestamps as date strings, and chooses between a relative phrase and a full
 * date by comparing a timestamp with the current time.
 */
package com.ixsafen.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具，参数都是毫秒
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 当前时间（毫秒）
     */
    public static long getCurrentMilliseconds() {
        return System.currentTimeMillis();
    }

    /**
     * @return yyyy-MM-dd HH:mm
     */
    public static String getDateHourFromMilliseconds(long milliseconds) {
        return format("yyyy-MM-dd HH:mm", milliseconds);
    }

    /**
     * @return yyyy-MM-dd
     */
    public static String getDateFromLong(long milliseconds) {
        return format("yyyy-MM-dd", milliseconds);
    }

    /**
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getStringDateFromMilliseconds(long milliseconds) {
        return format("yyyy-MM-dd HH:mm:ss", milliseconds);
    }

    /**
     * 相对时间：刚刚、N分钟前、N小时前，一天以上显示日期
     */
    public static String formatMyTweetDetailTime(long milliseconds) {
        // A future timestamp gives a negative diff and falls through to the full date.
        long diff = getCurrentMilliseconds() - milliseconds;
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        } else if (diff >= 0 && diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff >= 0 && diff < DAY) {
            // Integer division truncates: 90 minutes ago gives "1小时前"; from 24 hours on the date
            // is shown.
            return diff / HOUR + "小时前";
        }
        return getDateHourFromMilliseconds(milliseconds);
    }

    private static String format(String pattern, long milliseconds) {
        // A new formatter is built for each call and uses the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(milliseconds));
    }
}
