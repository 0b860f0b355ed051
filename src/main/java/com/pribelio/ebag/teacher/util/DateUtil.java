/*
 * Formats dates with SimpleDateFormat in the default locale and shortens a full timestamp string
 * to its date part.
 */
package com.pribelio.ebag.teacher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * 当前时间，如 2016-05-12 10:20:30
     */
    public static String getCurrentTime() {
        return getFormatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 当前日期，如 2016-05-12
     */
    public static String getCurrentDate() {
        return getFormatDateTime(new Date(), "yyyy-MM-dd");
    }

    /**
     * 按格式返回当前日期
     */
    public static String getFormatDate(String pattern) {
        return getFormatDateTime(new Date(), pattern);
    }

    public static String getFormatDateTime(Date date, String pattern) {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe; an invalid pattern
        // throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 把"yyyy-MM-dd HH:mm:ss"格式的时间转为"yyyy-MM-dd"，无法解析时原样返回
     */
    public static String timeFormatDate(String time) {
        try {
            // parse reads from the start and ignores trailing text, so extra characters after the
            // seconds still parse.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            return getFormatDateTime(date, "yyyy-MM-dd");
        } catch (ParseException e) {
            return time;
        }
    }
}
