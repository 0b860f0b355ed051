/*
 * Holds one keyed record as a serializable bean: every field is private and reached only through a
 * plain setter and getter, with no validation, defaults or derived values, so each getter returns
 * exactly what the matching setter last stored, and an unset int reads as 0 and an unset String as
 * null.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class Published  implements Serializable{

	/**
	 * Fixed serial version, so serialized instances stay readable while the field layout is
	 * unchanged; changing fields without reviewing this value can break reading older serialized
	 * data.
	 */
	private static final long serialVersionUID = 3381550687175388777L;
	private String disabled;
	private String groupName;
	private int id;
	private String keyGroup;
	private String keyName;
	private String keyString;
	private String keyType;
	private String keyValue;
	/**
	 * Paging values sit beside the record fields, and nothing here checks that they are positive.
	 */
	private int page;
	private int pageSize;
	private String parentValue;
	private String removed;
	private int sort;
	
	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setKeyGroup(String keyGroup) {
		this.keyGroup = keyGroup;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	public void setKeyString(String keyString) {
		this.keyString = keyString;
	}
	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}
	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setParentValue(String parentValue) {
		this.parentValue = parentValue;
	}
	public void setRemoved(String removed) {
		this.removed = removed;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public String getDisabled() {
		return disabled;
	}
	public String getGroupName() {
		return groupName;
	}
	public int getId() {
		return id;
	}
	public String getKeyGroup() {
		return keyGroup;
	}
	public String getKeyName() {
		return keyName;
	}
	public String getKeyString() {
		return keyString;
	}
	public String getKeyType() {
		return keyType;
	}
	public String getKeyValue() {
		return keyValue;
	}
	public int getPage() {
		return page;
	}
	public int getPageSize() {
		return pageSize;
	}
	public String getParentValue() {
		return parentValue;
	}
	public String getRemoved() {
		return removed;
	}
	public int getSort() {
		return sort;
	}
}
