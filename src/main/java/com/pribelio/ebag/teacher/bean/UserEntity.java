/*
 * Serializable user record with identity, login, contact and class fields, plus content and an
 * image list used when it stands for a topic. Every field has a setter. passWord, phoneNumber,
 * email and eeId have no getter, so this type never hands them back through accessors.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 当前登录用户，由 StorageUtil 保存；话题列表也用它存发布人和内容。
 */
public class UserEntity implements Serializable {

    /**
     * Changing this value makes Java deserialization reject copies saved earlier with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2054712533060940330L;

    /**
     * An int, while classId below is a String.
     */
    private int userId;
    private String role;// 角色
    private String loginId;
    private String passWord;
    private String token;
    private String nickName;
    private String headUrl;
    private String phoneNumber;
    private String email;
    private String eeId;
    private String classId;
    private String photoUrl;
    private String content;// 话题内容
    /**
     * ArrayList of String is itself Serializable, so the images are saved together with the rest
     * of the object.
     */
    private ArrayList<String> imgList;// 话题图片地址

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEeId(String eeId) {
        this.eeId = eeId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object.
     */
    public ArrayList<String> getImgList() {
        return imgList;
    }

    /**
     * Stores the given reference without copying, so the caller and this object share one list.
     */
    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }
}
