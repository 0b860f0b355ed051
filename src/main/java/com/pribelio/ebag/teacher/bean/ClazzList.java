/*
 * A read-only class record whose fields are filled by Gson or Java deserialization; it has getters
 * only. Both member lists use the CtList element type, and either may be null when absent from the
 * data.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 班级信息（clazzVo / clazzList 的一项）。
 * 作为 Intent 的 "class_entity" 传递，也被 StorageUtil 保存。
 */
public class ClazzList implements Serializable {

    /**
     * Keeping this value fixed lets copies serialized earlier, such as those StorageUtil saved,
     * still deserialize after compatible field changes. Changing it makes them fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 730751316260022554L;

    private int id;// 班级ID
    private String className;// 班级名称
    private String grade;// 年级 "1".."6"
    private String name;// 班主任名字
    private int stuCount;// 学生人数
    private String schoolName;
    private String remark;// 简介
    private String teacherCode;// 老师邀请码
    private String studentCode;// 学生邀请码
    private List<CtList> studentList;// 学生列表
    private List<CtList> ctList;// 老师列表

    public int getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    public String getGrade() {
        return grade;
    }

    public String getName() {
        return name;
    }

    public int getStuCount() {
        return stuCount;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getRemark() {
        return remark;
    }

    public String getTeacherCode() {
        return teacherCode;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public List<CtList> getStudentList() {
        return studentList;
    }

    public List<CtList> getCtList() {
        return ctList;
    }
}
