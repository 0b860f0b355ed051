/*
 * Holds an id and a name as two public String fields, with no accessors or logic.
 */
package com.pribelio.ebag.teacher.bean;

public class CuoTi {
    public String id;
    public String name;
}
