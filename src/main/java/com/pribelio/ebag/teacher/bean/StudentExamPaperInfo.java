/*
 * Read-only summary of one paper in the management list. It holds the id, title, status, class,
 * average score as text, creation date, duration, and the numbers of uncorrected and unsubmitted
 * papers.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 试卷管理列表的一项，Gson 从 body 数组读入。
 */
public class StudentExamPaperInfo {

    private int examPaperId;
    private String title;
    private String status;// "1" 为已考
    private String className;
    private String score;// 平均分
    private String createDate;
    /**
     * Measured in minutes, so 90 means an hour and a half.
     */
    private int examTime;// 考试时长（分钟）
    /**
     * Both counts are ints and default to 0 when the source leaves them out.
     */
    private int unCorrectCount;
    private int unSubmitCount;

    public int getExamPaperId() {
        return examPaperId;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getClassName() {
        return className;
    }

    public String getScore() {
        return score;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getExamTime() {
        return examTime;
    }

    public int getUnCorrectCount() {
        return unCorrectCount;
    }

    public int getUnSubmitCount() {
        return unSubmitCount;
    }
}
