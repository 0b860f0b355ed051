/*
 * Holds an id, a name and a score. The two-argument constructor sets name and score and leaves id
 * at 0. The no-argument one leaves every field at its default for the setters to fill. name has no
 * setter, so in code only that constructor gives it a value.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 一道题的得分（id 为题目ID），或一项评分（name 为名称）。
 * 作为 Intent 的 "score"/"score_list" 传递。
 */
public class Score implements Serializable {

    private static final long serialVersionUID = 1613725309866868677L;

    private int id;
    private String name;
    private int score;

    public Score() {
    }

    public Score(String name, int score) {
        this.name = name;
        this.score = score;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
