/*
 * Carries one student's answer to one question as a serializable bean, pairing the given answer
 * with the correct one, scores, review text, an editing flag and six per-aspect scores. Every
 * field is private behind a plain setter and getter with no checks. The six aspect scores start at
 * -1 rather than 0, so a caller can tell an aspect never scored from one scored zero; every other
 * int starts at 0.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class StudentAnswer implements Serializable {

	/**
	 * Fixed serial version; keep it in step with the field layout so serialized instances stay
	 * readable.
	 */
	private static final long serialVersionUID = 663803161575144285L;
	private int id;
	/**
	 * The question id is a String while the other ids are ints, so comparing it with an int id
	 * needs a conversion.
	 */
	private String questionId;
	private int studentExamPaperId;
	private int studentId;// 学号（不是学生ID）
	private String headUrl;
	private String nickname;
	private String answer;// 学生答案
	private String right;// 正确答案
	private int score;// 客观题得分，主观题意义不大
	private int totalScore;// 总分
	private String reviews;// 评语
	/**
	 * Being a plain boolean, its getter is isEditing rather than getEditing, following JavaBeans
	 * naming.
	 */
	private boolean editing;// 是否正在编辑状态主观题
	private String questionType;// String 题类型
	/**
	 * -1 marks an aspect not yet scored; calling the setter with -1 restores that state.
	 */
	private int lxScore = -1;//联系得分
	private int sxScore = -1;//书写得分
	private int txScore = -1;//图形得分
	private int mxScore = -1;//美观得分
	private int zwScore = -1;//注意力得分
	private int ldScore = -1;//凌乱得分
	
	public void setId(int id) {
		this.id = id;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setStudentExamPaperId(int studentExamPaperId) {
		this.studentExamPaperId = studentExamPaperId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	
	public void setReviews(String reviews) {
		this.reviews = reviews;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public void setLxScore(int lxScore) {
		this.lxScore = lxScore;
	}

	public void setSxScore(int sxScore) {
		this.sxScore = sxScore;
	}

	public void setTxScore(int txScore) {
		this.txScore = txScore;
	}

	public void setMxScore(int mxScore) {
		this.mxScore = mxScore;
	}

	public void setZwScore(int zwScore) {
		this.zwScore = zwScore;
	}

	public void setLdScore(int ldScore) {
		this.ldScore = ldScore;
	}

	public int getId() {
		return id;
	}

	public String getQuestionId() {
		return questionId;
	}

	public int getStudentExamPaperId() {
		return studentExamPaperId;
	}

	public int getStudentId() {
		return studentId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAnswer() {
		return answer;
	}

	public String getRight() {
		return right;
	}

	public int getScore() {
		return score;
	}

	public int getTotalScore() {
		return totalScore;
	}
	
	public String getReviews() {
		return reviews;
	}

	public boolean isEditing() {
		return editing;
	}

	public String getQuestionType() {
		return questionType;
	}
    
	public int getLxScore() {
		return lxScore;
	}

	public int getSxScore() {
		return sxScore;
	}

	public int getTxScore() {
		return txScore;
	}

	public int getMxScore() {
		return mxScore;
	}

	public int getZwScore() {
		return zwScore;
	}

	public int getLdScore() {
		return ldScore;
	}

	/**
	 * Shows only answer, right, score, totalScore and lxScore; the other aspect scores and the
	 * identifiers are left out of the text.
	 */
	@Override
	public String toString() {
		return "answer=" + answer + "::::right=" + right + "::::score="
				+ score + "::::totalScore=" + totalScore + "::::lxScore=" + lxScore;
	}
}
