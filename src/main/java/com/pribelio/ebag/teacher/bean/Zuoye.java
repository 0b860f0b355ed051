/*
 * Public String fields only, including id and both times, so any numeric or date use needs parsing
 * by the caller.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 作业（实体）
 * 
 */
public class Zuoye {
	public String id;
	public String title;
	public String studentExamPaperId;
	public String status;// D
	public String mainPoint;
	public String endTime;
	public String beginTime;
	public String require;
	public String note;
	public String subjectType;// W作业F复习
}
