/*
 * Wraps a ClassUserInfo list; the getter returns the exact list the setter stored, or null.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.List;

public class UserList {
	private List<ClassUserInfo> userList;

	public List<ClassUserInfo> getUserList() {
		return userList;
	}

	public void setUserList(List<ClassUserInfo> userList) {
		this.userList = userList;
	}

}
