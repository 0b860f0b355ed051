/*
 * Decides whether a string holds no real value. For example, " NULL " trims to "NULL" and counts
 * as empty.
 */
package com.pribelio.ebag.teacher.util;

/**
 * 字符串工具
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 为null、去掉首尾空白后为空、或为"null"时返回true
     */
    public static boolean isEmptyPlus(String str) {
        if (str == null) {
            return true;
        }
        String s = str.trim();
        return s.length() == 0 || "null".equalsIgnoreCase(s);
    }
}
