/*
 * Public mutable fields and no methods, so any caller can change an item in place.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 选择题每一个值
 * 
 */
public class QuestionItem1 {
	public int id;
	public int questionId;
	public String itemCode;
	public String content;
}
