/*
 * A read-only leaf of the region data: a display name and its code, both strings.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 县/区: {"text","value"}。
 */
public class County {

    private String text;// 名称
    private String value;// 编码

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
