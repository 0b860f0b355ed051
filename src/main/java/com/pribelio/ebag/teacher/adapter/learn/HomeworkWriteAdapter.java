package com.pribelio.ebag.teacher.adapter.learn;

/**
 * 书写作业的适配器。WriteFragment only declares a field of this type and never creates or calls
 * it, so the class has no members.
 */
public class HomeworkWriteAdapter {
}
