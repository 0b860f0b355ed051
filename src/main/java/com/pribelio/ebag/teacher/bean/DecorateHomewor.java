/*
 * A read-only record of one assigned homework, filled by Gson from field names. The ids default to
 * 0 when missing, and the date stays a raw string.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 已布置的作业，Gson 从 body 数组读入。
 */
public class DecorateHomewor {

    private int examPaperId;
    private int studentId;
    private String subjectType;
    private String title;
    private String createDate;// 布置时间

    public int getExamPaperId() {
        return examPaperId;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateDate() {
        return createDate;
    }
}
