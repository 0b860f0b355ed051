/*
 * Wraps a single list of ClazzList entries behind a getter and setter that store and return the
 * same list reference.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.List;

public class ClazzListList {
    private List<ClazzList> clazzList;

    public List<ClazzList> getClazzList() {
        return clazzList;
    }

    public void setClazzList(List<ClazzList> clazzList) {
        this.clazzList = clazzList;
    }
}
