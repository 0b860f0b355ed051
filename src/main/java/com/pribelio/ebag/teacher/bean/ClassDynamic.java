/*
 * Holds one page of Dynamic entries for a class together with paging totals. Each field is read
 * and written only through its plain getter and setter, and no method relates totalCount to
 * totalPages or checks the list against them.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassDynamic implements Serializable{
    private static final long serialVersionUID = 1617592977061076157L;
    private ArrayList<Dynamic> dynamicList;
    private int classId;
    private int totalCount;
    private int totalPages;

    /**
     * Exposes the serialization version constant statically, so it belongs to the class rather
     * than to any instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public ArrayList<Dynamic> getDynamicList() {
        return dynamicList;
    }

    public int getClassId() {
        return classId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setDynamicList(ArrayList<Dynamic> dynamicList) {
        this.dynamicList = dynamicList;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
