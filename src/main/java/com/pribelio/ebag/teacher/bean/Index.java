/*
 * Holds bucket, key, intraDomain and extraDomain strings together with a length, an id, status
 * strings and paging values, as a serializable bean. Every field is private and reached only
 * through a plain setter and getter. Nothing here joins these strings into one value or checks
 * them.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class Index implements Serializable {
    /**
     * Serialization version constant checked when instances are deserialized.
     */
    private static final long serialVersionUID = 5182890489154211803L;

    /**
     * bucket
     */
    private String bucket;
    /**
     * disabled
     */
    private String disabled;
    /**
     * extraDomain
     */
    private String extraDomain;
    /**
     * id
     */
    private int id;
    /**
     * intraDomain
     */
    private String intraDomain;
    /**
     * key
     */
    private String key;
    /**
     * length
     */
    private int length;
    /**
     * page
     */
    private int page;
    /**
     * pageSize
     */
    private int pageSize;
    /**
     * removed
     */
    private String removed;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    /**
     * extraDomain and intraDomain are separate fields; setting one leaves the other unchanged.
     */
    public void setExtraDomain(String extraDomain) {
        this.extraDomain = extraDomain;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntraDomain(String intraDomain) {
        this.intraDomain = intraDomain;
    }

    /**
     * Stores the key string as given, with no trimming or escaping.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * length is an int with no check, so negative values are kept, and it defaults to 0 until set.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public String getBucket() {
        return bucket;
    }

    public String getDisabled() {
        return disabled;
    }

    public String getExtraDomain() {
        return extraDomain;
    }

    public int getId() {
        return id;
    }

    public String getIntraDomain() {
        return intraDomain;
    }

    public String getKey() {
        return key;
    }

    public int getLength() {
        return length;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getRemoved() {
        return removed;
    }
}
