/*
 * Serializable totals of expend and income plus an item list, each behind a plain accessor; the
 * totals are stored as given and never summed from the list, so nothing here keeps them in step.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class YunCion implements Serializable {

	private static final long serialVersionUID = 1126321013840671482L;
	private int expend;
	private int income;
	private ArrayList<YunCionItem> list;

	public void setExpend(int expend) {
		this.expend = expend;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public void setList(ArrayList<YunCionItem> list) {
		this.list = list;
	}

	public int getExpend() {
		return expend;
	}

	public int getIncome() {
		return income;
	}

	public ArrayList<YunCionItem> getList() {
		return list;
	}

}
