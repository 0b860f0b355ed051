/*
 * Public mutable fields only; isFavorite is kept as a String rather than a boolean.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 试卷列表
 * 
 */
public class ShiJuan {
	public int id;
	public String title;
	public String isFavorite;// 是否收藏
	public String note;
}
