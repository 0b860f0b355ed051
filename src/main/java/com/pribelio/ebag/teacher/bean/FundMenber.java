/*
 * Holds a position name with a count, an id, status strings, paging values and a list of
 * FundMemberVoList entries, as a serializable bean. The accessors only store and return fields.
 * count is set independently of fundMemberVoList, so nothing here keeps it equal to the list's
 * size.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class FundMenber implements Serializable {
    /**
     * Serialization version constant; keep it fixed so earlier serialized instances still load.
     */
    private static final long serialVersionUID = 435459573334799564L;

    /**
     * count
     */
    private int count;
    /**
     * disabled
     */
    private String disabled;
    /**
     * fundMemberVoList
     */
    private List<FundMemberVoList> fundMemberVoList;
    /**
     * id
     */
    private int id;
    /**
     * page
     */
    private int page;
    /**
     * pageSize
     */
    private int pageSize;
    /**
     * positionName
     */
    private String positionName;
    /**
     * removed
     */
    private String removed;

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    /**
     * Keeps the given list reference, not a copy; null is accepted and returned by
     * getFundMemberVoList.
     */
    public void setFundMemberVoList(List<FundMemberVoList> fundMemberVoList) {
        this.fundMemberVoList = fundMemberVoList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Stores the name as given, including null or empty strings.
     */
    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public int getCount() {
        return count;
    }

    public String getDisabled() {
        return disabled;
    }

    public List<FundMemberVoList> getFundMemberVoList() {
        return fundMemberVoList;
    }

    public int getId() {
        return id;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getRemoved() {
        return removed;
    }
}
