/*
 * Carries one exam paper record for a class, with a finish count, a sum and paging values, as a
 * serializable bean whose fields are set and read only through paired accessors. Nothing here
 * links finishCount to sum or validates page and pageSize.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class ClassExamPaperList implements Serializable {
    /**
     * Fixed version number checked by Java serialization; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = -2554198958211922957L;

    /**
     * classId
     */
    private int classId;
    /**
     * disabled
     */
    private String disabled;
    /**
     * finishCount
     */
    private int finishCount;
    /**
     * page
     */
    private int page;
    /**
     * pageSize
     */
    private int pageSize;
    /**
     * removed
     */
    private String removed;
    /**
     * sum
     */
    private int sum;

    public void setClassId(int classId) {
        this.classId = classId;
    }

    /**
     * disabled is kept as a String, so no parsing or defaulting happens here, and null stays null.
     */
    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getClassId() {
        return classId;
    }

    public String getDisabled() {
        return disabled;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getRemoved() {
        return removed;
    }

    public int getSum() {
        return sum;
    }


}
