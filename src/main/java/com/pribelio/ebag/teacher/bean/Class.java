/*
 * A plain mutable holder for one class group, built in code rather than parsed. Every field starts
 * null until its setter runs, and the student list is kept by reference, so changes to it show
 * through getStuList.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.ArrayList;

/**
 * 班级分组（班级名称及其学生），由页面自己组装。
 */
public class Class {

    private String name;// 班级名称
    private String number;// 人数文字
    private String classNo;// 验证码文字
    private ArrayList<Student> stuList;// 学生列表

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getClassNo() {
        return classNo;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }

    public ArrayList<Student> getStuList() {
        return stuList;
    }

    public void setStuList(ArrayList<Student> stuList) {
        this.stuList = stuList;
    }
}
