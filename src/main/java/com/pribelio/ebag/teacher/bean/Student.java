/*
 * Mutable holder for one student's nickname, avatar address, class id and class name. Each is set
 * and read through accessors without checks. classId is a String here, unlike the numeric class
 * ids in other types of this package.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 班级里的学生，由页面从 userList 的 JSON 项组装。
 */
public class Student {

    private String name;// 昵称
    private String headImage;// 头像地址
    private String classId;
    private String className;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
