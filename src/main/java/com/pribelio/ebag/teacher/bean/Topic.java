package com.pribelio.ebag.teacher.bean;

import java.util.ArrayList;

/**
 * 讨论主题
 * 
 */
public class Topic {
	/**
	 * Public fields; user and replys stay null until filled in.
	 */
	public int id;
	public UserEntity user;
	public ArrayList<Reply> replys;
}
