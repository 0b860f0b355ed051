/*
 * Wraps one list of Homework items, stored under the name questionList, in a serializable object.
 * The getter returns the same list reference that the setter stored.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class HomeworkList implements Serializable {


    private static final long serialVersionUID = 6883333500796146455L;
    private List<Homework> questionList;

    public List<Homework> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Homework> questionList) {
        this.questionList = questionList;
    }


}
