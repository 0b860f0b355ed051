/*
 * An exam paper record that both Gson and page code can fill. Most fields have setters, yet only
 * id, title, score, classId and className can be read back here, so type, grade, subjectType,
 * isFavorite, disabled, removed and tplId are write-only through this class.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 试卷信息（StudentExam 的 examPaperVo；随堂历史列表的一项）。
 * 批改页面把 StudentExam 用 Gson 转成 JSON 再按这些字段名读回，所以字段名就是 JSON 键名。
 */
public class ExamPaperVo implements Serializable {

    private static final long serialVersionUID = 4018855630360180547L;

    private int id;// 试卷ID
    private String title;
    private String type;
    private String grade;
    private String subjectType;
    private String isFavorite;
    private String disabled;
    private String removed;
    private int score;// 总分
    private int tplId;
    /**
     * This is boxed, so a missing classId stays null instead of 0. Unboxing it into an int throws
     * NullPointerException when it is null.
     */
    private Integer classId;
    private String className;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTplId(int tplId) {
        this.tplId = tplId;
    }

    public Integer getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }
}
