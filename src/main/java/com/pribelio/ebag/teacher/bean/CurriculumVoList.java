/*
 * Describes one node of a nested tree: each instance carries its own curriculumVoList of child
 * instances, along with code, level, name and pid strings and paging values. Its id field is
 * exposed only through getBookTocId and setBookTocId; there is no getId or setId.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CurriculumVoList implements Serializable {
    /**
     * Serialization version constant; the recursive child list is serialized together with its
     * parent.
     */
    private static final long serialVersionUID = 917269241570974219L;
    /**
     * bookTocId
     */
    private int id;
    /**
     * code
     */
    private String code;
    /**
     * curriculumVoList
     */
    private ArrayList<CurriculumVoList> curriculumVoList;
    /**
     * disabled
     */
    private String disabled;
    /**
     * level
     */
    private String level;
    /**
     * name
     */
    private String name;
    /**
     * page
     */
    private int page;
    /**
     * pageSize
     */
    private int pageSize;
    /**
     * pid
     */
    private String pid;
    /**
     * removed
     */
    private String removed;

    /**
     * Writes the id field, so a mapper that binds by accessor names sees this property as
     * bookTocId, while one that binds by field names sees id.
     */
    public void setBookTocId(int bookTocId) {
        this.id = bookTocId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The list holds children of the same type, so a tree of any depth can be built; a null list
     * means no children were set.
     */
    public void setCurriculumVoList(ArrayList<CurriculumVoList> curriculumVoList) {
        this.curriculumVoList = curriculumVoList;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * pid and level are Strings and are stored without parsing.
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public int getBookTocId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public ArrayList<CurriculumVoList> getCurriculumVoList() {
        return curriculumVoList;
    }

    public String getDisabled() {
        return disabled;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getPid() {
        return pid;
    }

    public String getRemoved() {
        return removed;
    }

}
