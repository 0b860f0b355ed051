/*
 * Wraps a list of Upgrade under vList; the getter returns the same list object that was set.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.List;

public class UpgradeList {
	private List<Upgrade> vList;

	public List<Upgrade> getvList() {
		return vList;
	}

	public void setvList(List<Upgrade> vList) {
		this.vList = vList;
	}
}
