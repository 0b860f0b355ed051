/*
 * Read-only progress record for one class and subject, holding how many students have finished and
 * how many have not.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;

/**
 * 班级作业完成进度，Gson 从 pageList 读入。
 */
public class HomeworkProgress implements Serializable {

    private static final long serialVersionUID = 1744546521741623089L;

    /**
     * Stored as a long, while other types in this package keep class ids as int, Integer or
     * String.
     */
    private long classId;
    private String className;
    private String subjectType;// "yw"/"sx"/"yy"
    private int finishedCount;
    private int unFinishedCount;

    public long getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public int getUnFinishedCount() {
        return unFinishedCount;
    }
}
