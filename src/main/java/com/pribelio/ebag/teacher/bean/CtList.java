/*
 * Serializable record tying a teacher, a book and a class together with a nickname, avatar URL,
 * role code and name, status strings and paging values. Every field is private and is reached only
 * through a getter and setter that store and return the value unchanged. No method validates ids
 * or keeps teacherId, teacherName and nickname in agreement.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

public class CtList implements Serializable {
    /**
     * Version number used by Java serialization to match this class with serialized data.
     */
    private static final long serialVersionUID = 8629687490710413471L;

    /**
     * bookId
     */
    private int bookId;
    /**
     * classId
     */
    private int classId;
    /**
     * disabled
     */
    private String disabled;
    /**
     * headUrl
     */
    private String headUrl;
    /**
     * id
     */
    private int id;
    /**
     * nickname
     */
    private String nickname;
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
    /**
     * roleCode
     */
    private String roleCode;
    /**
     * roleName
     */
    private String roleName;
    /**
     * teacherId
     */
    private int teacherId;
    /**
     * teacherName
     */
    private String teacherName;


    /**
     * Stores the URL string as given, with no format check.
     */
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemoved() {
        return removed;
    }

    /**
     * roleCode and roleName are separate strings; setting one never updates the other.
     */
    public String getRoleCode() {
        return roleCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * bookId, classId and teacherId are ints, so an unset id reads as 0 rather than null.
     */
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    /**
     * Accepts any int; a page size of 0 or less is not rejected here.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getBookId() {
        return bookId;
    }

    public int getClassId() {
        return classId;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public String getDisabled() {
        return disabled;
    }

    public String getTeacherName() {
        return teacherName;
    }


}
