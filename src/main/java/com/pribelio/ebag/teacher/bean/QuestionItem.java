/*
 * One option of a Question, holding only its text. It is Serializable, so it can be carried inside
 * a serialized Question.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * Question 的一个选项。
 */
public class QuestionItem implements Serializable {

    private static final long serialVersionUID = 503082219314454842L;

    private String content;

    public String getContent() {
        return content;
    }
}
