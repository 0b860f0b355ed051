/*
 * Question record shared by the bank, papers and student homework. It carries the question text,
 * answer and analysis, the student's answer and score, and the teacher's mark. Identity rests on
 * the numeric id alone: equals and hashCode ignore every other field, so two copies with different
 * content but the same id count as one question. The content fields, favourite flag and mark have
 * setters. Type, score, student score, student answer, count and options can only be read.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一道题（题库、试卷、学生作业共用）。
 * 作为 Intent 传递，列表也由 StorageUtil 保存。
 */
public class Question implements Serializable {

    private static final long serialVersionUID = 3540659593410847640L;

    /**
     * This is the only field used by equals and hashCode.
     */
    private int id;// 题目ID
    private String questionType;// 题型
    private String content;// 题目（HTML）
    private String requirements;// 要求
    private String mainPoint;// 要点（生字、背诵内容等）
    private String rightAnswer;
    private String analytical;// 解析
    /**
     * Kept as text rather than a boolean, so callers compare strings to read it.
     */
    private String isFavorite;// "Y"/"N"
    private int score;// 满分
    private int studentScore;// 学生得分
    private String studentAnswer;// 学生答案
    private int mark;// 老师给的分
    private int count;// 小题数量（阅读理解）
    private List<QuestionItem> questionItemList;// 选项

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRequirements() {
        return requirements;
    }

    public void setRequirements(String requirements) {
        this.requirements = requirements;
    }

    public String getMainPoint() {
        return mainPoint;
    }

    public void setMainPoint(String mainPoint) {
        this.mainPoint = mainPoint;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getAnalytical() {
        return analytical;
    }

    public void setAnalytical(String analytical) {
        this.analytical = analytical;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getScore() {
        return score;
    }

    public int getStudentScore() {
        return studentScore;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getCount() {
        return count;
    }

    public List<QuestionItem> getQuestionItemList() {
        return questionItemList;
    }

    // 同一道题按题目ID认出，列表重新加载后已选的题仍是选中的
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false. A subclass instance with the
        // same id counts as equal.
        return o instanceof Question && ((Question) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals: two copies with id 7 both hash
        // to 7, so HashSet and HashMap find the reloaded copy. Calling setId on an object already
        // held in a hash set leaves it in the wrong bucket.
        return id;
    }
}
