/*
 * Holds a private list of Book results for serialization; it has no accessors.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class BookList implements Serializable {

	private static final long serialVersionUID = -8525813827081637772L;
	
	private List<Book> results;
	
}
