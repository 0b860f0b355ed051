/*
 * Gathers one student's graded work as a serializable bean: teacher, parent and objective-question
 * remarks, an overall score, six aspect scores, an error count, full and wrong question lists, and
 * the linked StudentExamPaper. Every field is private behind a plain getter and setter with no
 * checks or derived values. These aspect scores default to 0, unlike the -1 StudentAnswer uses, so
 * an unset aspect cannot be told from a zero score.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class Workpaper implements Serializable {

	/**
	 * Fixed serial version; the nested lists and StudentExamPaper must also be serializable for an
	 * instance to serialize.
	 */
	private static final long serialVersionUID = 5305479681782192099L;
	private int id;// 学生作业试卷ID
	private int examPaperId;
	private String signature;// 老师评语
	private String parentRemark;// 家长评语
	private String remark;// 客观题备注信息
	private int score;// 老师评分
	private int ldScore;//连贯性评分
	private int sxScore;//书写评分
	private int zwScore;//注意力评分
	private int lxScore;//联系评分
	private int txScore;//图形评分
	private int mxScore;//美观评分
	/**
	 * Stored on its own and not computed from errorQuestionList, so a caller setting one must keep
	 * the other matching.
	 */
	private int errorQuestionCount;//错题数量
	/**
	 * The setters store the list reference itself, so later changes a caller makes to that list
	 * show up through the getter.
	 */
	private List<Question> questionList;// 全题集合
	private List<ErrorQuestion> errorQuestionList;//错题集合 
	private StudentExamPaper studentExamPaper;// 学生作业试卷对象

	public void setStudentExamPaper(StudentExamPaper studentExamPaper) {
		this.studentExamPaper = studentExamPaper;
	}

	public StudentExamPaper getStudentExamPaper() {
		return studentExamPaper;
	}

	public int getMxScore() {
		return mxScore;
	}

	public int getTxScore() {
		return txScore;
	}

	public void setMxScore(int mxScore) {
		this.mxScore = mxScore;
	}

	public void setTxScore(int txScore) {
		this.txScore = txScore;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getExamPaperId() {
		return examPaperId;
	}

	public void setExamPaperId(int examPaperId) {
		this.examPaperId = examPaperId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getParentRemark() {
		return parentRemark;
	}

	public void setParentRemark(String parentRemark) {
		this.parentRemark = parentRemark;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getLdScore() {
		return ldScore;
	}

	public void setLdScore(int ldScore) {
		this.ldScore = ldScore;
	}

	public int getSxScore() {
		return sxScore;
	}

	public void setSxScore(int sxScore) {
		this.sxScore = sxScore;
	}

	public int getZwScore() {
		return zwScore;
	}

	public void setZwScore(int zwScore) {
		this.zwScore = zwScore;
	}

	public int getLxScore() {
		return lxScore;
	}

	public void setLxScore(int lxScore) {
		this.lxScore = lxScore;
	}

	public int getErrorQuestionCount() {
		return errorQuestionCount;
	}

	public void setErrorQuestionCount(int errorQuestionCount) {
		this.errorQuestionCount = errorQuestionCount;
	}

	public List<Question> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<Question> questionList) {
		this.questionList = questionList;
	}

	public List<ErrorQuestion> getErrorQuestionList() {
		return errorQuestionList;
	}

	public void setErrorQuestionList(List<ErrorQuestion> errorQuestionList) {
		this.errorQuestionList = errorQuestionList;
	}
}
