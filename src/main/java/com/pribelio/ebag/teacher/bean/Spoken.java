/*
 * Serializable type with no fields of its own, so a saved and reloaded instance carries no data
 * beyond its type.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 布置口语的草稿，只由 StorageUtil 整个对象保存和读回。
 */
public class Spoken implements Serializable {

    private static final long serialVersionUID = 3887885963686251100L;

}
