/*
 * One student's homework or paper. It holds the ids, the student's name and avatar, the assigned
 * and finished times kept as raw text, the class, a finished count and the nested paper. Most
 * fields have both accessors; examPaperId can only be set and finishedCount can only be read. The
 * type is Serializable, so when examPaperVo is set, ExamPaperVo must also be Serializable for the
 * whole object to serialize. Since field names double as JSON keys, renaming a field changes the
 * key the grading page reads back.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 一个学生的一份作业/试卷。
 * 批改页面把它用 Gson 转成 JSON 再按这些字段名读回，所以字段名就是 JSON 键名。
 */
public class StudentExam implements Serializable {

    private static final long serialVersionUID = 4162147116337276035L;

    /**
     * The student paper's own id, separate from studentId and examPaperId.
     */
    private int id;// 学生试卷ID
    private int studentId;
    /**
     * Has a setter but no getter, so code reaches it only through the JSON round trip or
     * reflection.
     */
    private int examPaperId;
    private String studentName;
    private String headUrl;
    private String createDate;// 布置时间 yyyy-MM-dd...
    private String endTime;// 完成时间 yyyy-MM-dd...
    /**
     * An Integer rather than an int, so it can be null. Unboxing the result of getClassId into an
     * int throws NullPointerException in that case.
     */
    private Integer classId;
    private String className;
    /**
     * Has a getter but no setter, so it stays 0 unless a reader fills the field directly.
     */
    private int finishedCount;// 已完成人数
    private ExamPaperVo examPaperVo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setExamPaperId(int examPaperId) {
        this.examPaperId = examPaperId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getClassId() {
        return classId;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public ExamPaperVo getExamPaperVo() {
        return examPaperVo;
    }

    public void setExamPaperVo(ExamPaperVo examPaperVo) {
        this.examPaperVo = examPaperVo;
    }
}
