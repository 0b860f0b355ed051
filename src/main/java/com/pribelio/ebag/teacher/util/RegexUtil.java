/*
 * Checks mobile numbers against one precompiled pattern, and null returns false instead of
 * throwing.
 */
package com.pribelio.ebag.teacher.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {

    /** 手机号：1开头，第二位3-9，共11位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private RegexUtil() {
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
