/*
 * A read-only province entry filled by Gson from matching field names; regions stays null when the
 * JSON omits it.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.List;

/**
 * 省份: {"text","value","regions":[...]}。
 */
public class Cities {

    private String text;// 名称
    private String value;// 编码
    private List<Regions> regions;// 城市列表

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public List<Regions> getRegions() {
        return regions;
    }
}
