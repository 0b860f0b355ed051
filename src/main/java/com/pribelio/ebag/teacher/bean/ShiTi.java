/*
 * Question record with public fields whose identity rests on id alone: equals and hashCode use
 * only id, so a HashSet keeps just one of two instances sharing an id even if topic or items
 * differ.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.ArrayList;

/**
 * 试题（题库）
 * 
 */
public class ShiTi {

	public int id;
	public String topic;
	public int score;// 分值(大题)
	public String questionType;// String 题类型
	public String isCollect;
	public int sortNo;// 大题序号
    public int typeNo;// 小题序号
	public String rightAnswer;
	public String isOpen;//答案是否开放
	public String analytical;
	public ArrayList<QuestionItem1> items;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 5 this gives 31 * 1 + 5 = 36.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShiTi other = (ShiTi) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * Leaves out items, answers and analysis, so printing never walks the item list.
	 */
	@Override
	public String toString() {
		return "ShiTi [id=" + id + ", topic=" + topic + ", score=" + score
				+ ", questionType=" + questionType + ", sortNo=" + sortNo
				+ ", typeNo=" + typeNo + "]";
	}

}
