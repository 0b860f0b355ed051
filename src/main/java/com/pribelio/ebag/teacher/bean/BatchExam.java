/*
 * Pairs a class name with a list of BatchStudentExam entries and can be serialized. The
 * constructor sets both fields and the setters can replace either later. The list is stored as the
 * given reference, not copied, so changes made by the caller show through.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class BatchExam implements Serializable {

	private static final long serialVersionUID = 3369909675150684519L;
	
	private String className;
	private List<BatchStudentExam> studentExam;
	
	public BatchExam(String className, List<BatchStudentExam> studentExam) {
		super();
		this.className = className;
		this.studentExam = studentExam;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public void setStudentExam(List<BatchStudentExam> studentExam) {
		this.studentExam = studentExam;
	}
	public String getClassName() {
		return className;
	}
	public List<BatchStudentExam> getStudentExam() {
		return studentExam;
	}
	
	

}
