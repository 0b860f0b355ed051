/*
 * Holds one timetable entry as a mutable bean with a getter and setter per field. TimeTableView
 * sizes its grid from week and endnum and writes name into the cells from startnum to endnum.
 */
package com.pribelio.ebag.teacher.custom;

import java.io.Serializable;

/**
 * 课程表中的一节课：week 为星期几（1 为周一），startnum 到 endnum 为第几节（含两端）。
 * Serializable so lists of it can be passed in fragment arguments.
 */
public class TimeTableModel implements Serializable {

    /**
     * TimeTableView reads only name, week, startnum and endnum; id is carried along unused there.
     */
    private int id;
    private String name;
    private int week;
    private int startnum;
    private int endnum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getStartnum() {
        return startnum;
    }

    public void setStartnum(int startnum) {
        this.startnum = startnum;
    }

    public int getEndnum() {
        return endnum;
    }

    public void setEndnum(int endnum) {
        this.endnum = endnum;
    }
}
