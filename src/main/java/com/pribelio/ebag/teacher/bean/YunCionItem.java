/*
 * Read-only record of one coin bill entry: a signed amount, a remark and a creation date kept as
 * raw text.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 云币账单的一条（YunCion 的 list 的一项）。
 */
public class YunCionItem implements Serializable {

    private static final long serialVersionUID = 902626397926537984L;

    private int count;// 云币数，正数为收入
    private String remark;
    private String createDate;// yyyy-MM-dd...

    public int getCount() {
        return count;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateDate() {
        return createDate;
    }
}
