/*
 * Read-only record of one lesson-preparation file: its name, its download address and its creation
 * date, kept as raw text and never parsed.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 备课文件，Gson 从 lessonList 读入。
 */
public class PreparationLesson {

    private String fileName;
    private String fileUrl;// 下载地址
    private String createDate;// yyyy-MM-dd...

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getCreateDate() {
        return createDate;
    }
}
