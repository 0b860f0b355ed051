/*
 * Holds an id and a name as public fields, with no behaviour.
 */
package com.pribelio.ebag.teacher.bean;

//  通讯录
public class AddressBook {

	public String id;
	public String name;
}
