/*
 * Carries no fields, so a saved copy holds nothing beyond its class.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 布置作文的草稿，只由 StorageUtil 整个对象保存和读回。
 */
public class Composition implements Serializable {

    private static final long serialVersionUID = 1573639971844161424L;

}
