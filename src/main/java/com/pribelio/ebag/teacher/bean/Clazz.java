/*
 * A mutable class group assembled by the caller. Both lists start null and are kept by reference,
 * and fields are only written through setters, so nothing is derived. id has a setter but no
 * getter in this class.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.List;

/**
 * 批改列表里的班级分组，由页面按 classId 组装。
 * stuList 用于作业（StudentExam），examList 用于随堂历史（ExamPaperVo）。
 */
public class Clazz {

    private int id;// 班级ID
    private String className;
    private List<StudentExam> stuList;
    private List<ExamPaperVo> examList;

    public void setId(int id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<StudentExam> getStuList() {
        return stuList;
    }

    public void setStuList(List<StudentExam> stuList) {
        this.stuList = stuList;
    }

    public List<ExamPaperVo> getExamList() {
        return examList;
    }

    public void setExamList(List<ExamPaperVo> examList) {
        this.examList = examList;
    }
}
