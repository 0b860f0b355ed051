package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 字典项（课程类型、年级），与 Published 同形：keyName 为显示名，keyValue/keyString 为值。
 * 年级保存在 StorageUtil 里，也作为 Intent 的 "grade" 传递。
 */
public class CourseType implements Serializable {

    private static final long serialVersionUID = 4067626481105192287L;

    private int id;
    private String keyName;// 名称
    private String keyValue;// 值
    private String keyString;// 年级值

    public int getId() {
        return id;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public String getKeyString() {
        return keyString;
    }

    public void setKeyString(String keyString) {
        this.keyString = keyString;
    }
}
