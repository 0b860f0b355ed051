/*
 * Holds three lists for serialization: course types and grades, both made of CourseType items, and
 * Published items. Each field is reached only through a getter and a setter, which store and
 * return the given list without copying it.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseTypeList implements Serializable {

	/**
	 * The version id is checked when an object is read back; changing it makes objects saved
	 * earlier fail to load.
	 */
	private static final long serialVersionUID = 2889013995503598611L;

	private List<CourseType> course_type;
	private List<CourseType> grade;
	private ArrayList<Published> published;
	public ArrayList<Published> getPublished() {
		return published;
	}

	public void setPublished(ArrayList<Published> published) {
		this.published = published;
	}

	public List<CourseType> getCourse_type() {
		return course_type;
	}

	public void setCourse_type(List<CourseType> course_type) {
		this.course_type = course_type;
	}

	public List<CourseType> getGrade() {
		return grade;
	}

	public void setGrade(List<CourseType> grade) {
		this.grade = grade;
	}
	
}
