/*
 * Holds one entry for a class, with a classId, content text, a uri, the creator's createBy,
 * nickname and headUrl, a createDate, status strings and paging values, as a serializable bean.
 * Each accessor only stores or returns its field. Nothing validates the uri or keeps createBy and
 * nickname in agreement.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class PhotoAlbum implements Serializable {
    /**
     * Serialization version constant; keep it fixed so earlier serialized instances still load.
     */
    private static final long serialVersionUID = -2999691263331713873L;
    /**
     * classId
     */
    private int classId;
    /**
     * content
     */
    private String content;
    /**
     * createBy
     */
    private String createBy;
    /**
     * createDate
     */
    private String createDate;
    /**
     * disabled
     */
    private String disabled;
    /**
     * headUrl
     */
    private String headUrl;
    /**
     * id
     */
    private int id;
    /**
     * nickname
     */
    private String nickname;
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
     * uri
     */
    private String uri;

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Returns headUrl as stored, or null if it was never set.
     */
    public String getHeadUrl() {
        return headUrl;

    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * createBy is a String while classId and id are ints, so an unset createBy reads as null but
     * unset ids read as 0.
     */
    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public int getClassId() {
        return classId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDisabled() {
        return disabled;
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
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

    public String getUri() {
        return uri;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * page and pageSize accept any int, including 0 and negatives.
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

    /**
     * Stores the uri string unchanged, with no parsing or format check.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }


}
