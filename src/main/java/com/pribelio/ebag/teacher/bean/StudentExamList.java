/*
 * Wraps a list of student papers together with the count of unfinished ones. Both can only be
 * read, and the list is null until a reader fills it.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.List;

/**
 * 学生作业列表，Gson 从 body 读入。
 */
public class StudentExamList {

    private List<StudentExam> studentExamList;
    private int unFinishedCount;

    public List<StudentExam> getStudentExamList() {
        return studentExamList;
    }

    public int getUnFinishedCount() {
        return unFinishedCount;
    }
}
