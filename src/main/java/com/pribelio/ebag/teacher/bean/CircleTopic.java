/*
 * Holds one post inside a circle, linked by circleId, for serialization. It carries the text
 * content, the author's user id, nickname and head URL, dates, a like count and paging values. It
 * also holds three lists (MsgAliyun items, Comment items and MsgImg items) and a single urlList
 * string. The lists are stored and returned as the same references, so callers share them with
 * this object.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class CircleTopic implements Serializable {

	/**
	 * Changing this value makes CircleTopic objects serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 8335849866230124809L;
	/**
	 * May be null when never set; callers iterating it need to check first.
	 */
	private List<MsgAliyun> aliyunList;
	/**
	 * Ties the post to a Circle by that circle's int id; it reads 0 until set.
	 */
	private int circleId;
	private String content;
	private String createBy;
	private String createDate;
	/**
	 * Holds the comments as given; adding to the returned list changes this post's comments
	 * directly.
	 */
	private List<Comment> disList;
	private String disabled;
	private int id;
	private List<MsgImg> imgList;
	/**
	 * Plain int replaced by setLikeCount; there is no increment method, so callers compute the new
	 * total.
	 */
	private int likeCount;
	private String nickName;
	private String headUrl;
	private int page;
	private int pageSize;
	private String removed;
	/**
	 * A single String, not a List like the other collections in this class; any splitting into
	 * separate URLs is left to the caller.
	 */
	private String urlList;
	/**
	 * The author's id as an int, while createBy holds a separate String value.
	 */
	private int userId;
	
	
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setAliyunList(List<MsgAliyun> aliyunList) {
		this.aliyunList = aliyunList;
	}

	public void setCircleId(int circleId) {
		this.circleId = circleId;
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

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public List<MsgAliyun> getAliyunList() {
		return aliyunList;
	}

	public int getCircleId() {
		return circleId;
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

	public String getUrlList() {
		return urlList;
	}

	public int getUserId() {
		return userId;
	}

	public int getLikeCount() {
		return likeCount;
	}
	
}
