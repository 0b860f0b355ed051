/*
 * Aggregates totals, a list of ClassExamPaperList records and a list of StudentExam records into
 * one serializable object. The four int totals are independent fields. Nothing computes
 * totalFinishCount or totalPages from the lists, so they only agree if whoever fills the object
 * keeps them consistent.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class CorrectHomework implements Serializable {
    private static final long serialVersionUID = -7755429487678582046L;
    /** totalCount */
    private int totalCount;
    /** totalFinishCount */
    private int totalFinishCount;
    /** totalPages */
    private int totalPages;
    /** totalSum */
    private int totalSum;
    /** classExamPaperList */
    private List<ClassExamPaperList> classExamPaperList;
    /** studentExamList */
    private List<StudentExam> studentExamList;

    /**
     * Assigns directly; the count is not checked against the size of either list.
     */
    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }
    public void setTotalSum(int totalSum)
    {
        this.totalSum = totalSum;
    }
    public void setTotalPages(int totalPages)
    {
        this.totalPages = totalPages;
    }
    public void setTotalFinishCount(int totalFinishCount)
    {
        this.totalFinishCount = totalFinishCount;
    }
    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalFinishCount() {
        return totalFinishCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalSum() {
        return totalSum;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getClassExamPaperList.
     */
    public void setClassExamPaperList(List<ClassExamPaperList> classExamPaperList) {
        this.classExamPaperList = classExamPaperList;
    }

    public List<ClassExamPaperList> getClassExamPaperList() {
        return classExamPaperList;
    }

    public List<StudentExam> getStudentExamList() {
        return studentExamList;
    }

    public void setStudentExamList(List<StudentExam> studentExamList) {
        this.studentExamList = studentExamList;
    }


}
