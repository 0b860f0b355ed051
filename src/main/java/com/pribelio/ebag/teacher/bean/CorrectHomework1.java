/*
 * Wraps one list of StudentExam records in a serializable object, storing and returning the same
 * list reference through its accessors.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class CorrectHomework1 implements Serializable {


    private static final long serialVersionUID = -5421343818343506212L;
    private List<StudentExam> list;

    public List<StudentExam> getList() {
        return list;
    }

    public void setList(List<StudentExam> list) {
        this.list = list;
    }
}
