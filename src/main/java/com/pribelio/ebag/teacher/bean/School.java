/*
 * name is a public field written directly for list entries, while the result list can only be read
 * through its getter.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.List;

/**
 * 学校查询结果（Gson 读入 schoolList），也用作学校列表的一项（name）。
 */
public class School {

    public String name;// 学校名称
    private List<SchoolList> schoolList;

    public List<SchoolList> getSchoolList() {
        return schoolList;
    }
}
