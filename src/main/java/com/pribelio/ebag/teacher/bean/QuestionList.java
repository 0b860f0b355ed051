/*
 * Wrapper around a single list of questions, which can only be read and stays null until a reader
 * fills it.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.List;

/**
 * 题目列表，Gson 从 body 读入。
 */
public class QuestionList {

    private List<Question> questionList;

    public List<Question> getQuestionList() {
        return questionList;
    }
}
