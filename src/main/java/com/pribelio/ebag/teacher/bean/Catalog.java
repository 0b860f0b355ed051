/*
 * One table-of-contents entry: a title, a page, a serialNo string and an int type.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 阅读页面目录
 */
public class Catalog {
    public String title;
    public int page;
    public String serialNo;
    public int type;
}
