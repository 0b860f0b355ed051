/*
 * Wraps one list of HomeworkProgress entries in a serializable object. The setter stores the
 * caller's list reference and the getter returns it unchanged, so null stays null.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class HomeworkProgressList implements Serializable{
    private List<HomeworkProgress> homeworkProgresses;

    private static final long serialVersionUID = -7365076296421707100L;

    public List<HomeworkProgress> getHomeworkProgresses() {
        return homeworkProgresses;
    }

    public void setHomeworkProgresses(List<HomeworkProgress> homeworkProgresses) {
        this.homeworkProgresses = homeworkProgresses;
    }
}
