/*
 * Serializable school entry with an id and a name, both settable, so a placeholder entry can be
 * built in code and passed along.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 学校，作为 Intent 的 "school" 传递。
 */
public class SchoolList implements Serializable {

    private static final long serialVersionUID = 4402587319728480887L;

    /**
     * A new instance starts at 0, not -1, so the create-school marker must be set explicitly with
     * setId(-1).
     */
    private int id;// 学校ID，-1 表示“创建学校”
    private String schoolName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
