/*
 * Turns dates and item times into the text that list rows and cards show, building a
 * Chinese-locale SimpleDateFormat on each call. getRefrshTime first normalises the input through
 * parse, which accepts a unix time or one of three date layouts. It then writes either a relative
 * age or the caller's format.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of list items and cards as display text.
 */
public class DataConvertUtil {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** Now in the given format. */
    public static String getNowTime(String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    /** The week day ("星期一" ...) of a date written in the given format. */
    public static String dayForWeek(String date, String format) throws Exception {
        Calendar c = Calendar.getInstance();
        // A date that doesn't match the format throws ParseException to the caller.
        c.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(date));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the table
        // from 0.
        return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * An item time (a unix time in seconds or milliseconds, or "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd
     * HH:mm" or "yyyy-MM-dd") in the given format. With type 1 a time of the last day reads
     * "刚刚", "N分钟前" or "N小时前" instead. Text that is no time is returned as it is.
     */
    public static String getRefrshTime(String time, String format, int type) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        if (type == 1) {
            // For example, a time 90 minutes ago gives 90, shown as 1小时前 because 90 / 60 is 1. A
            // future time gives a negative count and falls through to the format.
            long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
            if (minutes >= 0 && minutes < 24 * 60) {
                return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
            }
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        time = time.trim();
        // Nine or ten digits are taken as seconds and eleven to thirteen as milliseconds, so
        // 1500000000 is multiplied by 1000.
        if (time.matches("\\d{9,13}")) {
            long t = Long.parseLong(time);
            return new Date(time.length() > 10 ? t : t * 1000);
        }
        // The patterns go from longest to shortest because SimpleDateFormat parses a prefix, so
        // trying "yyyy-MM-dd" first would drop the time of day.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            } catch (ParseException e) {
            }
        }
        return null;
    }
}
