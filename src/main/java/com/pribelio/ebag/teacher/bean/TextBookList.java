package com.pribelio.ebag.teacher.bean;

/**
 * 课本列表。
 */
public class TextBookList {

}
