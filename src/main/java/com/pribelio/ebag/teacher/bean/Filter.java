/*
 * Holds one question-bank filter made of a type, a group key and a list of conditions, each set
 * and read through plain accessors with no checks.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.ArrayList;

/**
 * 题库筛选的一组条件，由页面组装。
 */
public class Filter {

    private String type;// 组名 groupName
    private String group;// 组键 keyGroup
    private ArrayList<Condition> conditions;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this filter; it is null
     * until setConditions is called.
     */
    public ArrayList<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(ArrayList<Condition> conditions) {
        this.conditions = conditions;
    }
}
