/*
 * Groups AddressBook entries under an id and name, plus an int img_id.
 */
package com.pribelio.ebag.teacher.bean;

import java.util.ArrayList;

public class AddressBookType {

	public String id;
	public String name;
	public ArrayList<AddressBook> addressBooks;
	public int img_id;
}
