/*
 * Holds one person's account, school, class, subject and phone details as public String fields for
 * serialization. Every field, id included, is a String and starts as null.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class Child implements Serializable{
	private static final long serialVersionUID = 4604269525063340757L;
	public String userAccount;
	public String id;
	public String name;
	public String school;
	public String grade;
	public String sex;
	public String className;
	public String subjectType;
	public String phone;
	public String teachTime;
}
