/*
 * Result codes for returning screens, each 256 plus a small offset (RE_LOGIN = 257, REG_SUCCESS =
 * 262, CHILD = 263), so none equals the platform's RESULT_OK (-1) or RESULT_CANCELED (0).
 */
package com.pribelio.ebag.teacher.common;

public class IntentResult {
    /* 重新登录 */
    public static final int RE_LOGIN = 1 << 8 | 1;
    /* 关闭界面 */
    public static final int CLOSE = 1 << 8 | 2;
    /* 重新加载列表数据 */
    public static final int RE_LOAD = 1 << 8 | 3;
    /* 批改完成 提交 */
    public static final int OK = 1 << 8 | 4;
    /* 提交 */
    public static final int SUBMIT = 1 << 8 | 5;
    /* 班级信息获取 */
    public static final int CHILD= 1 << 8 | 7;
    /* 注册成功 */
    public static final int REG_SUCCESS= 1 << 8 | 6;
}
