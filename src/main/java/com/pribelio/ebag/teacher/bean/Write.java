/*
 * Serializable pair of text fields with plain accessors and no checks; both read null until set,
 * and the getters return exactly what was stored.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class Write implements Serializable {
	private static final long serialVersionUID = -7973609438646118166L;
	private String demand;//作业要求
	private String newWord;//作业新词

	public String getDemand() {
		return demand;
	}

	public void setDemand(String demand) {
		this.demand = demand;
	}

	public String getNewWord() {
		return newWord;
	}

	public void setNewWord(String newWord) {
		this.newWord = newWord;
	}
}
