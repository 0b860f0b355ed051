/*
 * Holds an id and a key/value pair as three public String fields with no accessors.
 */
package com.pribelio.ebag.teacher.bean;

public class Condition {

    public String id;
    public String keyName;
    public String keyValue;
}
