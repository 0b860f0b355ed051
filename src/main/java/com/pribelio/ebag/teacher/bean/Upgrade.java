/*
 * Holds one version record as a plain bean: each private field has a setter and getter that store
 * and return it unchanged, with no checks. It is not Serializable, unlike several sibling beans,
 * and has no equals, so instances compare by reference.
 */
package com.pribelio.ebag.teacher.bean;

public class Upgrade {
	private String appName;

	/**
	 * Creation date is kept as raw text; no format is enforced here.
	 */
	private String createDate;

	private String disabled;

	private int id;

	private String mark;

	/**
	 * Paging values sit alongside the record data, and neither is range-checked.
	 */
	private int page;

	private int pageSize;

	private String removed;

	private String type;

	private String url;

	/**
	 * Both version fields are Strings, so comparing them orders by text: "10" sorts before "9"
	 * unless converted to numbers first.
	 */
	private String versionCode;

	private String versionNumber;

	public void setAppName(String appName) {
		this.appName = appName;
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

	public void setMark(String mark) {
		this.mark = mark;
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

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getAppName() {
		return appName;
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

	public String getMark() {
		return mark;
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

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionNumber() {
		return versionNumber;
	}
}
