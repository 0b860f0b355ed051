/*
 * One city with its display name, code and nested county list. Nothing in this class fills or
 * changes them, because it has only getters.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.List;

/**
 * 城市: {"text","value","county":[...]}。
 */
public class Regions {

    private String text;// 名称
    private String value;// 编码
    private List<County> county;// 县/区列表

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public List<County> getCounty() {
        return county;
    }
}
