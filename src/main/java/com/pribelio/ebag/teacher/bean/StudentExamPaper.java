/*
 * Read-only record of one student's paper. It holds the ids and name, the total score and
 * wrong-question count as text, the teacher, parent and other remarks, and six separate int part
 * scores. The type has no setters.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 学生作业试卷（Workpaper 的 studentExamPaper；studentExamPaperList 的一项）。
 * score 与 errorQuestionCount 为字符串，未提交时 score 为空。
 */
public class StudentExamPaper implements Serializable {

    private static final long serialVersionUID = 3902171507850677743L;

    /**
     * A new instance also starts at 0, so an unfilled object reads the same as one with no paper.
     */
    private int id;// 学生试卷ID，0 表示没有
    private int examPaperId;
    private String studentName;
    /**
     * Because it is text and can be empty, Integer.parseInt would throw NumberFormatException on
     * it unless emptiness is checked first.
     */
    private String score;// 总分
    private String errorQuestionCount;// 错题数量
    private String signature;// 老师评语
    private String remark;
    private String parentRemark;// 家长评语
    /**
     * The six part scores are ints that default to 0, so a missing value looks the same as a real
     * score of 0.
     */
    private int sxScore;
    private int lxScore;
    private int ldScore;
    private int mxScore;
    private int zwScore;
    private int txScore;

    public int getId() {
        return id;
    }

    public int getExamPaperId() {
        return examPaperId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getScore() {
        return score;
    }

    public String getErrorQuestionCount() {
        return errorQuestionCount;
    }

    public String getSignature() {
        return signature;
    }

    public String getRemark() {
        return remark;
    }

    public String getParentRemark() {
        return parentRemark;
    }

    public int getSxScore() {
        return sxScore;
    }

    public int getLxScore() {
        return lxScore;
    }

    public int getLdScore() {
        return ldScore;
    }

    public int getMxScore() {
        return mxScore;
    }

    public int getZwScore() {
        return zwScore;
    }

    public int getTxScore() {
        return txScore;
    }
}
