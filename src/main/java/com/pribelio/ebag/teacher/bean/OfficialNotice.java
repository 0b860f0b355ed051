package com.pribelio.ebag.teacher.bean;

/**
 * Public String fields with no accessors, all null until assigned.
 */
public class OfficialNotice {
    public String id;
    public String title;
    public String content;
}
