/*
 * Read-only record of one homework question: its id, score, HTML content, requirements, right
 * answer, analysis and options. Fields are exposed only through getters. It is Serializable, and
 * so is its option type, so the whole question can be passed on with its options.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作业里的一道题（HomeworkList 的 questionList 的一项）。
 */
public class Homework implements Serializable {

    private static final long serialVersionUID = 602695468846350744L;

    private int id;
    private int score;// 分值
    private String content;// 题目（HTML）
    private String requirements;// 要求
    private String rightAnswer;
    private String analytical;// 解析
    /**
     * No constructor or setter fills this list, so it is null unless a reader sets the field
     * directly.
     */
    private List<QuestionItemList> questionItemList;// 选项

    public int getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public String getRequirements() {
        return requirements;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public String getAnalytical() {
        return analytical;
    }

    public List<QuestionItemList> getQuestionItemList() {
        return questionItemList;
    }
}
