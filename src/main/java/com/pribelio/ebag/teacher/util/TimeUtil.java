/*
 * Compares two timestamp strings by parsing both with one fixed pattern.
 */
package com.pribelio.ebag.teacher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间比较
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * 比较两个"yyyy-MM-dd HH:mm:ss"格式的时间
     *
     * @return date2 晚于 date1 时返回true；任何一个无法解析时返回false
     */
    public static boolean compareDate(String date1, String date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // A new format is made on each call, since SimpleDateFormat is not thread-safe. parse
        // ignores any text after a complete match.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date d1 = format.parse(date1);
            Date d2 = format.parse(date2);
            // Equal times return false, and only a strictly later date2 returns true.
            return d2.after(d1);
        } catch (ParseException e) {
            return false;
        }
    }
}
