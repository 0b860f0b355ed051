/*
 * Holds one pending-correction homework record, filled by Gson from field names. It offers only
 * getters, and its fixed serialVersionUID lets it be passed as a Serializable extra.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 待批改的一次作业（按班级分组显示）。
 * Gson 从 BATCH_LIST 返回的 body 数组的每一项读入。
 */
public class BatchStudentExam implements Serializable {

    private static final long serialVersionUID = 1021998996851609440L;

    private int id;// 班级作业ID（classExamPaperId）
    private int examPaperId;// 试卷ID
    private String className;// 班级名称
    private String createDate;// 布置时间 yyyy-MM-dd...
    private int unFinishCount;

    public int getId() {
        return id;
    }

    public int getExamPaperId() {
        return examPaperId;
    }

    public String getClassName() {
        return className;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getUnFinishCount() {
        return unFinishCount;
    }
}
