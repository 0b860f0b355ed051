/*
 * Holds one circle for serialization: name, detail text, creator, dates and flag fields as
 * strings, an int id, paging values, a people count, and image and head URL strings. Every field
 * is private. The setters assign without any check and the getters return the stored value
 * unchanged. Ints that were never set read 0, and strings read null.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class Circle implements Serializable{

	/**
	 * Changing this value makes Circle objects serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 2377729595813069352L;
	private String circleName;
	private String createBy;
	private String createDate;
	private String detaileInfo;
	private String disabled;
	private String flag;
	/**
	 * An int id that reads 0 until setId runs, so 0 cannot tell an unset circle from one whose id
	 * is 0.
	 */
	private int id;
	private String nickName;
	private String normal;
	/**
	 * page and pageSize are stored alongside the circle data and default to 0; nothing in this
	 * class uses them.
	 */
	private int page;
	private int pageSize;
	private String removed;
	private String image;
	private String headUrl;
	/**
	 * A plain counter with no increment method: callers work out the new total and pass it to
	 * setPeopleCount.
	 */
	private int peopleCount;
	
	
	
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setDetaileInfo(String detaileInfo) {
		this.detaileInfo = detaileInfo;
	}
	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setNormal(String normal) {
		this.normal = normal;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * Replaces the count outright; negative values are accepted.
	 */
	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}
	public void setRemoved(String removed) {
		this.removed = removed;
	}
	public String getCircleName() {
		return circleName;
	}
	public String getCreateBy() {
		return createBy;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getDetaileInfo() {
		return detaileInfo;
	}
	public String getDisabled() {
		return disabled;
	}
	public String getFlag() {
		return flag;
	}
	public int getId() {
		return id;
	}
	public String getNickName() {
		return nickName;
	}
	public String getNormal() {
		return normal;
	}
	public int getPage() {
		return page;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getPeopleCount() {
		return peopleCount;
	}
	public String getRemoved() {
		return removed;
	}
}
