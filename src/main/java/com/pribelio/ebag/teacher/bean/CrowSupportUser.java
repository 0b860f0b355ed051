/*
 * A read-only supporter entry nested in a crowdfunding project. It is Serializable so it travels
 * inside a serialized CrowFund, and amount defaults to 0 if absent.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 支持众筹项目的用户。
 */
public class CrowSupportUser implements Serializable {

    private static final long serialVersionUID = 1126936405141792117L;

    private String nickname;
    private String headUrl;
    private int amount;// 支持金额

    public String getNickname() {
        return nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getAmount() {
        return amount;
    }
}
