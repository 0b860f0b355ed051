/*
 * Holds one book for serialization: text fields, an int id and paging counters, a double price, an
 * array of picture strings, and nested Strategy and Index objects. Every field is private and is
 * reached through a plain getter and setter pair with no checks. Unset ints read 0, unset objects
 * read null and file_exist reads false.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class Book implements Serializable {

	/**
	 * Changing this value makes Book objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 4001457714525753634L;
	/**
	 * The array is stored and returned as the same reference, so a caller that edits it changes
	 * this book's pictures.
	 */
	private String[] pictures;
	private String bookName;
	private String bookType;// 图书类型（同步/拓展）
	/**
	 * Kept as an int, so any value can be stored; only 0 and 1 carry the documented meaning.
	 */
	private int bought;// 是否已订阅（0未订阅，1已订阅）
	private String createBy;
	private String createDate;
	private String disabled;
	private int fileIndex;// 对应策略的课本章节
	private String grade;// 年级
	/**
	 * Unlike the String ids used by Child and AddressBook, this id is an int and reads 0 until
	 * set.
	 */
	private int id;
	private String images;// 用于app下载的默认图片
	/**
	 * The paging values page, pageCount and pageSize are ints that default to 0 when the source
	 * never sets them.
	 */
	private int page;
	private int pageCount;
	private int pageSize;
	private String phase;
	/**
	 * Held as a binary double, so decimal amounts such as 0.1 are not stored exactly; rounding is
	 * left to whoever formats or sums them.
	 */
	private double price;// 图书价格
	private String published;// 图书出版社
	private String removed;
	private String status;
	private int strategyId;
	private String subjectType;// 教材类型
	private String toc;// pdf目录路径
	private String updateBy;
	private String updateDate;
	private String bookUrl;// pdf路径
	private String des;// 中高考教材寄语
	/**
	 * Defaults to false until setFile_exist is called; nothing in this class checks the disk.
	 */
	private boolean file_exist;//是否文件存在
	//策略文案
	private Strategy strategy;
	//课本目录分割页
	private Index index;
	public String[] getPictures() {
		return pictures;
	}
	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}
	
	
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	/**
	 * A boolean getter uses the is prefix in place of get.
	 */
	public boolean isFile_exist() {
		return file_exist;
	}
	public void setFile_exist(boolean file_exist) {
		this.file_exist = file_exist;
	}
	public void setStrategy(Strategy strategy) {
		this.strategy = strategy;
	}
	public void setIndex(Index index) {
		this.index = index;
	}
	
	public Index getIndex() {
		return index;
	}
	public Strategy getStrategy() {
		return strategy;
	}

	public String getBookUrl() {
		return bookUrl;
	}
	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}
	public String getBookName() {
		return bookName;
	}
	public String getBookType() {
		return bookType;
	}
	public int getBought() {
		return bought;
	}
	public String getCreateBy() {
		return createBy;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getDisabled() {
		return disabled;
	}
	public int getFileIndex() {
		return fileIndex;
	}
	public String getGrade() {
		return grade;
	}
	public int getId() {
		return id;
	}
	public String getImages() {
		return images;
	}
	public int getPage() {
		return page;
	}
	public int getPageCount() {
		return pageCount;
	}
	public int getPageSize() {
		return pageSize;
	}
	public String getPhase() {
		return phase;
	}
	public double getPrice() {
		return price;
	}
	public String getPublished() {
		return published;
	}
	public String getRemoved() {
		return removed;
	}
	public String getStatus() {
		return status;
	}
	public int getStrategyId() {
		return strategyId;
	}
	public String getSubjectType() {
		return subjectType;
	}
	public String getToc() {
		return toc;
	}
	public String getUpdateBy() {
		return updateBy;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	/**
	 * Stores any int unchecked; nothing here enforces the 0/1 rule.
	 */
	public void setBought(int bought) {
		this.bought = bought;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}
	public void setFileIndex(int fileIndex) {
		this.fileIndex = fileIndex;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}
	/**
	 * No range check, so negative values are stored as given.
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	public void setPublished(String published) {
		this.published = published;
	}
	public void setRemoved(String removed) {
		this.removed = removed;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setStrategyId(int strategyId) {
		this.strategyId = strategyId;
	}
	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}
	public void setToc(String toc) {
		this.toc = toc;
	}
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	
}
