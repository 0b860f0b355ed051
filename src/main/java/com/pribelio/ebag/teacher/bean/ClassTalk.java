/*
 * Models one class message with its text, author details, creation date, like count and paging
 * values, plus three attached lists of MsgAliyun items, MsgImg items and Comment entries. All
 * state lives in private fields reached through getter and setter pairs with no logic. List
 * references are stored and returned as is, so any change a caller makes to a returned list also
 * changes this object. createDate is kept as a String, so no date parsing or validation happens
 * here.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class ClassTalk implements Serializable {
    /**
     * aliyunList
     */
    private List<MsgAliyun> aliyunList;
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
     * disList
     */
    private List<Comment> disList;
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
     * imgList
     */
    private List<MsgImg> imgList;
    /**
     * likeCount
     */
    private int likeCount;
    /**
     * nickName
     */
    private String nickName;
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
     * urlList
     */
    private String urlList;
    /**
     * userId is an int while createBy is a String; the two are set independently and nothing keeps
     * them in agreement.
     */
    private int userId;

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Sets the count directly, with no increment or bounds check, so negative values are accepted.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public List<MsgAliyun> getAliyunList() {
        return aliyunList;
    }

    public int getClassId() {
        return classId;
    }

    public String getContent() {
        return content;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<Comment> getDisList() {
        return disList;
    }

    public String getDisabled() {
        return disabled;
    }

    public int getId() {
        return id;
    }

    public List<MsgImg> getImgList() {
        return imgList;
    }

    public String getNickName() {
        return nickName;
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

    /**
     * urlList is a single String, not a List like the other list fields, and it is returned
     * without any splitting.
     */
    public String getUrlList() {
        return urlList;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAliyunList(List<MsgAliyun> aliyunList) {
        this.aliyunList = aliyunList;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Stores the given list reference, which may be null; getDisList then returns null too.
     */
    public void setDisList(List<Comment> disList) {
        this.disList = disList;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgList(List<MsgImg> imgList) {
        this.imgList = imgList;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * page and pageSize are stored without checks, so zero or negative values pass through.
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

    public void setUrlList(String urlList) {
        this.urlList = urlList;
    }
}
