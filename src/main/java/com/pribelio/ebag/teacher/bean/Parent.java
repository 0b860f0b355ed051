package com.pribelio.ebag.teacher.bean;

/**
 * Public String fields with no accessors. relation is free text and is not checked against any
 * fixed set of values.
 */
public class Parent {
    public String relation;
    public String id;
    public String name;
    public String headImage;
}
