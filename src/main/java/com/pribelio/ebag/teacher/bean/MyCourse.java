/*
 * Holds a course entry with userId, curriculumId, bookTocId and bookTocRemark, grade and
 * gradeName, subjectType and curriculumType, a createDate, status strings and paging values, as a
 * serializable bean. Every field is private and is only stored and returned through its accessors,
 * with no parsing or validation.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 学科实体类
 */
public class MyCourse implements Serializable {
	/**
	 * Serialization version constant; keep it unchanged so earlier serialized instances still
	 * deserialize.
	 */
	private static final long serialVersionUID = -2554596453051123391L;
	/**
	 * bookTocId
	 */
	private String bookTocId;
	/**
	 * bookTocRemark
	 */
	private String bookTocRemark;
	/**
	 * createDate
	 */
	private String createDate;
	/**
	 * curriculumId
	 */
	private int curriculumId;
	/**
	 * disabled
	 */
	private String disabled;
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
	 * userId
	 */
	private int userId;
	/**
	 * id is separate from curriculumId and userId, and all three default to 0 until set.
	 */
	private int id;
	/**
	 * grade and gradeName are separate strings; nothing here derives one from the other.
	 */
	private String grade;
	private String subjectType;

	private String gradeName;
	private String curriculumType;

	public String getCurriculumType() {
		return curriculumType;
	}

	public void setCurriculumType(String curriculumType) {
		this.curriculumType = curriculumType;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getGrade() {
		return grade;
	}

	public int getId() {
		return id;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	/**
	 * bookTocId is stored as a String, unlike the int id fields, so no numeric conversion happens
	 * here.
	 */
	public void setBookTocId(String bookTocId) {
		this.bookTocId = bookTocId;
	}

	public void setBookTocRemark(String bookTocRemark) {
		this.bookTocRemark = bookTocRemark;
	}

	/**
	 * createDate is kept as text, with no check of its date format.
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCurriculumId(int curriculumId) {
		this.curriculumId = curriculumId;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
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

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getBookTocId() {
		return bookTocId;
	}

	public String getBookTocRemark() {
		return bookTocRemark;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getCurriculumId() {
		return curriculumId;
	}

	public String getDisabled() {
		return disabled;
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

	public int getUserId() {
		return userId;
	}
}
