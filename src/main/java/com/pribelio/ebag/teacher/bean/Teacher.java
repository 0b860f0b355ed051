/*
 * Mutable holder for one teacher of a class, with id, name, school, subject name, grade and class
 * name all kept as Strings and set through setters.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 班级的老师，由页面从 JSON 组装。
 */
public class Teacher {

    /**
     * A String id, unlike the int id in User.
     */
    private String id;
    private String name;
    private String school;
    private String subjectType;// 科目名称
    private String grade;
    private String className;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    /**
     * grade can be set but has no getter in this type.
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
