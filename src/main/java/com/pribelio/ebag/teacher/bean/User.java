/*
 * Read-only user record with no setters, holding the id, login id, password, nickname, role code,
 * token and avatar address.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 登录/注册返回的用户（body），以及圈子成员（uList 的一项）。
 */
public class User {

    /**
     * An int, so an absent id reads as 0.
     */
    private int id;
    private String loginId;
    private String password;
    private String nickname;
    private String roleCode;
    private String token;
    private String headUrl;

    public int getId() {
        return id;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public String getToken() {
        return token;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
