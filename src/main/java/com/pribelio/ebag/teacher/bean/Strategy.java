/*
 * Serializable type with no fields, so an instance carries no data beyond its type.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 图书的策略文案（Book 的 strategy）。
 */
public class Strategy implements Serializable {

    private static final long serialVersionUID = 1339573076848794443L;

}
