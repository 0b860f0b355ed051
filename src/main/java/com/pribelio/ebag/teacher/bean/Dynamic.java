/*
 * A read-only class-feed entry, filled by field name and Serializable so it can be passed whole.
 * createBy is a numeric user id, while the date stays an unparsed string whose format the caller
 * must handle.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 班级动态（ClassDynamic 的 dynamicList 的一项）。
 */
public class Dynamic implements Serializable {

    private static final long serialVersionUID = 1270669448203683496L;

    private int createBy;// 发布人ID
    private String nickName;
    private String headUrl;
    private String createDate;// yyyy-MM-dd...
    private String content;

    public int getCreateBy() {
        return createBy;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getContent() {
        return content;
    }
}
