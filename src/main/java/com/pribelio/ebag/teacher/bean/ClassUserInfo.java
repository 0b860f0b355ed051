package com.pribelio.ebag.teacher.bean;

/**
 * 班级成员，Gson 从 UserList 的 userList 读入。
 */
public class ClassUserInfo {

    private int id;// 用户ID
    private String nickname;// 昵称

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
