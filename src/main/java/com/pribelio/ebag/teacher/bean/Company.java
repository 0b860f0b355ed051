/*
 * Holds a company's name, image, introduction, id and status strings, plus paging values, as a
 * serializable bean. Each field is only stored and returned by its accessor pair, with no
 * validation or defaults.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class Company implements Serializable {
    /**
     * Serialization version constant; keep it unchanged so instances serialized earlier still
     * deserialize.
     */
    private static final long serialVersionUID = -1213921980972205035L;

    /**
     * companyName
     */
    private String companyName;
    /**
     * disabled
     */
    private String disabled;
    /**
     * id
     */
    private int id;
    /**
     * image
     */
    private String image;
    /**
     * introduce
     */
    private String introduce;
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
     * Returns image as stored, or null if setImage was never called.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * page and pageSize default to 0 until set, and any int, including negatives, is accepted.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDisabled() {
        return disabled;
    }

    public int getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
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
}
