/*
 * One option of a Homework question, holding only its text. It has the same shape as QuestionItem
 * but is a separate type.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * Homework 的一个选项。
 */
public class QuestionItemList implements Serializable {

    private static final long serialVersionUID = 500548430313228053L;

    private String content;

    public String getContent() {
        return content;
    }
}
